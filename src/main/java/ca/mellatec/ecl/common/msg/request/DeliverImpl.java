/*
 * Holds deliver parameters in a map read from or written as a deliver element, plus an attachment
 * kept only in memory, since toXmlElement writes the map alone.
 */
package ca.mellatec.ecl.common.msg.request;

import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.HashMap;

import javax.activation.DataHandler;

import org.jdom.Element;

public class DeliverImpl implements Deliver
{
	DataHandler dataHandler=null;	
	HashMap params=null;	
	public DeliverImpl(Element xml)
	{
		// Parameters come from XmlUtil.toHashMap; the attachment stays null until set.
		params = XmlUtil.toHashMap(xml);
	}
	public Element toXmlElement()
	{
		return XmlUtil.toElement("deliver", params);
	}
	public DeliverImpl()
        {
            params = new HashMap();
        }
	public DataHandler getFileAttachment()
	{ 
		return dataHandler; 
	}	
	public void setFileAttachment(DataHandler dh)
	{ 
		dataHandler = dh; 		
	}	
	public void setParameter(String key, String value)
	{ 
		if (params == null)			
			params = new HashMap();		
		params.put(key, value);
	}	
	public String getParameter(String key)
	{ 
		return (String) params.get(key);
	}
}
