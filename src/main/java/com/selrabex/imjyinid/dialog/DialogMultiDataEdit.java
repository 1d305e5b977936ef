/*
 * Edits a list of named form values in an HTML form shown inside a WebView. JSForm.buildHtml turns
 * the arguments into the page, and JSForm.buildInjection is run in it each time a page finishes
 * loading. The page reports back through the JSInterface object: a submit passes a
 * "name=value;..." string that is written into the arguments, which are then handed to the
 * OnMultiEditDialogReturn callback. The dialog also shows page alerts as native dialogs and starts
 * file choosers for the page, keeping their pending callbacks in static fields.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.dialog.OnMultiEditDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

import java.util.List;

public class DialogMultiDataEdit extends Dialog {

    Activity context;
    /**
     * The args list is kept by reference, so submitted values land in the caller's own JSARGS
     * objects.
     */
    public DialogMultiDataEdit(Activity context, List<JSForm.JSARGS> args, OnMultiEditDialogReturn ondialogreturn) {
        super(context, R.style.RoundCornerDialog);
        this.context = context;
        margs = args;
        this.mDialogReturn = ondialogreturn;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rfid_data_edit);
        mWeb = (WebView) findViewById(R.id.ed_webView);

        Window dialogWindow = this.getWindow();
        if(dialogWindow!=null){
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);

            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // On a 1080 by 1920 display the dialog is 972 by 960, cast down to whole pixels.
            lp.width = (int) (size.x * 0.90); // 宽度设置为屏幕的0.9
            lp.height = (int) (size.y * 0.5); // 高度设置为屏幕的0.5
            dialogWindow.setAttributes(lp);
        }

        IMJView.setOnclicker(this, R.id.btncancel, onClicker);
        IMJView.setOnclicker(this, R.id.btnok, onClicker);
        IMJView.setOnclicker(this, R.id.btnreset, onClicker);
        setCancelable(true);
        // The back key closes the dialog, but a touch outside does not, so a stray tap cannot lose
        // entered values.
        setCanceledOnTouchOutside(false);
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开javaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        // Registered before the page loads, because an added object only reaches script from the
        // next page load on.
        mWeb.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");//设置js交互接口
        // A null base URL loads the generated form as plain data.
        mWeb.loadDataWithBaseURL(null, JSForm.buildHtml(margs), "text/html", "UTF-8", null);
        mWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert has only an OK button and cannot be cancelled, so result.confirm
                // always runs and the page's script resumes; returning true stops the WebView's
                // own alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, (dialog,which) -> result.confirm());
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
            // These openFileChooser overloads store the callback in mUploadMessage and open an
            // image picker tagged FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            @Override
            public boolean onShowFileChooser(WebView mWebView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
                // An earlier request still waiting is completed with null before its callback is
                // replaced.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    context.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the intent, the callback is cleared and false tells
                    // the WebView that no chooser opened.
                    uploadMessage = null;
                    Toast.makeText(context, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;

            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

        });

        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView instead of opening another app.
                view.loadUrl(url);
                return true;
            }

            //页面加载完成后注入js交互方法
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // Runs after each page load, so the injected script is present again after any
                // navigation.
                view.loadUrl("javascript:"+JSForm.buildInjection());//js的注入
            }
        });

    }
    class JavaScriptInterface {
        @JavascriptInterface
        public void processFormSubmit(String html) {
            Clog.v("html-->"+html);
            // Example: "name=Bob;qty=" sets name to "Bob" and qty to an empty string, as the -1
            // limit keeps the empty part; names not in margs are ignored, and a name matching
            // several args updates them all.
            String []ss=html.split(";");
            for(int i=0;i<ss.length;i++) {
                String[] ss1 = ss[i].split("=", -1);
                for (int j = 0; j < margs.size(); j++) {
                    JSForm.JSARGS jimgs = margs.get(j);
                    if (jimgs.name.equals(ss1[0])) jimgs.value = ss1[1];
                }
            }
            // The page calls in on the WebView's own thread, so the callback, which updates the
            // caller's views, runs on the UI thread. The dialog stays open when it returns false.
            context.runOnUiThread(() -> { if(mDialogReturn.onPositiveReturn(margs))dismiss(); });
        }
        @JavascriptInterface
        public void processFormCancel() {
            // Closes without calling the callback, so margs keep their earlier values.
            dismiss();
        }
    }
    private WebView mWeb;
    List<JSForm.JSARGS> margs;
    private OnMultiEditDialogReturn mDialogReturn;
    View.OnClickListener onClicker=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.btncancel:
                dismiss();
                break;
            case R.id.btnreset:
                mWeb.post(()->{
                    // evaluateJavascript exists from KitKat on, so older systems run callJS
                    // through a javascript: URL; both paths are posted to the WebView's thread.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        //调用请求
                        mWeb.loadUrl("javascript:callJS()");
                    } else {
                        //调用请求
                        mWeb.evaluateJavascript("javascript:callJS()", value->{});
                    }
                });
                break;
            case R.id.btnok:
                // Submits the page's form: its injected onsubmit hands the values to
                // processFormSubmit, which calls back and dismisses.
                mWeb.evaluateJavascript("document.getElementsByTagName('form')[0].onsubmit()", null);
                break;
            }
        }
    };


    /**
     * FILECHOOSER_RESULTCODE tags the image pickers, and REQUEST_SELECT_FILE tags the
     * onShowFileChooser intent.
     */
    public final static int FILECHOOSER_RESULTCODE = 2;
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Static, so one pending callback is shared by every instance and outlives the dialog that set
     * it.
     */
    public static ValueCallback<Uri[]> uploadMessage;
    public static ValueCallback<Uri> mUploadMessage;
}
