/*
 * Collects lom elements under one results element. Each is added either as given or, for the
 * summary template, after being mapped through SchemaMapping's IMS2IMS_SUMMARY conversion and
 * reparsed. Both addLom forms detach the element before adding it. getLoms and getXmlLoms then
 * read the collected children back as elements or XML strings.
 */
package ca.mellatec.ecl.common.msg.search;

import ca.mellatec.ecl.common.util.SchemaMapping;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SearchExposeImpl implements SearchExpose{

    Element result = null;
    int template = Search.FULL_LOM;
    String home = "";

	public SearchExposeImpl(int template){
		this.template = template;
		result = new Element("results");
                home = System.getProperty("mellatec.home");
                if (home == null) home = "";
	}

    /**
     * Wraps an existing results element. template keeps its FULL_LOM default, so later addLom
     * calls add elements unchanged.
     */
    public SearchExposeImpl(Element results) throws Exception{
        this.result = results;        
    }
    
	public void addLom(Element lom) throws Exception{
            
            Element newLom = null;
            // With the full template the caller's own element is used, so detach below moves it
            // out of its previous parent rather than copying it.
            if(template ==  Search.FULL_LOM) newLom = lom;
            else {
                String slom = SchemaMapping.map(XmlUtil.getXmlString(lom,true),SchemaMapping.IMS2IMS_SUMMARY);
                newLom = XmlUtil.toXmlElement(slom);
            }
            if(newLom != null) result.addContent(newLom.detach());
        }

    public Element toXmlElement(){ return result; }
    
    public void addLom(String lom) throws Exception{
        
        String xmlLom = null;
        if(template ==  Search.FULL_LOM) xmlLom = lom;
        else {
            xmlLom = SchemaMapping.map(lom,SchemaMapping.IMS2IMS_SUMMARY);
        }
        if(xmlLom != null) result.addContent(XmlUtil.toXmlElement(xmlLom).detach());
    }
    
    /**
     * Returns JDOM's live child list, not a copy.
     */
    public List getLoms(){
        return result.getChildren();
    }

    public List getXmlLoms(){
      ArrayList lstStr = new ArrayList();
      List lst = result.getChildren();
      // Serialises each collected lom separately, in document order.
      for (int i=0;i<lst.size();i++) lstStr.add(XmlUtil.getXmlString((Element)lst.get(i)));
      return lstStr;
    }
        
    
} //end class
