package ca.mellatec.ecl.common.msg;

/**
 * Creates EclMessages
 */
public class EclMessageFactory {

  /**
   * Creates a new, empty, ECL message with a
   * new communication id.
   */
  public static EclMessage createNewEclMessage(String messageType,
                                               String receiverEndpoint) {
    // The message gets a fresh communication id, the ECL protocol and version, and the receiver as
    // its header.
    return new EclMessageImpl(messageType, receiverEndpoint);
  }

  /**
   * Parses existing XML as is; no header fields are filled in or checked.
   */
  public static EclMessage createEclMessage(String xml) throws Exception {
    return new EclMessageImpl(xml);
  }

  public static EclMessage createErrorEclMessage(String error) {
    // A null receiver adds no receiver element, since setting null text never creates a child.
    EclMessage ecl = new EclMessageImpl(EclMessage.ERROR, null);
    ecl.setErrorMessage(error);
    return ecl;
  }
}
