/*
 * Holds a submit request as one map of string keys to string values. The map is filled empty or
 * from an XML element through XmlUtil, and is serialized back as a "submit" element. Each named
 * accessor reads or writes one fixed key, such as permission, username, password or ims_content.
 * setParameter can reach any of those entries by the same key.
 */
package ca.mellatec.ecl.common.msg.submit;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Submit request implementation
 * 
 *
 */
public class SubmitImpl implements Submit{

    HashMap params = null;
    
    /**
     * Constructor from an element
     * 
     * @param xml          an <code>Element</code>
     */
    public SubmitImpl(Element xml){
        params = XmlUtil.toHashMap(xml);
    }
    
    /**
     * Default constructor
     * 
     */
	public SubmitImpl(){
		params = new HashMap();
	}
	public Element toXmlElement(){
	    return XmlUtil.toElement("submit", params);
	}
	public String getObjectAccessPermission(){
		return (String)params.get("permission");
	}
	public void setObjectAccessPermission(String perm){
		params.put("permission", perm);
	}
	public String getTransactionId(){
		return (String)params.get("transaction_id");
	}
	public void setTransactionId(String transId){
		params.put("transaction_id", transId);
	}
	public void setUsername(String username){
		params.put("username", username);
	}
	public String getUsername(){
		return (String)params.get("username");
	}
	public void setPassword(String password){
		params.put("password", password);
	}
	public String getPassword(){
		return (String)params.get("password");
	}
	/**
	 * The value is stored under ims_content, the same key that getImsContentName reads.
	 */
	public void setImsContentName(String zipName){
		params.put("ims_content", zipName);
	}
	public String getImsContentName(){
		return (String)params.get("ims_content");
	}
	public boolean isUnpack(){
	    String value = (String)params.get("extract_mode");
	    // Only the exact text "true" counts as unpack. A missing key, "TRUE" or "yes" all give
	    // false.
	    return value != null ? value.equals(Boolean.toString(true)) : false;
	}
	public void setUnpackMode(boolean unpack){
	    // The flag is stored as the text "true" or "false", so isUnpack can compare it as text.
	    params.put("extract_mode", Boolean.toString(unpack));
	}
	public void setParameter(String key, String value){
		if(params == null)
			params = new HashMap();
		params.put(key, value);
	}
	public String getParameter(String key){
		return (String)params.get(key);
	}
}
