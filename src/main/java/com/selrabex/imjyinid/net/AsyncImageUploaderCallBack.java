package com.selrabex.imjyinid.net;

/**
 * Receives the server's first reply line, an exception message, or "cancelled".
 */
public interface AsyncImageUploaderCallBack {
    public void back(String str);
}
