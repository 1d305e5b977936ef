/*
 * Receives requestByPost results; onFailure defaults to an "Http Failure" toast.
 */
package com.selrabex.imjyinid.net;

import com.selrabex.imjlib.common.IMJToast;

public interface IMJAsyncHttpResponseHandler {
    void onSuccess(String result);
    default void onFailure(){
        IMJToast.show("Http Failure");
    }
}
