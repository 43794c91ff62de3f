/*
 * Holds one XQuery over loms.xml, a result template and optional string parameters, and can
 * rebuild itself from the XML written by toXmlElement. The query is either generated from a
 * keyword, an XML condition tree or a hash condition, each producing the same FOR/WHERE/RETURN
 * text, or set directly and then validated by parsing it back. Parsing runs from parseConditions,
 * which cuts out the WHERE clause, through parseQuery and getContainsArg, which tokenize on
 * brackets and rebuild a QueryStatement tree. getSearchQuery turns that tree into keywords and a
 * statement.
 */
package ca.mellatec.ecl.common.msg.search;

import ca.mellatec.ecl.common.util.JUtil;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

public class SearchImpl implements Search{

    String xQuery = null;
    int template = Search.FULL_LOM;
    HashMap params = null;


    public SearchImpl(){}

    /**
     * Reads the template, xquery and attributes children written by toXmlElement. Any failure,
     * including an xquery that does not parse, becomes a SearchException.
     */
    public SearchImpl(Element xml) throws SearchException{
        try{
            template = JUtil.parseInt(xml.getChildTextTrim("template"),Search.FULL_LOM);
            setXQuery(xml.getChildTextTrim("xquery"));
            Element xparams = xml.getChild("attributes");
            if(xparams != null) params = XmlUtil.toHashMap(xparams);
        }
        catch(Exception e){
            throw new SearchException("Unknown XQuery pattern");
        }

    }
    public void makeSimpleXQuery(int pattern, String queryString) throws Exception{

        // A null or empty keyword is rejected. The keyword goes into a contains over the whole
        // $lom with its quotes doubled, which parseConditions later maps back to xpath lom.
        if(queryString != null && queryString.length() >= 1){
            template = pattern;
            xQuery =  "<results>{\n\r" +
            "\tFOR $lom in document(\"loms.xml\")/lom \n\r"+
            "\tWHERE contains($lom, \"" + escapeStringLiteral(queryString)+"\")\n\r"+
            "\tRETURN\n\r";

            // Only FULL_LOM and SUMMARY_LOM add a RETURN body; the summary form returns just
            // title, description, location and format.
            if(template == Search.FULL_LOM) xQuery += "\t\t{$lom}\n\r";
            else if(template == Search.SUMMARY_LOM){
                xQuery +=
                "\t{\n\r"+
                "\t<lom>\n\r"+
	    	    "\t\t<general>\n\r"+
                "\t\t\t{$lom/general/title}\n\r"+
	        	"\t\t\t{$lom/general/description}\n\r"+
	    	    "\t\t</general>\n\r"+
	    	    "\t\t<technical>\n\r"+
                "\t\t\t{$lom/technical/location}\n\r"+
                "\t\t\t{$lom/technical/format}\n\r"+
	    	    "\t\t</technical>\n\r"+
                "\t</lom>\n\r"+
                "\t}\n\r";
            }
            xQuery += "}</results>\n\r";
        }
        else throw new Exception("Null keyword exception.");

    }

    public void makeXQuery(int pattern, String xml) throws Exception{
        // Converts the XML condition to XQuery text first, so a tree that cannot be rendered fails
        // before xQuery or template is changed.
        String xqueryCondition = QueryStatement.getXQueryConditions(xml);
        makeXQ(pattern, xqueryCondition);
    }

     public void makeXQuery(int pattern, HashMap hashCondition) throws Exception{
        // The hash is turned back into an element tree by getElementStatement and then rendered to
        // XQuery text.
        QueryStatement qs = new QueryStatement(QueryStatement.getElementStatement(hashCondition));
        makeXQ(pattern,qs.toXQuery());
     }
 


    private void makeXQ(int pattern, String xqueryCondition) throws Exception{

        template = pattern;
        // Keeps a single WHERE ahead of the final RETURN, the two markers parseConditions searches
        // for.
        xQuery =  "<results>{\n\r"+
                    "\tFOR $lom in document(\"loms.xml\")/lom \n\r"+
                    "\tWHERE "+xqueryCondition+" \n\r"+
                    "\tRETURN\n\r";

        if(template == Search.FULL_LOM) xQuery += "\t\t{$lom}\n\r";
        else if(template == Search.SUMMARY_LOM){
            xQuery +=
            "\t{\n\r"+
            "\t<lom>\n\r"+
            "\t\t<general>\n\r"+
            "\t\t\t{$lom/general/title}\n\r"+
            "\t\t\t{$lom/general/description}\n\r"+
            "\t\t</general>\n\r"+
            "\t\t<technical>\n\r"+
            "\t\t\t{$lom/technical/location}\n\r"+
            "\t\t\t{$lom/technical/format}\n\r"+
            "\t\t</technical>\n\r"+
            "\t</lom>\n\r"+
            "\t}\n\r";
        }
        xQuery += "}</results>\n\r";

    }

