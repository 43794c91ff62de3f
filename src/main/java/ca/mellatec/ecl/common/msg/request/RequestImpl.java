/*
 * Keeps request fields in one string map that toXmlElement writes under a request element; the
 * named setters and getters are shorthand for the keys identifier, username and password.
 */
package ca.mellatec.ecl.common.msg.request;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;

import org.jdom.Element;

public class RequestImpl implements Request
{
	HashMap params=null;	
	public RequestImpl(Element xml)
	{
		params = XmlUtil.toHashMap(xml);
	}
	public RequestImpl()
        {
            params = new HashMap();
        }

	public Element toXmlElement()
	{
		return XmlUtil.toElement("request", params);
	}

	public void setObjectIdentifier(String identifier)
	{
		setParameter("identifier", identifier);
	}

	public String getObjectIdentifier()
	{
		return getParameter("identifier");
	}

	public void setUsername(String username)
	{
		setParameter("username", username);
	}

	public String getUsername()
	{
		return getParameter("username");
	}

	/**
	 * The password is stored as a plain parameter, so toXmlElement writes it out with the rest.
	 */
	public void setPassword(String pswd)
	{
		setParameter("password", pswd);
	}

	public String getPassword()
	{
		return getParameter("password");
	}
	public void setParameter(String key, String value)
	{ 
		if (params == null)			
			params = new HashMap();		
		params.put(key, value);
	}	
	public String getParameter(String key)
	{ 
		// Returns null for a key that was never set.
		return (String) params.get(key);
	}
}
