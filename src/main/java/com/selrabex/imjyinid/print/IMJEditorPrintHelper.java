/*
 * Singleton that holds the label-print settings (copies, pages, quality, density, speed, gap type
 * and size, shutdown minutes), persists them through IMJIni and lazily builds the shared
 * IMJPrintProcSync and its PrinterDevice. setControlActivity must run before any method that reads
 * theActivity, and it loads the settings once, which is also what first creates the print proc.
 * initServer registers Bluetooth and connect receivers on a main activity held by weak reference,
 * which most of the static sendBroadcast methods use as sender, and stopServer unregisters them.
 * showPrinterStatus renders the device icon, battery bars, name and status text into a bitmap for
 * a weakly referenced ImageView, and getPrintParam turns the current settings into a Bundle for a
 * print job.
 */
package com.selrabex.imjyinid.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJEnum;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinter;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;

import java.lang.ref.WeakReference;

// 打印工具类，界面与打印信息交互中心
public class IMJEditorPrintHelper {
	/**
	 * Created on first use by getPrintProc and may be null before that, so it is read only through
	 * that method.
	 */
	private IMJPrintProcSync procSync;

	/**
	 * Copies stay within 1..99 when changed through setNumCopy, incCopy or decCopy.
	 */
	private int printNumCopy = 1;// 份数
	/**
	 * Pages stay within 1..255 through setNumPage, but within 1..99 when stepped by incPage.
	 */
	private int printNumPage = 1;// 页数
	
	/**
	 * For quality, speed and gap type a value v is shown using array entry v+1, so entry 0 is the
	 * label for -1; negative values are left out of getPrintParam.
	 */
	private int printQuality;// 打印质量/清晰度
	/**
	 * Range -1..14 through the density setters; the stored value n is shown to the user as n+1,
	 * and -1 is omitted from print parameters.
	 */
	private int printDensity;// 浓度
	/**
	 * getPrintParam sends speed-1 and only when this is above 0, so both 0 and -1 leave speed out
	 * of the job.
	 */
	private int printSpeed;// 打印速度
	private int gapType;// 标签类型间隙（纸张）
	/**
	 * Not clamped; it appears in the gap type label only when gapType is 2.
	 */
	private float gapSize;// 打印纸页间隙,厘米
	/**
	 * Loaded with a default of 60 and written back by saveIni.
	 */
	public int printShutdown;// 打印机自动关机时间,分钟
	
	/**
	 * Filled once in the constructor from resources; index 0 of each array pairs with the setting
	 * value -1.
	 */
	public String[] printDensityList;
	public String[] printSpeedList;
	public String[] printQualityList;
	public String[] gapTypeList;
	
	/**
	 * Makes loadIni run only once per instance, however often setControlActivity is called.
	 */
	private boolean bFirstInit;
	/**
	 * Stays false while Bluetooth permissions are missing, so a later setControlActivity retries
	 * the location start-up.
	 */
	private boolean bBluetoothPermInit;
	/**
	 * Weak references keep the helper from holding views alive; showPrinterStatus returns early
	 * when both are null.
	 */
	public static WeakReference<ImageView> mimgStatus;
	public static WeakReference<TextView> mtvStatus;

	private static boolean bInit;
	public Activity theActivity;

	/**
	 * Activity that registered the receivers; broadcasts are dropped when it is unset or has been
	 * collected.
	 */
	private static WeakReference<Activity> theServerActivity;
	private static IMJBroadcastBluetoothReceiver receiverBluetooth;
	private static IMJBroadcastCommonReceiver kmBroadcastReceiver;
	
	private static IMJEditorPrintHelper m_instance;

	/**
	 * Creates the instance on the first call, without locking, and returns the same object
	 * afterwards.
	 */
	public static IMJEditorPrintHelper getInstance() {
		if (m_instance == null) {
			m_instance = new IMJEditorPrintHelper();
		}
		return m_instance;
	}

