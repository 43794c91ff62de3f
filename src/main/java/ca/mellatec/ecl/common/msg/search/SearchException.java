/*
 * Checked search failure whose getMessage returns the string given to the constructor.
 */
package ca.mellatec.ecl.common.msg.search;

public class SearchException extends Exception{
    
    String error;
    
    public SearchException(String err){
        error = err;
    }
    public String getMessage(){
        return error;
    }  
    
}// end class
