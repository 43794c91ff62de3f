/*
 * Holds a store request as one map of string keys to string values. The map is built empty or from
 * an XML element through XmlUtil, and is written back as a "store" element. The transaction id and
 * status live in that same map, so setParameter with their keys overwrites them.
 */
package ca.mellatec.ecl.common.msg.submit;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Store request implementation
 * 
 *
 */
public class StoreImpl implements Store{

    HashMap params = null;
    
    /**
     * Constructor from an element
     * 
     * @param xml              an <code>Element</code>
     */
    public StoreImpl(Element xml){
        params = XmlUtil.toHashMap(xml);
    }
    
    /**
     * Default constructor
     * 
     */
	public StoreImpl(){
		params = new HashMap();
	}
	public Element toXmlElement(){
	    return XmlUtil.toElement("store", params);
	}
	public String getTransactionId(){
		return (String)params.get("transaction_id");
	}
	public void setTransactionId(String transId){
		params.put("transaction_id", transId);
	}
	public void setStatus(String status){
		params.put("status", status);
	}
	public String getStatus(){
		return (String)params.get("status");
	}
	/**
	 * The getters do no null check, so only this method recovers if params is null.
	 */
	public void setParameter(String key, String value){
		if(params == null)
			params = new HashMap();
		params.put(key, value);
	}
	public String getParameter(String key){
		return (String)params.get(key);
	}
}
