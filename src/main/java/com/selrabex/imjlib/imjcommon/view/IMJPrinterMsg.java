/*
 * Static relay that turns text into toasts by broadcasting it. init stores a context, builds an
 * action name from the tag and registers the shared receiver for it; sendMsg broadcasts the text
 * under that action, and the receiver shows it prefixed with "MMM:". All state is static, so init
 * must precede sendMsg, and end unregisters from the same stored context.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.selrabex.imjlib.common.IMJToast;

public class IMJPrinterMsg
{
    private static Context m_cntxt = null;
    private static ImageView m_msgView = null;

    private static String m_Tag = "kmprinter";

    private static final String INTERNAL_ACTION_MSGHEAD = "action.message_ACTION.";
    public static String MESSAGE_ACTION = null;

    /**
     * The ImageView is stored but not read in this class, and the ScrollView is not stored.
     */
    public static void init(String strTag, Context cntxt, ImageView msgView, ScrollView msgScroll)
    {
        // A null context keeps the previously stored context and view, though the tag and action
        // are still updated.
        if (cntxt != null)
        {
            m_cntxt = cntxt;
            m_msgView = msgView;
        }

        if (!m_Tag.equals(strTag))
            m_Tag = strTag;

        // With the default tag the action is "action.message_ACTION.kmprinter".
        MESSAGE_ACTION = INTERNAL_ACTION_MSGHEAD + m_Tag;

        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_ACTION);
        if (m_cntxt != null)
            m_cntxt.registerReceiver(mRefreshBroadcastReceiver, filter);
    }

    public static void end()
    {
        if (m_cntxt != null)
            m_cntxt.unregisterReceiver(mRefreshBroadcastReceiver);
    }

    public static void sendMsg(String msg)
    {
        // Without a successful init nothing is sent.
        if (null != m_cntxt)
        {
            // The text travels in the "msg" extra, which onReceive reads back.
            Intent intent = new Intent(MESSAGE_ACTION).putExtra("msg", msg);
            m_cntxt.sendBroadcast(intent);
        }
    }

    private static BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(MESSAGE_ACTION))
            {
                String strMsg = intent.getStringExtra("msg");
                IMJToast.show("MMM:"+strMsg);
            }
        }
    };
}