	/**
	 * The proc is built once with whatever theActivity holds at that moment; later changes to
	 * theActivity are not passed on to it.
	 */
	public static IMJPrintProcSync getPrintProc() {
		IMJEditorPrintHelper singleton = getInstance();
		if (singleton.procSync == null) {
			singleton.procSync = new IMJPrintProcSync(singleton.theActivity, IMJBroadcastCommonReceiver.mIMJPrinterCallback);
		}
		return singleton.procSync;

	}

	public SyncPrinter getPrinter() {
		return getPrintProc().m_printer;
	}

	/**
	 * Guarantees a non-null device by storing a fresh empty PrinterDevice in the proc, so later
	 * calls return that same object.
	 */
	public PrinterDevice getDevice() {
		PrinterDevice pdev = getPrintProc().getPrinter();
		if (pdev == null) {
			pdev = new PrinterDevice();
			getPrintProc().setPrinter(pdev);
		}
		return pdev;
	}
	
	public boolean isConnected() {
		return getPrintProc().isConnected();
	}
	
	/**
	 * Shows the connect-printer toast and returns false when not connected, so callers can stop
	 * before printing.
	 */
	public boolean needConnect() {
		if (!getPrintProc().isConnected()) {
			IMJToast.show(R.string.pleaseconnectprinter);
			return false;
		}
		return true;
	}
	/**
	 * Returns the device name followed by two spaces and the localized connection state; requires
	 * theActivity to be set.
	 */
	public String getPrinterConnInfo(){
		String constatus = "";
		String namedev = getDevice().getName();

		if(getPrintProc().isConnected())
			constatus = "  " + theActivity.getString(R.string.Connected);
		else
			constatus = "  " + theActivity.getString(R.string.unconnected);

		return namedev + constatus;
	}
	
	/**
	 * Reads from the application context rather than theActivity, so the arrays exist even before
	 * setControlActivity is called.
	 */
	public IMJEditorPrintHelper() {
		Context ctx = IMJApplication.getContext();
		Resources res = ctx.getResources();
		printQualityList = res.getStringArray(R.array.print_quality);
		printDensityList = res.getStringArray(R.array.print_density);
		printSpeedList = res.getStringArray(R.array.print_speed);
		gapTypeList = res.getStringArray(R.array.gap_type);
	}

	public void setControlActivity(Activity act) {
		// set first: loading the ini builds the print proc, which keeps this activity as its context
		theActivity = act;
		doInitPrintEnvironment();
		doCheckAndInitBluetoolthPerm();
	}
	private void doInitPrintEnvironment() {
		if(bFirstInit==false) {
			loadIni();
			bFirstInit = true;
		}
	}
	/**
	 * Uses the main activity, not theActivity, and returns quietly when it is missing or lacks
	 * Bluetooth permissions.
	 */
	private void doCheckAndInitBluetoolthPerm() {
		
		Activity act = IMJApplication.getMain();
		if(act==null) {
			Clog.v("mainAct 为空！");
			return;
		}
		if(!IMJPermissionBase.hasBluetoothAllPerm(act)) {
			return;
		}
		if(bBluetoothPermInit==false) {
			Clocation.init(act);
			Clocation.startMonitor();
			
			bBluetoothPermInit=true;
		}
	}
	
