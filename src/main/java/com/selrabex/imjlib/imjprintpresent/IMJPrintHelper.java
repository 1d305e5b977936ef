package com.selrabex.imjlib.imjprintpresent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjprintbuild.LabelBuildHelper;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 用户端打印引擎 提供接口： 1. 标签模板打印 2. Bitmap快速打印
 * 
 */
public class IMJPrintHelper {
	// 模型生成助手
	public LabelBuildHelper m_modelHelper;
	// 支持的打印机类型
	public SupportedPrinters imj_printers;
	// 默认包名
	final static String g_defaultPkgID = "p12345";
	// 打印的应用使用Activity
	private Activity mActivity;
	// 是否使用回调
	private IIMJPrintHelperCallback mCallback;

	/**
	 * Description:消息接收事件------ 用以退出循环
	 */
	private Handler.Callback imjprinthelperCallback = new Handler.Callback() {
		// LabelPrintXML binds it to the Looper of the thread that prints. Throwing ExitLoop here
		// unwinds that thread's Looper.loop(), and LabelPrintXML catches it.
		public boolean handleMessage(Message msg) {
			// 退出主循环
			if (msg.what == 1) {
				throw new ExitLoop();
			}
			return false;
		}
	};

	/**
	 * Description:IMJPrintHelper的构造函数，初始化数据
	 * 
	 * @param activity
	 *            Activity实例--可以为null
	 * @param pkgID
	 *            包名
	 * @param modelDirOrFile
	 *            模型文件路径
	 * @param callback
	 *            应用层回调对象
	 */
	public IMJPrintHelper(Activity activity, String pkgID, String modelDirOrFile, IIMJPrintHelperCallback callback) {
		mActivity = activity;
		mCallback = callback;
		// 构造模型助手
		m_modelHelper = new LabelBuildHelper(activity, pkgID, modelDirOrFile);
		// 构造打印机列表表示
		try {
			// Failures while building the printer list or loading fonts are only logged;
			// imj_printers then stays null.
			Context ctx;
			// Without an Activity, the application-wide context is used.
			if (activity != null)
				ctx = activity.getApplication().getApplicationContext();
			else
				ctx = IMJApplication.getContext();
			// 打印设备助手
			imj_printers = new SupportedPrinters(ctx);
			// 打印字体助手
			IMJPrintFonts.init(ctx, modelDirOrFile);
		} catch (Exception ex) {
			Clog.v("$初始化IMJPrintHelper错误：" + ex.getMessage());
		}
	}

	/**
	 * Description:缺省构造函数
	 */
	public IMJPrintHelper() {
		// Uses the default package ID and an empty model path.
		this(null, g_defaultPkgID, "", null);
	}

	/**
	 * Description:IMJPrintHelper的构造函数，初始化数据
	 * 
	 * @param activity
	 *            Activity实例
	 */
	public IMJPrintHelper(Activity activity) {
		this(activity, g_defaultPkgID, "", null);
	}

	/**
	 * Description:IMJPrintHelper的构造函数，初始化数据
	 * 
	 * @param activity
	 *            Activity实例
	 * @param pkgID
	 *            包名
	 */
	public IMJPrintHelper(Activity activity, String pkgID) {
		this(activity, pkgID, "", null);
	}

	/**
	 * Description:IMJPrintHelper的构造函数，初始化数据
	 * 
	 * @param activity
	 *            Activity实例
	 * @param pkgID
	 *            包名
	 * @param modelDirOrFile
	 *            模型文件路径
	 */
	public IMJPrintHelper(Activity activity, String pkgID, String modelDirOrFile) {
		this(activity, pkgID, modelDirOrFile, null);
	}

