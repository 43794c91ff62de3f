/*
 * Carries an OAI-PMH error code as the exception message, so getMessage returns the code itself,
 * such as badVerb for BAD_VERB.
 */
package ca.mellatec.ecl.common.msg.gather;

/**
 * OAI/PMH Exception
 */
public class GatherException extends Exception {
  /**
   * various OAI/PMH errors
   */
  public static String BAD_ARGUMENT = "badArgument";
  public static String BAD_RESUMPTION_TOKEN = "badResumptionToken";
  public static String BAD_VERB = "badVerb";
  public static String CANNOT_DISSEMINATE_FORMAT = "cannotDisseminateFormat";
  public static String ID_DOES_NOT_EXIST = "idDoesNotExist";
  public static String NO_RECORD_MATCH = "noRecordsMatch";
  public static String NO_METADATA_FORMATS = "noMetadataFormats";
  public static String NO_SET_HIERACHY = "noSetHierarchy";

  /**
   * The error code passed to the constructor; no other message text is stored.
   */
  String error;

  public GatherException(String errorCode) {
    error = errorCode;
  }

  public String getMessage() {
    return error;
  }
}
