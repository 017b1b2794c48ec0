package com.valneno.content;

/**
 * Always built with the fixed code 8002; the Throwable constructor leaves httpErrorCode at 0.
 */
public class TemporaryContentException
    extends ContentException {

    int httpErrorCode;

    public TemporaryContentException(String msg, int code) {
        super(msg,8002);
        httpErrorCode = code;
    }
    
    public TemporaryContentException(String msg, Throwable th){
        super(msg,8002,th);
    }
    
    /**
     * Returns the HTTP error code which triggered this exception.
     * @return int - If the exception was not triggered by an HTTP request, then this value 
     * should be ignored.
     */
    public int getHttpErrorCode(){
        return httpErrorCode;
    }
}
