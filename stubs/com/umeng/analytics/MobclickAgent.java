// Stand-in for the umeng analytics SDK (com.umeng.umsdk:common). The served jar is compiled for
// Android's dex only: its classes carry no stack map frames, so a JVM refuses to load them. An
// analytics service is not rebuilt: this records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
    public static void onResume(Context context)
    {
    }

    public static void onPause(Context context)
    {
    }
}
