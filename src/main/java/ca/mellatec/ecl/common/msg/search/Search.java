package ca.mellatec.ecl.common.msg.search;

import java.util.HashMap;

import org.jdom.Element;

public interface Search {
    
    /**
     * Result template types. FULL_LOM returns each whole lom; SUMMARY_LOM returns only title,
     * description, location and format.
     */
    public static final int FULL_LOM = 0;
    public static final int SUMMARY_LOM = 1;
    
    /**
     * Method to build a query string from a keyword search
     */
    public void makeSimpleXQuery(int pattern, String searchString)throws Exception;

    /**
     * Method to transform an xml search attribute statement into an alogorithmic XQuery
     */
    public void makeXQuery(int pattern, String query)throws Exception;

    /**
     * Method to transform a hash search statement into an alogorithmic XQuery
     */
    public void makeXQuery(int pattern, HashMap hashCondition)throws Exception;

    

    /**
     * Method to setup XQuery string from a pattern
     * @param xquery
     */
    public void setXQuery(String xquery)throws  XQueryParseException;

    /**
     * Method to extract configured XQuery string from a pattern
     */
    public String getXQuery();
     /**
      * Method to extract query keywords and query statements for a pattern
      */
    public SearchQuery getSearchQuery();


    /**
     * Free-form key/value parameters kept with the search and written out with it.
     */
    public void setParameter(String key, String value);

    public String getParameter(String key);
    /**
     * Returns the result template type
     */
    public int getTemplateType();

    public Element toXmlElement();


}
