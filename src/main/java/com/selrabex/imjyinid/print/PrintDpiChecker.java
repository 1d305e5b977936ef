/*
 * Checks, before printing, whether the current global label's dot density matches the connected
 * printer's, and either prints at once or asks the user how to reconcile them. checkAndPrint reads
 * the printer from the print helper and the label from IMJEditorGlobal, using 203 for any unset
 * value, and calls the PrintCallback directly on a match. On a mismatch a dialog offers four
 * choices: close without printing, print the label as is, print a rescaled clone, or change the
 * global label's DPI and save it on a worker thread. After the permanent change, printing waits
 * for a successful save; a failed save restores the earlier DPI, scale, global print DPI and save
 * flag.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.event.EventModelEdited;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;

import org.greenrobot.eventbus.EventBus;

/**
 * 打印机DPI检测与处理器
 * 在打印前检测打印机和标签数据点数是否匹配，不匹配时询问用户调整方式
 */
public class PrintDpiChecker {
    
    // 打印机或标签未设置DPI时使用的默认值
    private static final int DEFAULT_DPI = 203;
    
    /**
     * Receives the label to send to the printer; the checker does not print by itself, it only
     * decides which label object to hand over and when.
     */
    public interface PrintCallback {
        void onPrint(LabelModel labelToPrint);
    }
    
    /**
     * 检查打印机和标签数据点数是否匹配，不匹配则询问用户
     * @param activity 上下文Activity
     * @param callback 处理回调（用户选择后执行打印）
     */
    public static void checkAndPrint(Activity activity, PrintCallback callback) {
        try {
            // 获取打印机
            PrinterDevice printer = IMJEditorPrintHelper.getPrintProc().getPrinter();
            if (printer == null) {
                IMJToast.show("未连接打印机");
                return;
            }
            
            // A non-positive printer DPI counts as unset; for example a printer reporting 0 with a
            // label at 300 compares 203 with 300 and opens the dialog.
            int printerDpi = printer.getDpi();
            if (printerDpi <= 0) {
                printerDpi = DEFAULT_DPI;
                Clog.v("打印机DPI未设置，使用默认值: " + printerDpi);
            }
            
            // 获取标签数据点数
            LabelModel label = IMJEditorGlobal.getLabel();
            if (label == null) {
                IMJToast.show("标签为空");
                return;
            }
            
            // The label gets the same fallback, so a label with PageDpi 0 on a 203-dpi printer
            // counts as a match and prints without asking.
            int labelDpi = label.PageDpi > 0 ? label.PageDpi : DEFAULT_DPI;
            
            // 检查是否匹配
            if (labelDpi == printerDpi) {
                // 点数一致，直接打印
                Clog.v("DPI一致 (" + labelDpi + ")，直接打印");
                callback.onPrint(label);
                return;
            }
            
            // 点数不一致，询问用户
            Clog.v("DPI不一致: 标签=" + labelDpi + ", 打印机=" + printerDpi);
            // The dialog returns at once and printing, if any, happens later from a button click,
            // so callers cannot assume onPrint has run when checkAndPrint returns.
            showDpiMismatchDialog(activity, printerDpi, labelDpi, callback);
            
        } catch (Exception e) {
            // Any exception in the check, including one from the printer lookup, falls through to
            // printing the current global label unchanged.
            Clog.e("检查打印机和标签点数失败: " + e.getMessage());
            e.printStackTrace();
            // 出错时直接打印
            callback.onPrint(IMJEditorGlobal.getLabel());
        }
    }
    
