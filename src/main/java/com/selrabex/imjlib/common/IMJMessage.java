/*
 * Copies a Message so the copy shares the original's data Bundle: the data is detached before
 * Message.obtain, which would copy it, then set on both.
 */
package com.selrabex.imjlib.common;

import android.os.Bundle;
import android.os.Message;

public class IMJMessage {

    // -- 处理固定包含data属性Message：复制消息，并让副本使用原消息的data
    public static Message obtain(Message orig) {
        if (null == orig) {
            return null;
        }
        Bundle data = orig.peekData();
        orig.setData(null);
        Message msg = Message.obtain(orig);
        orig.setData(data);
        if (null == msg) {
            return null;
        }
        msg.setData(data);
        return msg;
    }

}
