package ca.mellatec.ecl.common.msg.submit;

import org.jdom.Element;

/**
 * Interface for submit request
 * 
 *
 */
public interface Submit {
    
	/**
	 * Convert to the xml representation
	 * 
	 * @return                            an <code>Element</code>
	 */
	public Element toXmlElement();
    
	/**
	 * Get the object access permission
	 * 
	 * @return                the access permission
	 */
	public String getObjectAccessPermission() ;
	/**
	 * Set the object access permission
	 * 
	 * @param perm            the access permission
	 */
	public void setObjectAccessPermission( String perm );
	/**
	 * Get the transaction id
	 * 
	 * @return                the transaction id
	 */
	public String getTransactionId();
	/**
	 * Set the transaction id
	 * 
	 * @param transId         the transaction id
	 */
	public void setTransactionId(String transId);
	/**
	 * Set the username
	 * 
	 * @param username        the username
	 */
	public void setUsername(String username);
	/**
	 * Get the username
	 * 
	 * @return                the username
	 */
	public String getUsername();
	/**
	 * Set the password
	 * 
	 * @param password        the password
	 */
	public void setPassword(String password);
	/**
	 * Get password
	 * 
	 * @return                the password
	 */
	public String getPassword();
    /**
     * Set the ims content name
     * 
     * @param imsContentName  the ims content object name
     */
	public void setImsContentName(String imsContentName);
	/**
	 * Get the ims contents object name
	 * 
	 * @return                the ims contents object name
	 */
	public String getImsContentName();
	/**
	 * Is the unpack mode
	 * 
	 * @return                if the object should be unwrapped
	 */
	public boolean isUnpack();
	/**
	 * Set the unpack mode
	 * 
	 * @param unpack          if the object should be unwrapped
	 */
	public void setUnpackMode(boolean unpack);
	/**
	 * Set a parameter
	 * 
	 * @param key             the parameter key
	 * @param value           the parameter value
	 */
	public void setParameter(String key, String value);
	/**
	 * Get a parameter
	 * 
	 * @param key             the parameter key
	 * @return                the associated parameter value
	 */
	public String getParameter(String key);
}
