package com.selrabex.imjlib.dialog;

import android.util.Log;
import android.view.View;

/**
 * Ignores clicks that come within timeInterval ms (1000 by default) of the last accepted click.
 */
public
abstract class SingleClickListener
implements View.OnClickListener
{
    // 使用一个变量去记录上次点击的时间
    private long mLastClickTime;
    // 设置点击控件的时间间隔
    private long timeInterval = 1000L;
    public SingleClickListener(){
    }
    public SingleClickListener(long millis) {
        timeInterval = millis;
    }
    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // 判断当次点击事件发生的时间所上次点击事件发生的时间间隔是否大于我们定义的点击间隔
        if (nowTime - mLastClickTime > timeInterval) {
            // 单次点击逻辑 子类调用
            try {
                // Exceptions from the subclass are logged, and the click does not count toward
                // the interval.
                onSingleClick(v);
                // 记录本次点击时间点
                mLastClickTime = nowTime;
            } catch (Exception e) {
                Log.e("SingleClickListener", "onSingleClick failed", e);
            }
        } else {
            // 快速点击逻辑 如有需要子类调用
            onFastClick(v);
        }
    }

    // 单次点击事件
    protected abstract void onSingleClick(View v);
    // 快速点击事件
    protected abstract void onFastClick(View v);
}