	/**
	 * Description:缺省打印API
	 * 
	 * @param xmldata
	 *            XML对象
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithoutPreview(String xmldata) {
		// Defaults are no model path, no auto-home and one copy.
		return LabelPrintWithoutPreview(xmldata, null, false, 1);
	}

	/**
	 * Description:缺省打印API
	 * 
	 * @param xmldata
	 *            XML对象
	 * @param numCopy
	 *            打印份数
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithoutPreview(String xmldata, int numCopy) {
		return LabelPrintWithoutPreview(xmldata, null, false, numCopy);
	}

	/**
	 * Description: 参数化打印API -- 非预览打印
	 * 
	 * @param xmldata
	 *            输入XML
	 * @param modelDirOrFile
	 *            模型目录文件
	 * @param bAutoHome
	 *            是否要使用自动回Home功能
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithoutPreview(String xmldata, String modelDirOrFile, boolean bAutoHome) {
		return LabelPrintWithoutPreview(xmldata, modelDirOrFile, bAutoHome, 1);
	}

	/**
	 * Description: 参数化打印API -- 非预览打印
	 * 
	 * @param xmldata
	 *            输入XML
	 * @param modelDirOrFile
	 *            模型目录文件
	 * @param bAutoHome
	 *            是否要使用自动回Home功能
	 * @param numCopy
	 *            打印份数
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithoutPreview(String xmldata, String modelDirOrFile, boolean bAutoHome, int numCopy) {
		return LabelPrintXML(xmldata, modelDirOrFile, false, bAutoHome, numCopy);
	}

	/**
	 * Description: 参数化打印API -- 预览打印
	 * 
	 * @param xmldata
	 *            输入XML
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithPreview(String xmldata) {
		return LabelPrintXML(xmldata, null, true, false, 1);
	}

	/**
	 * Description: 参数化打印API -- 预览打印
	 * 
	 * @param xmldata
	 *            输入XML
	 * @param modelDirOrFile
	 *            模型目录文件
	 * @param bAutoHome
	 *            是否要使用自动回Home功能
	 * @return IMJResult
	 */
	public IMJResult LabelPrintWithPreview(String xmldata, String modelDirOrFile, boolean bAutoHome) {
		return LabelPrintXML(xmldata, modelDirOrFile, true, bAutoHome, 1);
	}

