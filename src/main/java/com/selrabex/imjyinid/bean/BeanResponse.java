/*
 * Holds a server response's numeric error code and message.
 */
package com.selrabex.imjyinid.bean;

/**
 * 服务器响应信息
 */

public class BeanResponse {
    public int error;
    public String msg;
}
