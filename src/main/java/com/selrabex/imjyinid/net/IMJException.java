/*
 * Exception carrying an integer error code, which stays -1 unless the two-argument constructor or
 * setErrorCode supplies one.
 */
package com.selrabex.imjyinid.net;

public class IMJException extends Exception {
    private int errCode = -1;
    public IMJException(String reason, int errorCode) {
        super(reason);
        this.errCode = errorCode;
    }
    public IMJException(String reason) {
        super(reason);
    }

    public IMJException(Exception e) {
        super(e);

    }
    public int getErrorCode(){
        return errCode;
    }

    public void setErrorCode(int code){
        errCode = code;
    }

}