    /**
     * 显示DPI不匹配的提示对话框
     */
    private static void showDpiMismatchDialog(final Activity activity, 
            final int printerDpi, final int labelDpi, final PrintCallback callback) {
        
        // The layout must hold all four button ids used below, since each findViewById result is
        // used without a null check.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_dpi_mismatch, null);
        dialog.setContentView(view);
        
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is 85% of the screen width in pixels, for example 918 on a 1080-pixel
            // display, and the content behind is dimmed by half.
            params.width = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            // Without FLAG_NOT_TOUCH_MODAL, touches outside the dialog stay with the dialog and
            // cancel it instead of reaching the windows behind it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        
        // 关闭按钮
        TextView btnClose = view.findViewById(R.id.btn_close);
        // Closing, like a touch outside, only dismisses; the callback is not called and nothing
        // prints.
        btnClose.setOnClickListener(v -> dialog.dismiss());
        
        // 不调整
        TextView btnNoAdjust = view.findViewById(R.id.btn_no_adjust);
        btnNoAdjust.setOnClickListener(v -> {
            Clog.v("用户选择不调整，按原标签DPI=" + labelDpi + "打印");
            // The global label is read again at click time, so whatever label is current when the
            // button is pressed is printed.
            callback.onPrint(IMJEditorGlobal.getLabel());
            dialog.dismiss();
        });
        
        // 仅本次调整
        TextView btnTempAdjust = view.findViewById(R.id.btn_temp_adjust);
        btnTempAdjust.setOnClickListener(v -> {
            Clog.v("用户选择仅本次调整，使用打印机DPI=" + printerDpi + "打印");
            // The temporary path leaves both the global label and UnitConvert's global print DPI
            // unchanged.
            doPrintWithTempDpi(printerDpi, callback);
            dialog.dismiss();
        });
        
        // 永久调整
        TextView btnPermanentAdjust = view.findViewById(R.id.btn_permanent_adjust);
        btnPermanentAdjust.setOnClickListener(v -> {
            Clog.v("用户选择永久调整，修改标签DPI从" + labelDpi + "到" + printerDpi);
            // The dialog closes right after the update starts; when the label can be saved,
            // printing comes later from the background save.
            updateLabelDpiAndSave(activity, printerDpi, callback);
            dialog.dismiss();
        });
        
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * 临时模式打印：创建临时标签副本，只用于本次打印，不保存
     */
    private static void doPrintWithTempDpi(int tempDpi, PrintCallback callback) {
        LabelModel originalLabel = IMJEditorGlobal.getLabel();
        if (originalLabel == null) {
            callback.onPrint(originalLabel);
            return;
        }
        
  
        // Prints a rescaled clone so the edited label keeps its own DPI and scale; for example, a
        // label at 300 on a 203-dpi printer yields a clone with PageDpi 203 and the scale
        // ScreenPrinterScale gives for 203.
        LabelModel tempLabel = LabelXml.cloneLabel(originalLabel);
        
        int originalDpi = originalLabel.PageDpi;
        
        tempLabel.PageDpi = tempDpi;
        
        // After this assignment the clone and the original refer to the same data table object.
        tempLabel.dataTable = originalLabel.dataTable;
        
        float scale = UnitConvert.ScreenPrinterScale((float)tempDpi);
        tempLabel.changeScale(scale);
   
        Clog.v("创建临时标签副本，DPI: " + originalDpi + " -> " + tempDpi + ", Scale: " + scale);
        
        callback.onPrint(tempLabel);
    }
    
    /**
     * 永久模式保存：将DPI修改保存到数据库并更新标签
     */
    private static void updateLabelDpiAndSave(Activity activity, int newDpi, PrintCallback callback) {
        LabelModel label = IMJEditorGlobal.getLabel();
        if (label == null) {
            IMJToast.show("标签为空");
            return;
        }
        
        // The old values, including needSave, which is forced to true below, are kept so the
        // main-thread rollback can undo every change made here.
        final int oldDpi = label.PageDpi;
        final float oldPrintDpi = UnitConvert.m_curPrintDPI;
        final float oldScale = label.scale;
        final boolean oldNeedSave = label.needSave;
        
        // 更新标签DPI
        UnitConvert.setCurPrintDPI(newDpi);
        label.PageDpi = newDpi;
        label.needSave = true;
        
        // 重新计算缩放比例
        float scale = UnitConvert.ScreenPrinterScale((float)newDpi);
        label.changeScale(scale);
        
        Clog.v("更新标签DPI: " + oldDpi + " -> " + newDpi);
        
        // 保存到数据库和文件
        final String modelid = IMJEditorGlobal.g_modelId;
        final String modelname = label.LabelName;
        
        // A label with no model id, no name, or still carrying the fixed new-label name is not
        // saved; it keeps the new DPI in memory with needSave true and prints immediately.
        if (IMJString.isEmpty(modelid) || IMJString.isEmpty(modelname) || modelname.equals("新建标签")) {
            IMJToast.show("新标签未保存，仅本次使用新DPI");
            callback.onPrint(label);
            return;
        }
        
        // 使用子线程保存，避免阻塞UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored model record is read only for its zone; when there is none, the
                    // zone is the logged-in user's uid or the configured default.
                    BeanModel bMod = IMJModelLabelDBSqlite.getModelFileInfoById(modelid, null);
                    if (bMod == null) {
                        bMod = new BeanModel();
                        bMod.setZone(AppIMJEditor.getInst().isLogin() ? AppIMJEditor.getInst().getUid() : IMJConfig.zone);
                    }
                    
                    // A null path means the write failed and sends control to the rollback branch.
                    String fpath = IMJModelLabelDBExt.saveLabelModelToFile(label, bMod.getZone(), 
                            modelid, modelname, R.id.rdXLSD);
                    
                    if (fpath != null) {
                        Clog.v("标签DPI已保存: " + fpath);
                        // 更新同步标志
                        IMJModelLabelDBSqlite.DBSetModelInfoSyncFlag(modelid, 0);
                        ThreadSyncData.notifySync("标签");
                        EventBus.getDefault().postSticky(new EventModelEdited());
                        
                        // 在主线程执行打印
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // onPrint is posted to the main looper, so it runs on the UI
                                // thread like the other buttons; it receives the same global label
                                // just changed.
                                callback.onPrint(label);
                            }
                        });
                    } else {
                        // 保存失败，在主线程恢复原DPI、缩放、全局打印DPI和保存标志
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                label.PageDpi = oldDpi;
                                UnitConvert.setCurPrintDPI(oldPrintDpi);
                                label.changeScale(oldScale);
                                label.needSave = oldNeedSave;
                                IMJToast.show("保存标签失败，请重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception takes the same rollback as a null path, but the toast shows the
                    // exception message instead.
                    e.printStackTrace();
                    // 保存异常，在主线程恢复原DPI、缩放、全局打印DPI和保存标志
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            label.PageDpi = oldDpi;
                            UnitConvert.setCurPrintDPI(oldPrintDpi);
                            label.changeScale(oldScale);
                            label.needSave = oldNeedSave;
                            IMJToast.show("保存标签异常: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