    public int getTemplateType(){
        return template;
    }

    //throws XQueryParseException to test if input is a valid query string
    public void setXQuery(String xquery)throws  XQueryParseException{
       // The query is stored first and then checked by parsing it back through getSearchQuery; a
       // null result means it did not parse.
       xQuery = xquery;
       if(getSearchQuery() == null) throw new XQueryParseException("XQuery parse exception.");
    }

    public String getXQuery(){ return xQuery; }


    public SearchQuery getSearchQuery(){
        // Any parse failure is printed and reported as null, which setXQuery treats as invalid
        // input.
        if(xQuery == null)return null;
        try{
            SearchQuery q = new SearchQuery();
            QueryStatement qs = parseConditions(xQuery);
            q.setSearchQueryString(qs.extractSearchText());
            q.setQueryStatement(qs);
            return q;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void setParameter(String key, String value){
        if (params == null) params = new HashMap();
        params.put(key,value);
    }

    public String getParameter(String key){
        return params == null ? null : (String)params.get(key);
    }

    public Element toXmlElement(){

        // Writes the same template, xquery and attributes children that the Element constructor
        // reads.
        Element sxml = new Element("search");
        sxml.addContent(XmlUtil.makeElement("template",String.valueOf(template)));
        sxml.addContent(XmlUtil.makeElement("xquery",xQuery));

        if (params != null) sxml.addContent(XmlUtil.toElement("attributes", params));
        return sxml;

    }

    /**
     * Get the conditions from a generic xQuery
     * @param xquery
     */
    private QueryStatement parseConditions(String xquery)throws XQueryParseException{

        // The lower-cased copy is used only to find the keywords; the substring is taken from the
        // original, so values keep their case. Wrapping it in brackets makes the first token "(",
        // which parseQuery needs; makeSimpleXQuery output becomes ( contains($lom, "kw")\n\r\t).
        String qString = xquery.toLowerCase();
        //isolate the conditions between WHERE and the last RETURN, as a keyword may hold the word
        int start = qString.indexOf("where") + "where".length();
        int end = qString.lastIndexOf("return");
        qString = "("+xquery.substring(start, end)+")";

        //parse statement
        StringTokenizer st = new StringTokenizer(qString,"()",true);
        // Starting at "(" always takes parseQuery's bracket branch, which returns a one-element
        // vector holding the whole tree.
        Vector vec = parseQuery(st.nextToken(),st,"lom");
        return ( vec != null ? (QueryStatement)vec.get(0) : null );
    }
    private static String escapeStringLiteral(String str){
        // Doubles each double quote for an XQuery string literal; unescapeStringLiteral reverses
        // this.
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<str.length();i++){
            char c = str.charAt(i);
            if(c == '"') sb.append("\"\"");
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String unescapeStringLiteral(String str){
        // Keeps the first quote of each doubled pair and skips the second: a""b gives a"b.
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<str.length();i++){
            char c = str.charAt(i);
            sb.append(c);
            if(c == '"' && i+1 < str.length() && str.charAt(i+1) == '"') i++;
        }
        return sb.toString();
    }

    private String trim(String str){
        // Collapses runs of whitespace into single spaces after trimming, so "  and   contains"
        // becomes "and contains" and the operator can be split at its first space.
        str = str.trim();
        StringTokenizer st = new StringTokenizer(str);
        StringBuffer sb = new StringBuffer();
        if(st.countTokens() > 1){
            sb.append(st.nextToken());
            while(st.hasMoreTokens()){
                sb.append( " " + st.nextToken());
            }
            return sb.toString();
        }
        else return str;
    }
    //Once the query string is isolated by parseConditions, this function parses out the statement
    private Vector parseQuery(String begin, StringTokenizer st, String var) throws XQueryParseException{

        // Tokens are the text between brackets plus the brackets themselves. An opening bracket
        // starts a group: its first condition is read, then each following and/or token is folded
        // in left to right with no precedence, so a or b and c gives and(or(a,b),c). An and/or
        // token returns [operator, next condition], a closing bracket returns null to end the
        // group, and blank text is skipped. Any failure is rethrown as one Parsing exception.
        try{
            begin = trim(begin).toLowerCase();
            if(begin.startsWith("(")){  //SOlEly for brackets
                    Vector vec = new Vector();
                    QueryStatement currentSt =  getContainsArg(st.nextToken(),st,var);
                    int op,currentOp=-1;
                    Vector newArg = parseQuery(st.nextToken(),st,var);

                    if(newArg != null){
                        // The loop ends at the group's closing bracket. A returned vector whose
                        // first entry is not and/or is not combined.
                        while(newArg != null && st.hasMoreElements()){
                            op = QueryStatement.getOperator((String)newArg.get(0));
                            if(op == QueryStatement.OR || op == QueryStatement.AND){
                                currentSt = new QueryStatement(op,currentSt, (QueryStatement)newArg.get(1));
                            }
                            newArg = parseQuery(st.nextToken(),st,var);
                        }
                    }
                    vec.add(currentSt);
                    return vec;

            }else if(begin.startsWith("or") || begin.startsWith("and")){
                    Vector vec = new Vector();
                    int index = begin.indexOf(" ");
                    String op = begin;
                    String funct;
                    // The operator and the following function name often share one token, as in
                    // "and contains"; otherwise the function name is in the next token.
                    if(index > 0){
                        op = begin.substring(0,index);
                        funct = begin.substring(index);
                    }
                    else funct = st.nextToken();

                    vec.add(op);
                    vec.add(getContainsArg(funct,st,var));
                    return vec;
            }else if(begin.startsWith(")") ) return null;
            else{
                    if(st.hasMoreTokens()) return parseQuery(st.nextToken(),st,var);
                    else throw new XQueryParseException("Bad Argument");
            }
        }catch(Exception e){ throw new XQueryParseException("Parsing exception"); }
    }

    //Once the query string is isolated by parseConditions, this function isolates the basic query functions
    private QueryStatement getContainsArg(String functName, StringTokenizer st,String var)throws XQueryParseException{

        // Reads one condition. An opening bracket recurses into a nested group; otherwise the
        // token is the function name, where exactly contains gives CONTAINS and any other name,
        // such as not contains, gives NOT_CONTAINS. The next three tokens are the opening bracket,
        // the arguments and the closing bracket.
        try{
                int op=-1;
                functName = functName.trim();
                // Blank text between brackets, as in "( (", means the real name or bracket is in
                // the next token.
                if(functName.length() < 1) functName = st.nextToken().trim();
                if(functName.startsWith("(")){
                    Vector vec = parseQuery(functName,st,var);
                    return (vec != null ? (QueryStatement)vec.get(0) : null );
                }
                else {
                    functName = functName.replace(' ','_');
                    if(functName.equals(QueryStatement.ops[QueryStatement.CONTAINS])) op = QueryStatement.CONTAINS;
                    else op = QueryStatement.NOT_CONTAINS;
                }

                if(op > -1){
                    String begin = st.nextToken().trim();
                    String xpath=null;
                    String value=null;
                    String arg = st.nextToken().trim();
                    String end = st.nextToken().trim();
                    // An xpath ending in a call such as text() splits the arguments. arg holds
                    // $lom/general/title/text, then come "(" and ")", then the token , "x" holding
                    // the value, then the closing bracket.
                    if (end.equals("(")){
                            String next = st.nextToken().trim();
                            if (next.equals(")")){
                                    xpath = arg + "()";
                                    value = st.nextToken().trim();
                                    end = st.nextToken().trim();
                            } else {
                                    throw new XQueryParseException("Expecting closing bracket after " + arg + "(");
                            }
                    } else {
                            // the value is all after the first comma, since a keyword may hold commas
                            int comma = arg.indexOf(",");
                            // E.g. arg $lom, "kw" gives xpath $lom and value "kw". Without a comma
                            // both stay null, which ends in Bad arguments.
                            if(begin.equals("(") && end.equals(")") && comma > 0){
                                xpath = arg.substring(0,comma).trim();
                                value = arg.substring(comma+1).trim();
                            }
                    }
                    if((xpath != null) && (value !=  null)){
                        // Strips the outer quotes and undoes the doubling, so "ja""va" gives
                        // ja"va. A value without two quotes stays as written.
                        int first = value.indexOf("\"");
                        int last = value.lastIndexOf("\"");
                        if(first > -1 && last > first) value = unescapeStringLiteral(value.substring(first+1,last));
                        // The query variable is replaced by var, so $lom becomes lom and
                        // $lom/general/title becomes lom/general/title. Everything from /text() on
                        // is then cut, matching the paths QueryStatement builds.
                        if(xpath.startsWith("$")){
                                int index = xpath.indexOf("/");
                                if(index > -1) xpath = var + xpath.substring(index);
                                else xpath = var;
                        }
                        int index = xpath.indexOf("/text()");
                        if (index > -1) xpath = xpath.substring(0,index);

                        return QueryStatement.createStatement(op,xpath,value);
                    }
                }
        }catch(Exception e){ throw new XQueryParseException("Parsing exception"); }
        // Reached when no xpath and value were found. This throw is outside the try, so its own
        // message is kept.
        throw new XQueryParseException("Bad arguments");
    }
    
}// end class
