/*
 * Logs every broadcast action it receives. For Bluetooth adapter connection-state changes it also
 * logs a label for the new state, and it keeps no state and starts no further work.
 */
package com.selrabex.imjlib.imjwifi.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is logged under the class's simple name before any filtering, so unrelated
        // broadcasts still leave a log line.
        Log.i(this.getClass().getSimpleName(), action);

        //通过intent.getAction()的返回结果为BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED的时候判断系统API处于哪个连接状态
        if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // The extra is read as a boxed object and unboxed to int. A state outside the four
            // cases below matches no branch and logs nothing more.
            int state = (int) intent.getExtras().get(BluetoothAdapter.EXTRA_CONNECTION_STATE);
            switch (state) {
                //已断开
                case BluetoothAdapter.STATE_DISCONNECTED:
                    Log.i(this.getClass().getSimpleName(), "已断开");
                    break;
                //断开中
                case BluetoothAdapter.STATE_DISCONNECTING:
                    Log.i(this.getClass().getSimpleName(), "断开中");

                    break;
                //已连接
                case BluetoothAdapter.STATE_CONNECTED:
                    Log.i(this.getClass().getSimpleName(), "已连接");

                    break;
                //连接中
                case BluetoothAdapter.STATE_CONNECTING:
                    Log.i(this.getClass().getSimpleName(), "连接中");

                    break;
            }
        }
    }
}
