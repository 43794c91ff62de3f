/*
 * Declares a request message that serializes to XML and exposes identifier, username and password.
 */
package ca.mellatec.ecl.common.msg.request;

import org.jdom.Element;

public interface Request
{
	public Element toXmlElement();
	public void setObjectIdentifier(String identifier);
	public String getObjectIdentifier();
	public void setUsername(String username);
	public String getUsername();
	public void setPassword(String pswd);
	public String getPassword();	
}
