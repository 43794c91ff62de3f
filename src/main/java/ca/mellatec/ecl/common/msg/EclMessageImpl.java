/*
 * Holds an ECL message as a JDOM tree: a root ecl element with a header child whose named children
 * carry the text fields and, once a payload is set, a body child that wraps it in a payload
 * element. Every field accessor goes through getElementText and setElementText, which create the
 * header on the first write and remove a field that is set to null. A message built from a type
 * gets a new communication id, the protocol and the version, while one parsed from XML keeps its
 * tree unchanged. Before serializing, toXmlString adds a pull-type sender block if none is
 * present.
 */
package ca.mellatec.ecl.common.msg;

import ca.mellatec.ecl.common.util.IdFactory;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

class EclMessageImpl implements EclMessage {

  final String HEADER = "header";
  final String BODY = "body";

  /**
   * Namespace used for every element lookup and creation; createHeader sets it.
   */
  Namespace ns;

  Element message;

  Object dataHandler = null;

  public EclMessageImpl(String messageType, String receiverEndpoint) {
    createHeader(messageType);
    setReceiverServiceUrn(receiverEndpoint);
  }

  public EclMessageImpl(String xml) throws Exception {
    message = XmlUtil.toXmlElement(xml);
  }

  /**
   * The root must exist before the setters run, because each of them looks up the header under it.
   * The type is set first, so its header child comes first, followed by cid, protocol and version.
   */
  private void createHeader(String messageType) {
    ns = Namespace.getNamespace("http://www.mellatec.ca/xsd/ecl_v1p1");
    message = new Element("ecl");
    message.setNamespace(ns);
    setMessageType(messageType);
    setCommunicationId(IdFactory.getNewTransactionId());
    setProtocol(PROTOCOL);
    setVersion(VERSION);
  }

  /**
   * Returns the trimmed text of the named child inside the tag element, or null when either
   * element is missing.
   */
  private String getElementText(String messageTag, String elementName) {
    Element elem = message.getChild(messageTag, ns);
    return elem != null ? elem.getChildTextTrim(elementName, ns) : null;
  }

  /**
   * Handles three cases: an existing child gets the new text, or is removed when the value is
   * null, and a missing child is added only for a non-null value. For example,
   * setErrorMessage(null) on a message with no error changes nothing, except that it creates an
   * empty header if none exists.
   */
  private void setElementText(String messageTag, String elementName, String value) {
    Element msgTagElem = message.getChild(messageTag, ns);
    if (msgTagElem == null) {
      // create new message tag element
      msgTagElem = new Element(messageTag, ns);
      message.addContent(msgTagElem);
    }
    Element child = msgTagElem.getChild(elementName, ns);
    if (child != null) {
      if (value == null) {
        child.detach();
      } else {
        child.setText(value);
      }
    } else {
      if (value != null) {
        msgTagElem.addContent(XmlUtil.makeElement(ns, elementName, value));
      }
    }
  }

  public String getCommunicationId() {
    return getElementText(HEADER, "cid");
  }

  public void setCommunicationId(String id) {
    setElementText(HEADER, "cid", id);
  }

  public String getMessageType() {
    return getElementText(HEADER, "type");
  }

  /**
   * type must not be null. Switching the type to ERROR drops any body, so a payload set earlier is
   * lost.
   */
  public void setMessageType(String type) {
    // remove body if error message
    if (type.equals(ERROR)) {
      Element body = message.getChild(BODY, ns);
      if (body != null) {
        body.detach();
      }
    }
    setElementText(HEADER, "type", type);
  }

  public String getProtocol() {
    return getElementText(HEADER, "protocol");
  }

  public void setProtocol(String protocol) {
    setElementText(HEADER, "protocol", protocol);
  }

  public String getVersion() {
    return getElementText(HEADER, "version");
  }

  public void setVersion(String version) {
    setElementText(HEADER, "version", version);
  }

  /**
   * Wraps a clone of the header's sender element, so edits to the returned object reach this
   * message only when passed back to setSenderInfo.
   */
  public SenderInfo getSenderInfo() {
    // sender info is stored inside the header
    Element header = message.getChild(HEADER, ns);
    Element info = header != null ? header.getChild("sender", ns) : null;
    if (info != null) {
      info = (Element) info.clone();
    }
    return info != null ? new SenderInfo(info) : null;
  }

  /**
   * Replaces any existing sender block with the given one; the header must already exist.
   */
  public void setSenderInfo(SenderInfo sender) {
    Element header = message.getChild(HEADER, ns);
    Element sinfo = header.getChild("sender", ns);
    if (sinfo != null) {
      sinfo.detach();
    }
    header.addContent(sender.toXmlElement());
  }

  public SenderInfo createSenderInfo() {
    Element info = message.getChild("sender", ns);
    if (info == null) {
      info = new Element("sender", ns);
    } else {
      info.detach();
    }
    return new SenderInfo(new Element("sender", ns));
  }

  public String getReceiverServiceUrn() {
    return getElementText(HEADER, "receiver");
  }

  public void setReceiverServiceUrn(String serviceUrn) {
    setElementText(HEADER, "receiver", serviceUrn);
  }

  public String getErrorMessage() {
    return getElementText(HEADER, "error");
  }

  public void setErrorMessage(String errorMessage) {
    setElementText(HEADER, "error", errorMessage);
  }

  public String getMessageStatus() {
    return getElementText(HEADER, "status");
  }

  public void setMessageStatus(String status) {
    setElementText(HEADER, "status", status);
  }

  /**
   * Returns null when there is no body, no payload element or an empty payload; otherwise it
   * returns a copy that shares no nodes with the message.
   */
  public Element getPayload() {
    Element body = message.getChild(BODY, ns);
    Element elem = null;
    if (body != null && body.getChild("payload", ns) != null) {
      // Only the first payload element is returned, cloned and stripped of namespace.
      List lst = body.getChild("payload", ns).getChildren();
      elem = lst.size() > 0 ? (Element) lst.get(0) : null;
      if (elem != null) {
        elem = (Element) elem.clone();
        XmlUtil.setNamespace(elem, null);
      }
    }
    return elem;
  }

  /**
   * Rebuilds the body: the old body is removed first, and a null content leaves the message with
   * no body. Before a clone is stored, the content is passed to XmlUtil.setNamespace with the
   * message namespace.
   */
  public void setPayload(Element content) {
    try {
      Element body = message.getChild(BODY, ns);
      if (body != null) {
        body.detach();
      }
      if (content != null) {
        body = new Element(BODY, ns);
        Element payload = new Element("payload", ns);
        body.addContent(payload);
        XmlUtil.setNamespace(content, ns);
        payload.addContent((Element) content.clone());
        message.addContent(body);
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  public void setFileAttachment(Object fileAttachment) {
    this.dataHandler = fileAttachment;
  }

  public Object getFileAttachment() {
    return dataHandler;
  }

  /**
   * Adds a pull-type sender block to a message that has none, so later calls to getSenderInfo
   * return it.
   */
  public String toXmlString() {
    SenderInfo si = getSenderInfo();
    if (si == null) {
      si = createSenderInfo();
      // if no sender info then assume this a a pull expose
      si.setPullExpose();
      setSenderInfo(si);
    }
    return XmlUtil.getXmlString(message, true);
  }

}
