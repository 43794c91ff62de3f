/*
 * Checked parse failure whose getMessage returns the string given to the constructor.
 */
package ca.mellatec.ecl.common.msg.search;

public class XQueryParseException extends Exception{

    String error;
    
    public XQueryParseException(String err){
        error = err;
    }
    public String getMessage(){
        return error;
    }  
} // end class
