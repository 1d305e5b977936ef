/*
 * Bottom-anchored dialog that shows a web page loaded from a given URL, with a close icon that
 * dismisses it. The window is sized in onCreate, after the layout is set, from the hosting
 * activity's display size.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

public class RfidDlgReadme extends Dialog {
    Activity context;
    String m_url;
    String m_title;
    TextView tv_title;
    /**
     * Keeps the activity because its window manager supplies the display size in onCreate.
     */
    public RfidDlgReadme(Activity context, String title, String url) {
        super(context, R.style.RoundCornerDialog);
        this.context = context;
        m_url = url;
        m_title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_readme_activity);

        IMJView.setOnclicker(this, R.id.img_close, onClicker);

        Window window = this.getWindow(); //得到对话框，注意此地方调用getWindow()，而不是getContext().getWindow()
        if(window != null){
            window.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);//设置对话框位置

            Display display = context.getWindowManager().getDefaultDisplay();
            //从manager中获取长款，赋值给point
            Point point = new Point();
            display.getSize(point);
            //获取dialog的布局参数，params包含了窗口各类属性的参数，其中获取到了系统窗口的类型。
            WindowManager.LayoutParams params = window.getAttributes();
            //直接设置其宽度和高度
            params.width = (int) (point.x * 1.0);
            // Full screen width and 85% of the height: on a 1080x1920 display this gives 1080x1632
            // pixels, and the int cast drops any fraction.
            params.height = (int) (point.y * 0.85);
            //重新将params赋值给dialog的w布局参数
            window.setAttributes(params);
        }
        WebView webView = findViewById(R.id.webview);

        webView.loadUrl(m_url);

    }

    View.OnClickListener onClicker = view -> {
        if (view.getId() == R.id.img_close) {
            dismiss();
        }
    };

}
