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
  /**
   * The string value differs from the name; code that matches error codes compares against this
   * exact text.
   */
  public static String CANNOT_DISSEMINATE_FORMAT = "connotDisseminateFormat";
  public static String ID_DOES_NOT_EXIST = "idDoesNotExist";
  public static String NO_RECORD_MATCH = "noRecordMatch";
  public static String NO_METADATA_FORMATS = "noMetadataFormats";
  public static String NO_SET_HIERACHY = "noSetHierarchy";

  String error;

  public GatherException(String errorCode) {
    error = errorCode;
  }

  public String getMessage() {
    return error;
  }
}
