/*
 * A button that starts a one-minute countdown when start() is called. It stays disabled while the
 * countdown runs, and its label shows the seconds left. When the timer finishes, the button gets
 * back its refresh-code text and is enabled again.
 */
package com.selrabex.imjyinid.personal.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selrabex.imjyinid.R;

import java.text.MessageFormat;

/**
 * 倒计时按钮
 */
public class TimingButton extends AppCompatButton {
    private String   psText;
    /**
     * A total of 60000 ms, ticking every 1000 ms.
     */
    private int      total    = 1000 * 60;
    private int      interval = 1000;

    public TimingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        psText = context. getString(R.string.RefreshCode);
        setBackgroundResource(R.drawable.n_login_getcode);
    }

    /**
     * 开始倒计时,60秒后可重发
     */
    public void start() {
        // Each call creates and starts a new timer.
        new TimeCount(total, interval).start();
    }

    /**
     * 内部类
     *
     */
    public class TimeCount extends CountDownTimer {
        /**
         * Kept so that onTick can turn the remaining milliseconds into whole ticks.
         */
        private long countDownInterval;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长和计时的时间间隔
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The button gets back the label loaded in the constructor.
            TimingButton.this.setText(psText);
            TimingButton.this.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // CountDownTimer's first tick comes right after start, which disables the button
            // almost at once.
            TimingButton.this.setEnabled(false);
            // Integer division. For example, 45300 ms left divided by 1000 shows 45.
            TimingButton.this.setText(MessageFormat.format(getContext().getString(R.string.RetryingSeconds), millisUntilFinished / countDownInterval));
        }
    }
}
