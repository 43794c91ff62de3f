package ca.mellatec.ecl.common.msg.submit;

/**
 *  Subclass of <code>Exception</code> for submit 
 *  request related exceptions
 * 
 *
 */
public class SubmitException extends java.lang.Exception{

    /**Error message */
    String error;
    
    /**
     * Constructor from an error message
     * 
     * @param err             the error message
     */
    public SubmitException(String err){
        // Kept in its own field because the message is not passed to the Exception superclass.
        error = err;
    }
    
    /**
     * Get the error message
     * 
     * @return                the error message
     */
    public String getMessage(){
        // Overridden so the stored text is returned instead of the superclass message.
        return error;
    }
}
