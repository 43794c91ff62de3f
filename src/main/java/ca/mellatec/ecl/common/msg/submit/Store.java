package ca.mellatec.ecl.common.msg.submit;

import org.jdom.Element;

/**
 * Interface for store request
 * 
 *
 */
public interface Store {
    
	/**
	 * Convert to the xml representation
	 * 
	 * @return                            an <code>Element</code>
	 */
	public Element toXmlElement();
    
	/**
	 * Get the transaction id
	 * 
	 * @return                the transaction id
	 */
	public String getTransactionId();
	/**
	 * Set the transaction id
	 *  
	 * @param transactionId   the transaction id to set for the store request
	 */
	public void setTransactionId(String transactionId);
	/**
	 * Set the status
	 *  
	 * @param status   the status to set for the store request
	 */
	public void setStatus(String status);
	/**
	 * Get the status
	 *  
	 * @return   the status for the store request
	 */
	public String getStatus();
	/**
	 * Set a parameter
	 * 
	 * @param key              the parameter key
	 * @param value            the parameter value
	 */
	public void setParameter(String key, String value);
	/**
	 * Get a parameter
	 * 
	 * @param key              the parameter key
	 * @return                 the associated value
	 */
	public String getParameter(String key);
}
