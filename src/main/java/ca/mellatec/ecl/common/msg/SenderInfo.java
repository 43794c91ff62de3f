/*
 * Wraps a sender element and reads or writes its endpoint_type, endpoint and service children in
 * that element's own namespace. Each setter overwrites the text of an existing child or adds the
 * child once, so repeated calls never create duplicates.
 */
package ca.mellatec.ecl.common.msg;

import org.jdom.Element;
import org.jdom.Namespace;

public class SenderInfo {

  public final String PULL = "SOAP_PULL";
  public final String WS_EXPOSE = "SOAP_PUSH";
  public final String JAVA_EXPOSE = "java";

  Element sender;
  Namespace ns;

  public SenderInfo(Element root) {
    ns = root.getNamespace();
    sender = root;
  }

  /**
   * A pull sender records only its type, and endpoint or service text written by an earlier call
   * stays in place.
   */
  public void setPullExpose() {
    setUniqueChildText("endpoint_type", PULL);
  }

  public void setPushExpose(String serviceEndpoint, String serviceName) {
    setUniqueChildText("endpoint_type", WS_EXPOSE);
    setUniqueChildText("endpoint", serviceEndpoint);
    setUniqueChildText("service", serviceName);
  }

  public void setJavaExpose(String url) {
    setUniqueChildText("endpoint_type", JAVA_EXPOSE);
    setUniqueChildText("endpoint", url);
  }

  public String getExposeType() {
    return sender.getChildTextTrim("endpoint_type", ns);
  }

  public String getExposeEndpoint() {
    return sender.getChildTextTrim("endpoint", ns);
  }

  public String getExposeServiceName() {
    return sender.getChildTextTrim("service", ns);
  }

  /**
   * Returns the wrapped element itself rather than a copy, so later setters still change it.
   */
  public Element toXmlElement() {
    return sender;
  }

  private void setUniqueChildText(String elemName, String value) {
    Element elem = sender.getChild(elemName, ns);
    if (elem == null) {
      elem = new Element(elemName, ns);
      sender.addContent(elem);
    }
    elem.setText(value);
  }

}
