package ca.mellatec.ecl.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * Convenience class for helper static functions
 */
public class JUtil {

  /**
   * The pattern Z writes a numeric offset such as -0500.
   */
  public final static SimpleDateFormat DATE_FORMAT =
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

  /**Initialized to a calendar give the local system current date */
  public static Calendar CURRENT_DATE_CALENDAR;

  static {
    TimeZone t = TimeZone.getDefault();
    // Captured once at class load, so it does not advance with time.
    CURRENT_DATE_CALENDAR = Calendar.getInstance(t);
    DATE_FORMAT.setTimeZone(t);
  }

  /**
   * 
   * Parse the int from the string
   */
  public static int parseInt(String numStr, int defaultInt){
    // Null, blank, non-numeric and out-of-range input all give the default.
    if(numStr == null){
      return defaultInt;
    }

    try{
      return Integer.parseInt(numStr);

    }catch(Exception e){
      return defaultInt;
    }
  }

  public static String getCurrentDate()
  {
    return DATE_FORMAT.format(new Date());
  }

  public static String getDateString(Date date)
  {
    return DATE_FORMAT.format(date);
  }

  public static Date parseDate(String dateString)
          throws ParseException {
    // Check for one of our supported formats
    if (dateString.endsWith("Z")) // ISO
    {
      // The trailing 'Z' is matched as literal text and means UTC.
      SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      return utc.parse(dateString);
    }
    // Exactly ten characters is taken as a date alone, at midnight.
    if(dateString.length() == "yyyy-MM-dd".length())
    {
      return new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
    }

    // All other input must carry a numeric offset like the one DATE_FORMAT writes.
    return DATE_FORMAT.parse(dateString);
  }


}
