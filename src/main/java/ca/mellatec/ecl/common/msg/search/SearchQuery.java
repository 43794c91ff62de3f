/*
 * Carries the parsed form of a search: a space-separated keyword string, an optional
 * QueryStatement and free string parameters. When no statement is set, getQueryStatement and
 * getHashStatement both fall back on a single contains over the whole lom, with the keyword string
 * as its value.
 */
package ca.mellatec.ecl.common.msg.search;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.jdom.Element;

public class SearchQuery {

    String allQueryWord = null;
    QueryStatement queryStatement = null;
    HashMap params = null;

    public SearchQuery(){}

    public String getSearchQueryString(){ return allQueryWord; }
    public String[] getKeywords(){

        // Splits on spaces and keeps only the first occurrence of each word, so " java  xml java"
        // gives java, xml. A null string gives null.
        if(allQueryWord == null)return null;
        StringTokenizer st  = new StringTokenizer(allQueryWord," ");
        ArrayList lst = new ArrayList();
        while(st.hasMoreTokens()){
            String token = st.nextToken();
            if(! lst.contains(token)) lst.add(token);
        }
        return (String[])lst.toArray(new String[lst.size()]);

    }
    public QueryStatement getQueryStatement(){
            // The fallback statement is cached in queryStatement, so a keyword string set
            // afterwards does not reach it.
            if (queryStatement == null) {
                Element elem = new Element(QueryStatement.ops[QueryStatement.CONTAINS]);
                elem.addContent(XmlUtil.makeElement("xpath","lom"));
                elem.addContent(XmlUtil.makeElement("value",allQueryWord));
                queryStatement = new QueryStatement(elem);
            }
            return queryStatement;
    }
    
    public HashMap getHashStatement(){
        // Uses the stored statement if there is one. Otherwise it builds {contains: {xpath: lom,
        // value: keywords}} afresh on each call, in the shape getElementStatement reads, without
        // caching it.
        if (queryStatement != null) return QueryStatement.getHashStatement(queryStatement.getElement());
        HashMap map = new HashMap();
        HashMap contains = new HashMap();
        contains.put("xpath","lom");
        contains.put("value",allQueryWord);
        map.put(QueryStatement.ops[QueryStatement.CONTAINS],contains);
        return map;
    }
    
        
    public void setSearchQueryString(String queryStr){
        allQueryWord = queryStr;
    }
    
    public void setQueryStatement(QueryStatement qs) {
        queryStatement = qs;
    }
    
    public void set(String key, String value){
        if (params == null) params = new HashMap();
        params.put(key,value);
    }

    public String get(String key){
        return params == null ? null : (String)params.get(key);
    }


}// end class