	// >>服务端广播<<===========================================================================================
	// >>服务端广播<<===========================================================================================
	// >>服务端广播<<===========================================================================================
	public void initServer(Activity themain) {
		// Bound to the main looper so the device reset runs on the UI thread; any message it
		// receives clears the shared device.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {//进入主线程
				getDevice().clear();
			}
		};
		//添加广播接受器（蓝牙状态改变）
		receiverBluetooth = new IMJBroadcastBluetoothReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); 
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); 
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); 
		// A second initServer call would overwrite the static receiver fields, leaving the earlier
		// receivers registered with no reference to unregister them.
		themain.registerReceiver(receiverBluetooth, filter);
		
		theServerActivity = new WeakReference<Activity>(themain);

		//添加客户端联播接收器///////////
		kmBroadcastReceiver = new IMJBroadcastCommonReceiver();
		IntentFilter filterd = new IntentFilter();
		// sendBroadcastConnect uses this same action, so connect broadcasts from this helper
		// arrive at the common receiver.
		filterd.addAction("com.selrabex.imjyinid.BLUEPRINTER_CONNECT");
		themain.registerReceiver(kmBroadcastReceiver, filterd);
		
	}
	/**
	 * Unregisters both receivers; any exception, for example from a receiver that is not
	 * registered or a collected activity, is swallowed.
	 */
	public static void stopServer() {
		try
		{
		    if(theServerActivity != null)
		    {
		    	Activity theServer = theServerActivity.get();
		    	theServer.unregisterReceiver(kmBroadcastReceiver);
		    	theServer.unregisterReceiver(receiverBluetooth);
		    }
		}
		catch(Exception ex) { 
		}
	}
	//添加广播接受函数（用于发送数据，对方接收）
	public static void sendBroadcastToSelectPrinter() {
		Clog.v("广播: 选择打印机");
		
		Intent intent = new Intent();
		intent.setAction("com.selrabex.imjyinid.BLUEPRINTER_SETTING");
		if(theServerActivity != null) {
			Activity theServer = theServerActivity.get();
			if(theServer != null)
				theServer.sendBroadcast(intent);
		}
	}
	public static void sendBroadcastConnect(String printername, String printeradd, AddressType adtype) {
		Clog.v("广播打印机联接状态："+printername);
		
		Intent intent = new Intent();
		intent.setAction("com.selrabex.imjyinid.BLUEPRINTER_CONNECT");
		intent.putExtra("device", printername);
		intent.putExtra("address", printeradd);
		// Enum values travel as ordinals, so senders and receivers must share the same enum order.
		intent.putExtra("type", adtype.ordinal());
		if(theServerActivity != null) {
			Activity theServer = theServerActivity.get();
			if(theServer != null)
				theServer.sendBroadcast(intent);
		}
	}
	public static void sendBroadcastBluetoothAdapterStatus(AdapterStatus theStatus) {
		Clog.v("广播蓝牙状态改变："+theStatus);
		
		Intent intentno = new Intent();
    	intentno.setAction("com.selrabex.imjyinid.adapter.status");
        intentno.putExtra("value", theStatus.ordinal());

        if (theServerActivity != null) {
            Activity theServer = theServerActivity.get();
            if (theServer != null)
                theServer.sendBroadcast(intentno);
        }
	}
	/**
	 * Sends through theActivity rather than the server activity, so setControlActivity must have
	 * run first.
	 */
	public static void sendBroadcastNewName(String newname) {
		Clog.v("广播换打印机："+newname);
		
    	Intent intentno = new Intent();
        intentno.setAction("com.selrabex.imjlib.imjhelper.printer.respond");
        intentno.putExtra("value", PrinterRespond.NAME.ordinal());
        intentno.putExtra("obj", newname);
        
        getInstance().theActivity.sendBroadcast(intentno);
	}
	/**
	 * Same action as the refresh variant below, with the given stage ordinal and an empty obj.
	 */
	public static void sendBroadcastProgress(PrintProgress theStatus) {
		Clog.v("广播打印进度："+theStatus);
		
		Intent intent = new Intent();
		intent.setAction("com.selrabex.imjlib.imjhelper.printer.progress");
		intent.putExtra("value", theStatus.ordinal());
		intent.putExtra("obj", "");
		
		getInstance().theActivity.sendBroadcast(intent);
	}
	public static void sendBroadcastProgress() {
		Clog.v(">广播打印机状态刷新：");
		
		Intent intent = new Intent();
		intent.setAction("com.selrabex.imjlib.imjhelper.printer.progress");
		intent.putExtra("value", PrintProgress.PrintProgressRefresh.ordinal());
		intent.putExtra("obj", "");
		
		getInstance().theActivity.sendBroadcast(intent);
	}
	/**
	 * Dropped silently when no server activity is available.
	 */
	public static void sendBroadcastChangeLabels(String modelid) {
		Clog.v("广播标签列表改变："+modelid);
		
		Intent intent = new Intent();
		intent.setAction("com.selrabex.imjyinid.labelschange");
		intent.putExtra("modelid", modelid);
		
		if(theServerActivity != null) {
			Activity theServer = theServerActivity.get();
			if(theServer != null)
				theServer.sendBroadcast(intent);
		}
		
	}
	
	// >>打印机状态显示<<===========================================================================================
	public static void _showPrinterStatus() {
		// Static entry point for callers that do not hold the instance; getInstance creates one if
		// needed.
		if(getInstance()!=null)
			getInstance().showPrinterStatus();
	}
	private void showPrinterStatus() {
		if(mimgStatus == null && mtvStatus==null)
			return;
		
		// Needs theActivity for resources, so setControlActivity must have run.
		Resources r = theActivity.getResources();

		String devicestatus = "";
		String namedev = "未联接";
		int battery = 0;
		
		int resId = R.drawable.printer_off;
		// Every status other than Disconnected counts as on and fills in name, status text and
		// battery.
		if(getDevice().getConnStatus() != PrinterConnStatus.Disconnected) {
			resId = R.drawable.printer_on;
			
			namedev = getDevice().getDesp();
			
			devicestatus = getDevice().getstatus().getStatusText();
			
			battery = getDevice().getbattery();
		}
		
		Bitmap bmpSrc = BitmapFactory.decodeResource(r, resId); //打印机
		if(mimgStatus != null && mimgStatus.get()!= null) {
					// Full width is 364 px; an ImageView tagged "small" gets a 128 px bitmap,
					// while the icon and the text are still placed using full-width coordinates.
					int widthscr=128+128+108;
					Object tagd = mimgStatus.get().getTag();
					if(tagd!=null) {
						String stagd = tagd.toString(); 
						if(stagd.equals("small")) {
							widthscr=128;
						}
					}
					Bitmap pp = Bitmap.createBitmap(widthscr, 128, Bitmap.Config.ARGB_8888);
					Canvas canvas =new Canvas(pp);
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					
					//画打印机图标
					canvas.drawBitmap(bmpSrc,new Rect(0,0,bmpSrc.getWidth(),bmpSrc.getHeight()),new Rect(20,0,364,128),paint);
					
					//画电池
					paint.setStyle(Paint.Style.STROKE);
					// Colours by level: below 3 red, 3 or 4 yellow, 5 and up green, with a 20 px
					// wide outline down the left edge.
					if(battery >= 0) {
						if(battery < 3)
							paint.setColor(Color.RED);
						else if(battery < 5)
							paint.setColor(Color.YELLOW);
						else
							paint.setColor(Color.GREEN);
						
						canvas.drawRect(0,0, 20,128-1, paint);
						
						paint.setStyle(Paint.Style.FILL);
						// Each level adds a 20x10 block stepping up 12 px from the bottom: level 1
						// fills y 117..127, level 2 fills 105..115.
						for(int i=1;i<=battery;i++) {
							int left = 0;
							
							int xi = 128-12*i;
							int top =xi+1;
							int right = 20;
							int bottom =xi+11;
							canvas.drawRect(left,top, right,bottom, paint);
						}
					}
					
					//画设备名
					paint.setTextSize(24f);
					paint.setColor(Color.WHITE);
					// Name and status share x=128, with baselines at 50 and 98 in white 24 px
					// text.
					canvas.drawText(namedev, 128f, 50f, paint);

					//画信息
					canvas.drawText(devicestatus, 128f, 98f, paint);
				
			mimgStatus.get().setImageBitmap(pp);
		}

		if(mtvStatus != null) {
			mtvStatus.get().setText(devicestatus);
		}
	}
	
	// >>打印操作<<===========================================================================================
	// >>打印操作<<===========================================================================================
	// >>打印操作<<===========================================================================================
	
	
	public void setPrintHandler(Activity themain, ImageView ivStatus) {
		// bInit is set here and only read in this method.
		if(bInit==false) {
			bInit = true;
		}
		
		mimgStatus = new WeakReference<ImageView>(ivStatus);
		
		IMJApplication.appStartActivity(themain);
		
		showPrinterStatus();
	}
	// 打印机联接状态操作
	private void onSetConnStatus(PrinterDevice pdev, PrinterConnStatus status) {
		if (pdev == null) {
			getDevice().clear();
			showPrinterStatus();
			return;
		}
		if (status == null)
			return;

		switch (status) {
		case Connected:
			getDevice().assign(pdev);
			getDevice().setConnStatus(status);

			showPrinterStatus();

			DialogWaiting.Hide();
			IMJToast.show(R.string.Printer_connect_successfully, 0);
			break;
		case Disconnected:
			getDevice().assign(pdev);
			getDevice().setConnStatus(status);

			showPrinterStatus();

			DialogWaiting.Hide();
			IMJToast.show(R.string.Printer_connect_fail, 0);
			break;
		default:// 未知
			break;
		}
	}
	
	/**
	 * Marks the device connected for any type except None, without contacting the printer.
	 */
	public void setConnectType(AddressType theadt) {
		getDevice().setAddressType(theadt);
		if(theadt == AddressType.None) {
			getDevice().setConnStatus(PrinterConnStatus.Disconnected);
		}
		else {
			getDevice().setConnStatus(PrinterConnStatus.Connected);
		}
		
		showPrinterStatus();
	}
	
	/**
	 * Keys for the last used printer; they are read by loadIni and written by saveIni.
	 */
	private static final String KeyPrinterName = "PREVPrinterName";
	private static final String KeyPrinterMac = "PREVPrinterMac";
	private static final String KeyAddressType = "PREVAddressType";
	
	private static final String KeyPrintQuality = "PrintQuality";
	private static final String KeyPrintDensity = "PrintDensity";
	private static final String KeyPrintSpeed = "PrintSpeed";
	private static final String KeyGapType = "GapType";
	private static final String KeyGapSize = "GapSize";
	private static final String KeyPrintShutdown = "PrintShutdown";
	
	private static final String KeyBlePckSize = "BlePckSize";
	private static final String KeyBleDelay = "BleDelay";
	
	/**
	 * If the stored address or name is empty, or the type read back is null, all three fall back
	 * to an empty SPP printer before being handed to the print proc.
	 */
	private void loadIni() {
		
		IMJIni im =IMJIni.getInstance();
    	
		String defaddr = "";
		String defdev = "";
		AddressType defaddrtype = AddressType.SPP;
		defaddr = im.getString(KeyPrinterMac, null);
		defdev = im.getString(KeyPrinterName, "");

    	// The default is the enum name of SPP, so a missing key parses back to SPP.
    	String typestr = im.getString(KeyAddressType, String.valueOf(defaddrtype));
		defaddrtype = IMJEnum.valueOf(AddressType.class, typestr);
		Clog.v("读取打印机配置：【"+defdev+"/"+defaddr+"/"+defaddrtype+"】");
		if(IMJString.isNullOrEmpty(defaddr) || IMJString.isNullOrEmpty(defdev) ||  defaddrtype==null){
			defaddrtype = AddressType.SPP;
			defaddr = "";
			defdev = "";
		}
		getPrintProc().setPrinter(defdev, defaddr, defaddrtype);
		
		printQuality = im.getInt(KeyPrintQuality, 2);; 
		printDensity = im.getInt(KeyPrintDensity, 5);;
		printSpeed = im.getInt(KeyPrintSpeed, 2);;
		gapType = im.getInt(KeyGapType, 2);;
		gapSize = im.getFloat(KeyGapSize, 3);;
		// Only density is raised to 0 on load, so a saved -1 for density does not survive a
		// reload, while -1 for quality, speed and gap type does.
		if(this.printDensity <0) 
			printDensity = 0;
		printShutdown = im.getInt(KeyPrintShutdown, 60);;
		
		// The current static values act as defaults, so unset keys leave the BLE packet size and
		// delay as they are.
		BleHelper.BLEPCKSIZENEED = im.getInt(KeyBlePckSize, BleHelper.BLEPCKSIZENEED);
		BleHelper.BLEPRINTDELAY = im.getInt(KeyBleDelay, BleHelper.BLEPRINTDELAY);
	}
	/**
	 * Writes the settings, then the printer identity if the proc has one, broadcasting the name
	 * before the single commit at the end.
	 */
	public void saveIni() {
		IMJIni im =IMJIni.getInstance();
		im.setInt(KeyPrintQuality, printQuality);
		im.setInt(KeyPrintDensity, printDensity);
		im.setInt(KeyPrintSpeed, printSpeed);
		im.setInt(KeyGapType, gapType);
		im.setFloat(KeyGapSize, gapSize);
		im.setInt(KeyPrintShutdown, printShutdown);
		
		PrinterDevice pd = getPrintProc().getPrinter();
		if(pd != null) {
			im.setStr(KeyPrinterMac, pd.getAddr());
			im.setStr(KeyPrinterName, pd.getName());
			im.setStr(KeyAddressType, pd.getAddressType().toString());
			
			sendBroadcastNewName(pd.getName());
		}
		
		// 保存当前配置
		im.commit();
	}
	
	public void finish() {
		saveIni();
	}

	/**
	 * With quality 2, density 5, speed 2, gap 2, dir 0, pages 1, bufindex -1 the bundle holds
	 * PRINT_DENSITY 5, PRINT_QUALITY 2, PRINT_SPEED 1, GAP_TYPE 2 and PRINT_COPIES 1; copies is
	 * always 1, whatever printNumCopy holds.
	 */
	public Bundle getPrintParam(int printnumpages, int printdir, int bufindex) {
		Bundle b = new Bundle();
		if (bufindex >= 0)
			b.putInt("BUFFER_INDEX", bufindex);
		if (printDensity >= 0)
			b.putInt("PRINT_DENSITY", printDensity);
		if (printQuality >= 0)
			b.putInt("PRINT_QUALITY", printQuality);
		if (printSpeed > 0)
			b.putInt("PRINT_SPEED", printSpeed - 1);
		if (gapType >= 0)
			b.putInt("GAP_TYPE", gapType);
		if (printdir != 0)
			b.putInt("PRINT_DIRECTION", printdir);
		if (printnumpages > 1)
			b.putInt("PRINT_PAGES", printnumpages);
		b.putInt("PRINT_COPIES", 1);
		return b;
	}

	public enum PAGERANGE {
		PAGEALL, PAGECUR, PAGELIST
	}

	// ===========================================================
	// 份数操作
	// ===========================================================
	public void setNumCopy(int np) {
		// Clamps to 1..99: 0 becomes 1 and 150 becomes 99.
		printNumCopy = Math.min(Math.max(np, 1), 99);
	}

	public void decCopy() {
		printNumCopy--;
		if (printNumCopy <= 0)
			printNumCopy = 1;
	}

	public void incCopy() {
		printNumCopy++;
		if (printNumCopy > 99)
			printNumCopy = 99;
	}
	
	public void setCopy(int c)
	{
		// Stores the value as given, with no clamping.
		printNumCopy = c;
	}
	
	public int getNumCopy() {
		return printNumCopy;
	}

	// ===========================================================
	// 页数操作
	// ===========================================================
	public void setNumPage(int nv) {
		// Clamps to 1..255.
		printNumPage = Math.min(Math.max(nv, 1), 255);
	}

	public void decPage() {
		printNumPage--;
		if (printNumPage <= 0)
			printNumPage = 1;
	}

	public void incPage() {
		printNumPage++;
		if (printNumPage > 99)
			printNumPage = 99;
	}

	public int getNumPage() {
		return printNumPage;
	}

	// ===========================================================
	// 清晰度操作
	// ===========================================================
	public String getPrintQualityStr() {
		// Quality 2 reads array entry 3; if the array has 3 or fewer entries, or quality equals
		// its length, the fixed fallback label is used instead.
		String enableStr = theActivity.getResources().getString(R.string.printquality);
		int ncur = printQuality + 1;
		String quality = "最佳";
		if (ncur < printQualityList.length) {
			quality = printQualityList[ncur];
		}
		return enableStr + "\n" + quality;
	}

	public int getPrintQuality() {
		return printQuality;
	}

	public void setPrintQuality(int nv) {
		// Clamps to -1..array length, the top value leading to the fallback label.
		printQuality = Math.min(Math.max(-1, nv), printQualityList.length);
	}

	// ===========================================================
	// 浓度操作
	// ===========================================================
	public String getPrintDensityStr() {
		// Density 14 reads entry 15 and falls back to the fixed label when the array is shorter.
		String enableStr = theActivity.getResources().getString(R.string.printdensity);
		int ncur = printDensity + 1;
		String density = "最浓";
		if (ncur < printDensityList.length) {
			density = printDensityList[ncur];
		}
		return enableStr + "\n" + density;
	}

	// ===========================================================
	// 速度操作
	// ===========================================================
	public String getPrintSpeedStr() {
		String enableStr = theActivity.getResources().getString(R.string.printspeed);
		int ncur = printSpeed + 1;
		String speed = "最快";
		if (ncur < printSpeedList.length) {
			speed = printSpeedList[ncur];
		}
		return enableStr + "\n" + speed;
	}

	public void setPrintSpeed(int nv) {
		// Clamps to -1..array length, as quality does.
		printSpeed = Math.min(Math.max(nv, -1), printSpeedList.length);
	}

	public int getPrintSpeed() {
		return printSpeed;
	}
	public String getGaptypeStr() {
		String enableStr = theActivity.getResources().getString(R.string.gaptype);
		String gaptypelist[] = gapTypeList;
		String type = "";
		if (gapType + 1 < gaptypelist.length) {
			type = gaptypelist[gapType + 1];
		}
		// Only gap type 2 gets the size appended, formatted by IMJString.formatDouble1 and
		// followed by "cm".
		if(gapType == 2) {
			String szsize = IMJString.formatDouble1(gapSize)+"cm";
			type += szsize;
		}
		return enableStr + "\n" + type;
	}

	public void setGapType(int nv) {
		gapType = Math.min(Math.max(nv, -1), gapTypeList.length);
	}

	public int getGapType() {
		return gapType;
	}
	public void setGapSize(float nv) {
		gapSize = nv;
	}

	public float getGapSize() {
		return gapSize;
	}
	
	/**
	 * Values from the label model pass through the clamping setters; density is copied only when
	 * bIgnorDensity is false.
	 */
	public void setPrintParam(LabelModel lbmodel, boolean bIgnorDensity) {
		setPrintQuality(lbmodel.PrintQuality);
		setPrintSpeed(lbmodel.PrintSpeed);
		setGapType(lbmodel.PaperType);
		setGapSize(lbmodel.PageGap);
		
		boolean useit = !bIgnorDensity;//没打开
		if(useit) {
			this.setDensity(lbmodel.xPrintDensity);
		}
		Clog.v("打印配置：速度="+printSpeed+",质量="+printQuality+",纸张="+gapType+",浓度="+getDensity());
	}
	
	public int getDensity() {
		return printDensity;
	}

	public String getDensityName() {
		String density = "无";
		// Density 4 gives "5"; -1 keeps the fixed label.
		if(printDensity>=0)
			density = String.valueOf(printDensity+1);
		return density;
	}

	public void setDensity(int ndensity) {
		// Clamps to -1..14, matching the limits of decDensity and incDensity.
		ndensity = Math.min(14, Math.max(-1, ndensity));
		printDensity = ndensity;
	}

	public void decDensity() {
		--printDensity;
		if (printDensity < 0)
			printDensity = -1;
	}

	public void incDensity() {
		++printDensity;
		if (printDensity > 14)
			printDensity = 14;
	}
	
}
