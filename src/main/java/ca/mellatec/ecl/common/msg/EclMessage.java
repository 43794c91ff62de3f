/*
 * Defines an ECL protocol message as a set of header text fields (type, communication id,
 * protocol, version, receiver, error, status and sender details), an optional XML payload and an
 * attachment object that travels beside the XML. The constants give the protocol name, its version
 * and the values used in the type field. Messages are created through EclMessageFactory, filled in
 * through the setters and serialized with toXmlString.
 */
package ca.mellatec.ecl.common.msg;

import org.jdom.Element;

public interface EclMessage {
  public static final String PROTOCOL = "ECL";
  public static final String VERSION = "0.1";
  public static final String ERROR  = "error";
  public static final String GATHER = "gather";
  public static final String SEARCH = "search";
  public static final String ALERT = "alert";
  public static final String EXPOSE = "expose";
  public static final String SUBMIT = "submit";
  public static final String STORE = "store";
  public static final String REQUEST = "request";
  public static final String DELIVER = "deliver";
  public static final String CANCEL = "cancel";
  public static final String ACKNOWLEDGE = "acknowledge";
  public static final String PROCESSING = "processing";

  String getMessageType();

  void setMessageType(String messageType);
  /**
   * ECL communication id
   */
  String getCommunicationId();

  void setCommunicationId(String id) ;
  /**
   * ECL Protocol e.g. ECL
   */
  String getProtocol();

  void setProtocol(String protocol);
  /**
   * ECL protocol version e.g. 0.1
   */
  String getVersion();

  void setVersion(String version) ;
  /**
   * @return Sender Info
   */
  SenderInfo getSenderInfo();

  void setSenderInfo(SenderInfo info) ;

  /**
   * Returns a new sender block that is not yet part of the message; pass it to setSenderInfo to
   * attach it.
   */
  SenderInfo createSenderInfo() ;
  /**
   * Service URN
   */
  String getReceiverServiceUrn();

  void setReceiverServiceUrn(String serviceUrn) ;
  /**
   * Contains Application specific response error message
   */
  String getErrorMessage() ;

  void setErrorMessage(String errorMessage) ;
  /**
   * General status code for communication
   */
  String getMessageStatus();

  void setMessageStatus(String status);
  /**
   * Message Payload
   */
  Element getPayload();
  /**
   * Message payload
   */
  void setPayload(Element payload) ;
  /**
   * XML String for communication
   */
  String toXmlString() ;

  /**
   * The attachment is kept outside the XML tree, so toXmlString never includes it.
   */
  void setFileAttachment(Object o);

  Object getFileAttachment();


}
