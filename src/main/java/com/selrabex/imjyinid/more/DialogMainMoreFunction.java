/*
 * Shows a "more" menu as an icon dialog and turns the tapped item's id into an action, in most
 * cases starting an activity with the owning activity as context, otherwise running a label print,
 * a network test, a long-text print, a layout log or a description change on selected models. Show
 * stores the owner in m_owner, which every helper then uses as its context, so the helpers only
 * work after Show has run. The icon list is built on the first Show and reused after that, and it
 * holds only the font item unless IMJConfig.bNEWVERSION is set.
 */
package com.selrabex.imjyinid.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrabex.imjlib.common.CJsEval;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintapi.IMJAPI;
import com.selrabex.imjmisc.MiscPrintBitmapActivity;
import com.selrabex.imjmisc.html.PrintJScriptActivity;
import com.selrabex.imjmisc.imjapi_jiansu.IMJApp_JiansuActivity;
import com.selrabex.imjmisc.mugan.MuganMngActivity;
import com.selrabex.imjmisc.plugin_hunan.Plugin_Hunan_StartActivity;
import com.selrabex.imjmisc.userdb.asqlitemanager.aSQLiteManager;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.bean.FirstModelSet;
import com.selrabex.imjyinid.cloud.IMJCloudFileActivity;
import com.selrabex.imjyinid.dialog.DialogNewModel;
import com.selrabex.imjyinid.dialog.DialogSelectWithIcon;
import com.selrabex.imjyinid.dialog.DialogSelectWithIcon.IconItem;
import com.selrabex.imjyinid.font.FontManagerActivity;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.IMJPersonPrintHisActivity;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgMainActivity;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgUseActivity;
import com.selrabex.imjyinid.u_pkgproject.IMJQuickPrintActivity;
import com.selrabex.imjyinid.u_rfid.RfidMainActivity;
import com.selrabex.imjyinid.usrinstance.UserInstanceActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogMainMoreFunction {

    /**
     * Replaced on every Show call; the intents and the print job use it as their context.
     */
    Activity m_owner;

    /**
     * Built lazily and kept for the life of this instance, so the font label is resolved from the
     * owner passed to the first Show, not from later owners.
     */
    private List<IconItem> icons;

    public void Show(Activity owner, final FirstModelSet modelset) {
        m_owner = owner;
        if (icons == null) {
            icons = new ArrayList<IconItem>();
            icons.add(new IconItem(1, owner.getString(R.string.fontDown), R.drawable.n_more_font));
            // With the flag off, the menu holds only the font manager item (id 1).
            if (IMJConfig.bNEWVERSION) {
                icons.add(new IconItem(60, "数据库导入", R.drawable.n_more_app));
                icons.add(new IconItem(5, "电子标签", R.drawable.n_more_rfid));
                icons.add(new IconItem(6, "打印历史", R.drawable.his));
                icons.add(new IconItem(7, "模板实例", R.drawable.n_more_app));
                icons.add(new IconItem(11, "对接包管理", R.drawable.n_more_app));
                icons.add(new IconItem(12, "对接包使用", R.drawable.n_more_app));
                icons.add(new IconItem(43, "同步图片对接", R.drawable.n_more_app));
                icons.add(new IconItem(13, "同步原语对接", R.drawable.n_more_app));
                icons.add(new IconItem(42, "JS网页对接", R.drawable.n_more_app));
                icons.add(new IconItem(41, "异步对接", R.drawable.n_more_app));
                icons.add(new IconItem(14, "插件对接", R.drawable.n_more_app));
                icons.add(new IconItem(15, "快捷打印", R.drawable.n_loveblack));
                icons.add(new IconItem(31, "长文本", R.drawable.m_toolon));
                icons.add(new IconItem(2, "江苏管线", R.drawable.n_more_app));
                icons.add(new IconItem(3, "木杆管理", R.drawable.n_more_app));
                icons.add(new IconItem(8, "设置", R.drawable.n_more_config));
                // Id 99 has an empty label; tapping it runs showLayout, which logs view positions.
                icons.add(new IconItem(99, "", R.drawable.n_more_more));
            }
        }
        // The listener gets the id of the tapped IconItem, so each case label must match an id
        // given to an IconItem above for that case to be reached from the menu.
        DialogSelectWithIcon g = new DialogSelectWithIcon(owner, "更多", icons).setClickListener(new DialogSelectWithIcon.ClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 1:
                        goFontManager();
                        break;
                    case 2:
                        goJiangsu();
                        break;
                    case 3:
                        doMuGan();
                        break;
                    case 4:
                        goNewLabel();
                        break;
                    case 5: {
                        goRFID();
                    }
                    break;
                    case 6: {
                        goPrintHistory();
                    }
                    break;
                    case 7:
                        goUseInstance();
                        break;
                    case 8: {
                        IMJToast.show("待完成");
                    }
                    break;
                    case 11:
                        goPackageProject();
                        break;
                    case 12:
                        goUseAssetProject();
                        break;
                    case 13:
                        goUseIMJAPI();
                        break;
                    case 14:
                        goPluginProject();
                        break;
                    case 15:
                        // goQuickPrint is static and takes the activity explicitly; passing
                        // m_owner keeps it on the same context as the other actions.
                        goQuickPrint(m_owner);
                        break;
                    case 21: {
                        // Ids 21 and 22 mark or clear the description of every model whose
                        // selected flag is set, using the modelset captured from this Show call;
                        // models without the flag are left alone.
                        for (BeanModel model : modelset.getList()) {
                            if (model.selected)
                                model.updateDescription("1");
                        }
                    }
                    break;
                    case 22: {
                        for (BeanModel model : modelset.getList()) {
                            if (model.selected)
                                model.updateDescription("");
                        }
                    }
                    break;
                    case 31: {
                        String wz = "测试打印长文本：AB-j哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈g哈,{据了解}靠靠靠艰苦";
                        // Sends the sample text with a 12 mm label height, 20 characters per page
                        // and 9 mm text, so the text is split into 20-character bitmap pages.
                        LongTextPrintActivity.print(12, 20, 9, wz);
                    }
                    break;
                    case 41:
                        goIMJAPIPrint(m_owner);
                        break;
                    case 42:
                        goJScriptPrint();
                        break;
                    case 43:
                        goBitmapPrint();
                        break;
                    case 51: {
                        testNet();
                    }
                    break;
                    case 60: {
                        // Opens the SQLite manager screen used for the database import item.
                        Intent intent = new Intent(m_owner, aSQLiteManager.class);
                        m_owner.startActivity(intent);
                    }
                    break;
                    case 99: {
                        showLayout();
                    }
                    break;
                }
            }
        });
        g.show();
    }

    /**
     * Builds and sends a single 38 x 25 label rotated by 90, with centred text and a 1D barcode;
     * the job must be started before any draw call and finished before it is committed.
     */
    private void goUseIMJAPI() {
        double width = 38;
        double height = 25;
        IMJAPI labl = new IMJAPI(m_owner);
        double lFormatWidth = width;
        double lFormatHeight = height;
        int lLabelRotate = 90;
        double xScale = 2.0;
        double yScale = 1.5;

        labl.isPrinterOpened();
        labl.startJob(lFormatWidth, lFormatHeight, lLabelRotate);
        labl.setItemHorizontalAlignment(1);
        String text = "Green Jade bracelet\n$5340.00";
        labl.drawText(text, yScale, xScale, 35.0, 8.25, 3.25, 0);
        // The vertical argument works out as 25 - 10.5 = 14.5.
        labl.draw1DBarcode("897878900977", 60, 6.5, 25 - 10.5, 25.0, 9.0, 3.0);
        labl.finishJob();
        labl.commitJob();
    }

    /**
     * Posts form fields json, type and op to a fixed URL and shows the raw response string as a
     * toast when the asynchronous callback fires.
     */
    private void testNet() {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("json", "1");
        args.put("type", "A06");
        args.put("op", "LS");
        AsyncHttpUtil.requestByPost(m_owner, "http://203.0.113.10/api/page", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                IMJToast.show(respond);
            }
        });
    }

    private void goPackageProject() {
        Intent intent = new Intent();
        intent.setClass(m_owner, IMJPkgMainActivity.class);
        m_owner.startActivity(intent);
    }

    private void goUseAssetProject() {
        Intent intent = new Intent();
        intent.setClass(m_owner, IMJPkgUseActivity.class);
        m_owner.startActivity(intent);
    }

    private void goPluginProject() {
        Intent intent = new Intent();
        intent.setClass(m_owner, Plugin_Hunan_StartActivity.class);
        m_owner.startActivity(intent);
    }

    /**
     * Static so it can be called without a dialog instance; it uses the activity it is given, not
     * the m_owner field.
     */
    public static void goQuickPrint(Activity m_owner) {
        Intent intent = new Intent();
        intent.setClass(m_owner, IMJQuickPrintActivity.class);
        m_owner.startActivity(intent);
    }

    /**
     * Logs the top offset (relative to the parent) and height of three views in the owner's
     * layout, then shows or hides the log view according to the debug flag. The owner must contain
     * all four ids, because a missing view leaves v null and the next call throws; before the
     * first layout pass the logged values are 0.
     */
    private void showLayout() {
        int top = 0, height = 0;
        ViewGroup v = null;
        String txt = "";

        int[] location = new int[2];

        Clog.v("屏幕:" + UnitConvert.mScreenHeight);
        v = (ViewGroup) m_owner.findViewById(R.id.ll_banner);
        top = v.getTop();
        height = v.getHeight();
        txt = top + "," + height;
        v.getLocationOnScreen(location);
        Clog.v("广告:" + txt);

        // The result is cast to LinearLayout, so a view of another type under this id throws
        // ClassCastException.
        v = (LinearLayout) m_owner.findViewById(R.id.ll_labellist);
        top = v.getTop();
        height = v.getHeight();
        txt = top + "," + height;
        Clog.v("标签:" + txt);

        v = (LinearLayout) m_owner.findViewById(R.id.ll_more);
        top = v.getTop();
        height = v.getHeight();
        txt = top + "," + height;
        Clog.v("更多：" + txt);

        // Changes the owner's UI state, not just the log output.
        m_owner.findViewById(R.id.ll_log).setVisibility(IMJConfig.bDEBUG ? View.VISIBLE : View.GONE);
    }

    private void goFontManager() {
        Intent intent = new Intent(m_owner, FontManagerActivity.class);
        m_owner.startActivity(intent);
    }

    private void goPrintHistory() {
        Intent intent = new Intent();
        intent.setClass(m_owner, IMJPersonPrintHisActivity.class);
        m_owner.startActivity(intent);
    }

    private void goCloud() {
        Intent intent = new Intent(m_owner, IMJCloudFileActivity.class);
        m_owner.startActivity(intent);
    }

    private void goNewLabel() {
        // create() is called before show() so the dialog is built before it appears.
        Dialog nm = new DialogNewModel(m_owner);
        nm.create();
        nm.show();
    }

    private void goRFID() {
        Intent intent = new Intent();
        intent.setClass(m_owner, RfidMainActivity.class);
        m_owner.startActivity(intent);
    }

    private void goUseInstance() {
        Intent intent = new Intent();
        intent.setClass(m_owner, UserInstanceActivity.class);
        m_owner.startActivity(intent);
    }

    /**
     * Replaces # in the bracketed part of a formula with A, evaluates it with A = 1001 and puts
     * the integer result back after the prefix. For "TEXT(2*#+13)" the split on "(" gives "TEXT"
     * and "2*#+13)", p1 becomes "(2*A+13)", which evaluates to 2015, and the prompt shows
     * "TEXT2015". A formula without "(" would fail at sl[1].
     */
    private void testEval() {
        String p = "TEXT(2*#+13)";
        String[] sl = p.split("[(]");
        String p1 = "(" + sl[1];
        p1 = p1.replaceAll("#", "A");
        // The cast assumes the evaluator returns a Double; another result type throws
        // ClassCastException.
        double ret = (double) CJsEval.jsEval(p1, new String[]{"A"}, new Object[]{1001});
        p = sl[0] + (int) ret;
        DialogPrompt.Prompt("计算结果=" + p);

    }

    private void doMuGan() {
        Intent intent = new Intent();
        intent.setClass(m_owner, MuganMngActivity.class);
        m_owner.startActivity(intent);
    }

    private void goJiangsu() {
        Intent intent = new Intent(m_owner, IMJApp_JiansuActivity.class);
        m_owner.startActivity(intent);
    }

    private void goIMJAPIPrint(Activity mOwner) {
        // Starts the test activity with the m_owner field as context.
        Intent intent = new Intent(m_owner, MoreIMJAPITestActivity.class);
        m_owner.startActivity(intent);
    }

    private void goJScriptPrint() {
        Intent intent = new Intent(m_owner, PrintJScriptActivity.class);
        m_owner.startActivity(intent);
    }

    private void goBitmapPrint() {
        Intent intent = new Intent(m_owner, MiscPrintBitmapActivity.class);
        m_owner.startActivity(intent);
    }
}
