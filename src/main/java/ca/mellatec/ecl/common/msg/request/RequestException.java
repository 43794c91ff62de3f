/*
 * Checked exception whose getMessage returns the string given to its constructor.
 */
package ca.mellatec.ecl.common.msg.request;

public class RequestException extends Exception
{
    String error;

    public RequestException(String err)
    {
        error = err;	
    }
	
    public String getMessage()
    {
        return error;
    }
}
