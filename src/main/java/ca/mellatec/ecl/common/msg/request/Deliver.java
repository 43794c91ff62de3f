/*
 * Declares a deliver message that serializes to XML and carries string parameters plus one file
 * attachment held apart from them.
 */
package ca.mellatec.ecl.common.msg.request;

import javax.activation.DataHandler;

import org.jdom.Element;

public interface Deliver
{
	public Element toXmlElement();
        public DataHandler getFileAttachment();
        public void setFileAttachment(DataHandler dh);
        public void setParameter(String key, String value);
        public String getParameter(String key);
}