	/**
	 * Description: 资源打印API
	 * 
	 * @param PrintType
	 *            打印类型
	 * @param list
	 *            打印内容，内含多个item的HashMap对象
	 * @return IMJResult
	 */
	public IMJResult PrintResources(String PrintType, List<HashMap<String, String>> list) {
		IMJResult ret = IMJResult.SUCCESS;
		// Stops at the first result other than SUCCESS and returns it. An empty list returns
		// SUCCESS.
		for (HashMap<String, String> item : list) {
			ret = PrintResources(PrintType, item);
			if (ret != IMJResult.SUCCESS) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Description: 资源打印API
	 * 
	 * @param PrintType
	 *            打印类型
	 * @param item
	 *            内含多个item的HashMap对象，QRCODE键的值作为二维码内容，缺少时为空
	 * @return IMJResult
	 */
	public IMJResult PrintResources(String PrintType, HashMap<String, String> item) {
		Object objVal;
		// A missing QRCODE key gives an empty Code element.
		objVal = item.get("QRCODE");
		String code = objVal == null ? "" : objVal.toString();

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		sb.append("<Data><Print>");
		// 打印类型
		sb.append("<PrintType>");
		// escapeXml passes null through, so a null PrintType is appended as the text null.
		sb.append(escapeXml(PrintType));
		sb.append("</PrintType>");
		// 二维码属性
		sb.append("<Code>");
		sb.append(escapeXml(code));
		sb.append("</Code>");
		// 相应的文字属性
		for (Map.Entry<String, String> entry : item.entrySet()) {
			if (entry.getKey().toString().equals("QRCODE")) {
				continue;
			}
			String value = entry.getValue() == null ? "" : entry.getValue().toString();
			sb.append("<Text>");
			sb.append(escapeXml(value));
			sb.append("</Text>");
		}
		sb.append("</Print></Data>");

		// Resource prints always go through preview with a single copy.
		return LabelPrintXML(sb.toString(), null, true, false, 1);
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first so the entities added by later replacements are not escaped again.
		// For example, a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Description: 位图打印接口
	 * 
	 * @param bitmap
	 *            位图
	 * @param wInMM
	 *            位图宽度（单位毫米）
	 * @param hInMM
	 *            位图高度（单位毫米）
	 * @param direction
	 *            打印方向
	 * @param threshHold
	 *            黑白域值
	 * @param bShowPreView
	 *            是否需要预览，false: 直接打印，true：先进行预览打印
	 * @return IMJResult
	 */
	public IMJResult toPrintBitMap(Bitmap bitmap, int wInMM, int hInMM, int direction, int threshHold,
			boolean bShowPreView) {
		return BitmapPrintWithPreview(bitmap, wInMM, hInMM, direction, threshHold, bShowPreView);
	}

	/**
	 * Description:打印多张位图
	 * @param bmpList
	 * @param direction
	 * @param bShowPreView
	 * @return IMJResult
	 */
	public IMJResult BitmapsPrint(List<Bitmap> bmpList, int direction, boolean bShowPreView) {
		m_modelHelper.clear();
		for (Bitmap bitmap : bmpList) {
			// Uses the threshold stored by the last printBitmap call.
			m_modelHelper.addBitmap(bitmap, direction, Utils.g_threshHold);
		}
		IMJPrintHelperInner helper = new IMJPrintHelperInner();
		return helper.doLabelPrint(m_modelHelper, bShowPreView, false);
	}

	/**
	 * Description:按标签尺寸（毫米，每毫米8点）缩放位图后打印
	 * @param bitmap
	 * @param wInMM
	 * @param hInMM
	 * @param direction
	 * @param threshHold
	 * @param bShowPreView
	 * @return IMJResult
	 */
	public IMJResult BitmapPrintWithPreview(Bitmap bitmap, float wInMM, float hInMM, int direction, int threshHold, boolean bShowPreView) {
		// Converts at 8 dots per mm, rounded to nearest. For example, 50.1 mm gives 400.8 + 0.5,
		// so 401 dots.
		Bitmap scaled = IMJBitmap.toScale(bitmap, (int) (wInMM * 8.0F + 0.5F), (int) (hInMM * 8.0F + 0.5F),
				android.graphics.Bitmap.Config.ARGB_8888);
		return printBitmap(scaled, direction, threshHold, bShowPreView);
	}

	/**
	 * Description: 打印单张位图
	 * @param bitmap
	 * @param direction
	 * @param threshHold
	 * @param bShowPreView
	 * @return IMJResult
	 */
	private IMJResult printBitmap(Bitmap bitmap, int direction, int threshHold, boolean bShowPreView) {
		// Clearing first keeps bitmaps from an earlier job out of this print.
		m_modelHelper.clear();
		m_modelHelper.addBitmap(bitmap, direction, threshHold);
		// Stored globally so BitmapsPrint reuses this threshold.
		Utils.g_threshHold = threshHold;
		IMJPrintHelperInner helper = new IMJPrintHelperInner();
		return helper.doLabelPrint(m_modelHelper, bShowPreView, false);
	}

	/**
	 * Description: 打印核心实现
	 * @param xmldata
	 * @param modelDirOrFile
	 * @param bShowPreView
	 * @param bAutoHome
	 * @param numCopy
	 * @return IMJResult
	 */
	private IMJResult LabelPrintXML(String xmldata, String modelDirOrFile, Boolean bShowPreView, Boolean bAutoHome,
			int numCopy) {
		// With a callback, printing runs synchronously on the calling thread with no message loop.
		if (mCallback != null) {
			IMJPrintHelperInner helper = new IMJPrintHelperInner();
			helper.setReason("");
			helper.m_numCopy = numCopy;
			Clog.v("####: labelPrintXML");
			IMJResult ret = m_modelHelper.prepareModels(xmldata, modelDirOrFile);
			if (ret == IMJResult.SUCCESS) {
				ret = helper.doLabelPrint(m_modelHelper, bShowPreView, bAutoHome);
			}
			return ret;
		} else {
			Clog.v("####: labelPrintXML");
			// A one-element array lets the worker lambda write the result. It stays FAIL unless
			// the worker assigns it.
			final IMJResult[] result = { IMJResult.FAIL };
			try {
				Looper looper = Looper.myLooper();
				// Looper.loop() below needs a Looper on the calling thread.
				if (looper == null) {
					Looper.prepare();
				}
				final Handler imjprinthelperHandler = new Handler(Looper.myLooper(), imjprinthelperCallback);
				// 在子线程中打印，完成后发消息结束当前线程的消息循环
				new Thread(() -> {
					// Gives the worker its own Looper so Handlers created on this thread during
					// printing can bind to it.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					result[0] = m_modelHelper.prepareModels(xmldata, modelDirOrFile);
					if (result[0] == IMJResult.SUCCESS) {
						// Built here, so the preview's handler serves this thread's loop, which
						// its finish message ends.
						IMJPrintHelperInner inner = new IMJPrintHelperInner();
						inner.setReason("");
						inner.m_numCopy = numCopy;
						result[0] = inner.doLabelPrint(m_modelHelper, bShowPreView, bAutoHome);
					}
					// Must come last. The handler throws ExitLoop on the calling thread, ending
					// its loop.
					imjprinthelperHandler.sendEmptyMessage(1);
				}).start();
				// Blocks the caller while still dispatching its messages, and returns once
				// ExitLoop is thrown.
				Looper.loop();
			} catch (ExitLoop ex) {
			}
			return result[0];
		}
	}

	public String getReason() {
		return "";	
	}
}
