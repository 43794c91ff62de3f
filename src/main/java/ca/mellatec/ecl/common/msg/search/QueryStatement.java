/*
 * Represents a search condition as a JDOM element tree: and/or nodes hold child conditions, while
 * contains/not_contains leaves hold an xpath and a value child. Trees are built through the
 * factory methods and the two-child constructor, or wrapped from an existing element, in which
 * case the operator is recovered from the element name. toXQuery walks the tree into an XQuery
 * boolean expression, and extractSearchText gathers the positive keywords. getHashStatement and
 * getElementStatement convert between the element form and nested HashMaps keyed by element names.
 */
package ca.mellatec.ecl.common.msg.search;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Search query statement held as an XML element of nested and/or/contains/not_contains conditions
 */
public class QueryStatement {

     /**
      * Element names indexed by the operator constants below. The order must stay in step with
      * them, since ops[op] names new elements and getOperator maps a name back to its index.
      */
     public static final String ops[] = {"and","or","contains","not_contains"};
     public static final int AND = 0;
     public static final int OR = 1;
     public static final int CONTAINS = 2;
     public static final int NOT_CONTAINS = 3;
    
     Element statement;
     int operator;
     
     /**
      * Create statement with the given operator and null children
      */
     public static QueryStatement createStatement(int op) throws Exception{
        return new QueryStatement(op);    
     }

     /**
      * Builds a leaf. The private constructor rejects and/or, so op must be CONTAINS or
      * NOT_CONTAINS.
      */
     public static QueryStatement createStatement(int op, String xpath, String value) throws Exception{

    	   return new QueryStatement(op, xpath, value);    
     }
     
     /**
      * Create statement with the given operator and null children
      */
     private QueryStatement(int op) throws Exception{

         // Accepts all four operators and gives an element with no children yet.
         if(op > -1 && op < ops.length){

                operator = op;
                statement = new Element(ops[op]);
         }
         else throw new Exception("Unknow operator");
     }

     private QueryStatement(int op, String xpath, String value) throws Exception{

    	 // op > OR admits only CONTAINS and NOT_CONTAINS; the leaf keeps its path and keyword as
    	 // xpath and value child elements.
    	 if(op > OR && op < ops.length){

    		 operator = op;
    		 statement = new Element(ops[op]);
    		 statement.addContent(XmlUtil.makeElement("xpath",xpath));
    		 statement.addContent(XmlUtil.makeElement("value",value) );
    	 }
    	 else throw new Exception("Unknow operator");
     }
     
     /**
      * Create a statement with two children
      */
     public QueryStatement(int op,QueryStatement first, QueryStatement sec) throws Exception{
            
        // Only AND and OR combine statements. The children's own elements are attached, not
        // copies, so the child statements and this one share them.
        if(op > -1 && op < CONTAINS){
            
            operator = op;
            statement = new Element(ops[op]);
            statement.addContent(first.getElement());
            statement.addContent(sec.getElement());
        }
        else throw new Exception("Unknow operator");
     }
     
     public QueryStatement(Element elem){
         
         statement = elem;
         operator = -1;
         
         // An unrecognised element name leaves operator at -1, which toXQuery and
         // extractSearchText then send down their and/or branch.
         for(int i =0; i < ops.length && operator < 0 ;i++){
             
             if(ops[i].equals(statement.getName()))operator = i;
         }
         
     }

     /**
      * Returns -1 for any name outside ops; parseQuery uses this to skip combining tokens that are
      * not and/or.
      */
     public static int getOperator(String op){
        for(int i=0;i<ops.length;i++){
            if(ops[i].equals(op)) return i;
        }
        return -1;
     }
     
     /**
      * Wraps each child element in a new QueryStatement over the same element. For a leaf these
      * are the xpath and value elements, which get operator -1.
      */
     public ArrayList getChildren(){
         ArrayList list = new ArrayList();
         Iterator it = statement.getChildren().iterator();
         while(it.hasNext()){
             list.add(new QueryStatement((Element)it.next()));
         }
         return list;
     }

     public Element getElement(){
          return statement;
     }

    /**
     * Sets the namespace on every element of the tree in place, children first, so later
     * getElement calls also see it.
     */
    public Element getElement(Namespace ns){
    	setNamespace(statement,ns);
        return getElement();
    }

    private void setNamespace(Element elm,Namespace ns){

    	List lst = elm.getChildren();
    	for(int i=0;i<lst.size();i++) setNamespace((Element)lst.get(i),ns);
    	elm.setNamespace(ns);

    }

     public String toXmlString(){
        return XmlUtil.getXmlString(statement);
     }

    /**
     * Converts an xml query statement into XQuery conditions
     */
    public static String getXQueryConditions(String xml) throws Exception{
        QueryStatement qs = new QueryStatement(XmlUtil.toXmlElement(xml));
        return qs.toXQuery();
    }

    /**
      * Function to convert xml statement to an equivalent query string to use with and X Query database
      */
    public String toXQuery() throws Exception{

        // Leaf case: the xpath is inserted as is and the value has its quotes doubled, e.g. xpath
        // lom/general/title with value ja"va gives  contains(lom/general/title,"ja""va") .
        if(operator > OR){

            String xpath = statement.getChildTextTrim("xpath");
            String value = statement.getChildTextTrim("value");
            if(operator == CONTAINS) return " contains("+xpath+",\""+escapeStringLiteral(value)+"\") ";
            else if(operator == NOT_CONTAINS) return "not contains("+xpath+", \""+escapeStringLiteral(value)+"\") ";
                else return null;

        }
        else{
                // And/or case: joins every child, not only two, with the operator name inside one
                // pair of brackets, e.g. (A and B and C). With no children the result is null.
                ArrayList list = getChildren();
                if(list.size() > 0) {
                    String result = "("+((QueryStatement)list.get(0)).toXQuery();
                    for(int i=1;i<list.size();i++)result+= " " + ops[operator] + " " + ((QueryStatement)list.get(i)).toXQuery(); 
                    result+= ")";  
                    return result;       
                }
                else return null;
        }
    }
    
    
 	public String extractSearchText(){

        // Only contains values count as keywords; not_contains contributes an empty string.
        if(operator > OR){
            String value = statement.getChildTextTrim("value");
            if(operator == CONTAINS) return value;
            else if(operator == NOT_CONTAINS) return "";
                else return "";

        }
        else{
                // Each child's text gets a leading space, so and(contains java, or(contains xml,
                // not_contains c)) yields " java  xml ". SearchQuery.getKeywords later splits and
                // deduplicates this.
                String result = "";
                ArrayList list = getChildren();
                for(int i=0;i<list.size();i++) result += " " + ((QueryStatement)list.get(i)).extractSearchText(); 
                return result;              
        }
 		
 	}

    /**
     * Doubles each double quote, the XQuery way to embed one in a string literal: a"b becomes
     * a""b.
     */
    private static String escapeStringLiteral(String str){
        if(str == null) return null;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<str.length();i++){
            char c = str.charAt(i);
            if(c == '"') sb.append("\"\"");
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Wraps the nested map in a one-entry map keyed by the root's name, the shape
     * getElementStatement(HashMap) reads back.
     */
    public static HashMap getHashStatement(Element qcondition){
            if (qcondition != null){
                    HashMap map = new HashMap();
                    map.put(qcondition.getName(),getHashStatement(null, qcondition));
                    return map;
            } else return null;
    }

    /**
     * Reads only the first two children and leaves the map empty when there are fewer. For and/or,
     * each child name maps to its own nested map; for a leaf, xpath and value map to their trimmed
     * texts. A second key equal to the first is upper-cased, so and(contains, contains) gives the
     * keys contains and CONTAINS.
     */
    public static HashMap getHashStatement(HashMap map, Element qcondition){
            if (qcondition != null){
                    if(map == null) map = new HashMap();
                    List lst = qcondition.getChildren();
                    if(lst.size() > 1){
                            String op = qcondition.getName();
                            Element first = (Element)lst.get(0);
                            Element sec = (Element)lst.get(1);
                            String key1 = first.getName();
                            String key2 = sec.getName();
                            /* Not good idea to have a hash table with two keys the same */
                            if(key1.equals(key2)) key2 = key2.toUpperCase();
                            if (op.equals(ops[OR]) || op.equals(ops[AND])){
                                    map.put(key1,getHashStatement(null, first));
                                    map.put(key2,getHashStatement(null, sec));
                            } else {
                              map.put(key1,first.getTextTrim());
                              map.put(key2,sec.getTextTrim());
                            }
                    }
            }
            return map;
    }

    /**
     * Accepts only a map with exactly one entry and returns null otherwise. Keys are lower-cased
     * on the way back, which turns a CONTAINS key from getHashStatement back into contains.
     */
    public static Element getElementStatement(HashMap map) throws Exception{
            if (map != null && map.size() == 1){
                    String key = (String)map.keySet().iterator().next();
                    return getElementStatement(key.toLowerCase(),(HashMap)map.get(key),new Element(key.toLowerCase()));
            } else return null;
    }

    public static Element getElementStatement(String op, HashMap map, Element condition) throws Exception{
            // Only a map with exactly two entries adds children; otherwise the condition comes
            // back unchanged. HashMap key order is unspecified, so the two children may be added
            // in either order.
            if (map != null && map.size() == 2){
                    Iterator it = map.keySet().iterator();
                    String key1 = (String)it.next();
                    String key2 = (String)it.next();
                    // op is the parent's lower-cased name. For and/or the values are nested maps
                    // to recurse into; for any other op both values are texts for leaf child
                    // elements.
                    if (op.equals(ops[OR]) || op.equals(ops[AND])){
                            condition.addContent(getElementStatement(key1.toLowerCase(),(HashMap)map.get(key1),new Element(key1.toLowerCase())));
                            condition.addContent(getElementStatement(key2.toLowerCase(),(HashMap)map.get(key2),new Element(key2.toLowerCase())));
                    } else {
                      condition.addContent(XmlUtil.makeElement(key1.toLowerCase(),(String)map.get(key1)));
                      condition.addContent(XmlUtil.makeElement(key2.toLowerCase(),(String)map.get(key2)));
                    }
            }
            return condition;
    }

}// end class
