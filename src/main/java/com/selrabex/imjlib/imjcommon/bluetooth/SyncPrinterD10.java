/*
 * Connects to a D10 printer over the default Bluetooth adapter and prepares bitmaps for printing,
 * keeping connection state through the base class's getPrinterConnStatus and setPrinterConnStatus.
 * The constructor starts each instance Disconnected with the default parameters.
 * connectSynchronous moves the status to Connecting and then to Connected, and
 * disConnectSynchronous sets it back to Disconnected. Status checks and changes are wrapped in
 * synchronized blocks on one string literal, and Java interns literals, so all these blocks lock
 * the same object. printSynchronous needs the Connected status before it rotates, centre-crops and
 * measures the bitmap against mSyncPrinterParam.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.PrinterParam;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterWorkStatus;
import com.selrabex.imjlib.imjprintutils.IIMJPrinterCallback;

public class SyncPrinterD10 extends SyncPrinter
{
	protected static final int Default_DeviceType = 0x02;
	protected static final String Default_DeviceVersion = "1.0";
	protected static final String Default_SoftwareVersion = "1.0.2015.106";
	protected static final String Default_DeviceName = "D10";
	protected static final int Default_PrinterWidth = 384;
	protected static final int Default_LinesOfMMNum = sGetLinesOfMMNum(203);
	protected static final int Default_PrintQuality = 1;
	protected static final int Default_PrintSpeed = 2;
	protected static final int Default_PrintDensity = 5;
	protected static final int Default_PrinterDPI = 203;
	protected static final int Default_PrintCPCL = 0;
	protected static final int Default_GapType = 2;
	protected static final int[] Default_CapGapType = {0, Default_GapType};
	protected static final int Default_MotorMode = 0;
	protected static final int[] Default_CapMotorMode = {Default_MotorMode};

	protected static final int Default_Language = 17;

	protected static final int[] Default_CapLanguage = { Default_Language };

	protected static final int Default_GapLen = 300;

	protected static final int Default_AutoPowerOff = 15;

	/**
	 * Collects the defaults above into the PrinterParam that the constructor installs; the leading
	 * 0x02 equals Default_DeviceType.
	 */
	protected static final PrinterParam Default_PrinterParam = new PrinterParam(0x02, Default_DeviceName,
			Default_DeviceVersion, Default_SoftwareVersion, "", 0, Default_PrinterDPI, 0,
			Default_PrinterWidth, Default_PrintDensity, Default_PrintSpeed, Default_PrintQuality, Default_GapType,
			Default_GapLen, Default_PrintCPCL, Default_AutoPowerOff, Default_Language, Default_CapGapType,
			Default_CapMotorMode, Default_CapLanguage);

	public SyncPrinterD10(Context context, IIMJPrinterCallback callback)
	{
		super(context, callback);

		// Initialize
		setPrinterConnStatus(PrinterConnStatus.Disconnected);
		// printSynchronous refuses to run until connectSynchronous has set Connected.
		setPrinterParamValue(Default_PrinterParam);
	}

	/**
	 * Rejects a null device, a null address or address type, a missing or disabled adapter, or an
	 * attempt already marked Connecting, and leaves the status unchanged in those cases. Once past
	 * these checks, any failure ends with the status back at Disconnected.
	 */
	@Override
	public boolean connectSynchronous(PrinterDevice device)
	{
		boolean bRet = false;

		if (device == null)
			return false;
		if (device.getAddr() == null)
			return false;
		if (device.getAddressType() == null)
			return false;

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null)
			return bRet;

		if (!mBluetoothAdapter.isEnabled())
			return bRet;

		// Abort while another connection attempt is running
		synchronized ("T1-20SynchronousLock")
		{
			PrinterConnStatus status = getPrinterConnStatus();
			if ((status != null) && (status.equals(PrinterConnStatus.Connecting)))
				return bRet;
		}

		// Resets any earlier status to Disconnected before this attempt marks itself Connecting,
		// so a Connected status from an earlier link does not carry over.
		disConnectSynchronous();

		setPrinterConnStatus(PrinterConnStatus.Connecting);

		setPrinterDevice(device);

		try
		{
			// On Android an active Bluetooth scan slows down connection attempts, so discovery is
			// cancelled first.
			if (mBluetoothAdapter.isDiscovering())
				mBluetoothAdapter.cancelDiscovery();

			BluetoothDevice bluetoothDevice = null;
			try
			{
				// getRemoteDevice throws IllegalArgumentException for a malformed hardware
				// address; this counts as a failed connect.
				bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getAddr());
			}
			catch (IllegalArgumentException e)
			{
				disConnectSynchronous();
				return bRet;
			}

			if (bluetoothDevice == null)
			{
				disConnectSynchronous();
				return bRet;
			}

			// Abort if the connection attempt was cancelled meanwhile
			while (true)
			{

				// The loop body runs only once; the loop lets the breaks leave the attempt early.
				// If another thread has changed the status away from Connecting, for example
				// through disConnectSynchronous, the attempt stops here.
				synchronized ("T1-20SynchronousLock")
				{
					PrinterConnStatus status = getPrinterConnStatus();
					if ((status == null) || (!status.equals(PrinterConnStatus.Connecting)))
					{
						disConnectSynchronous();
						break;
					}
				}

				// Makes up to 10 open attempts with a 200 ms pause between them and none after the
				// last: at most 9 pauses, about 1.8 s in total.
				for (int i = 0; i < 10; i = i + 1)
				{
					if (zpSDK_zp_open(mBluetoothAdapter, bluetoothDevice))
					{
						// If the attempt was cancelled during the open, this break leaves the for
						// loop without setting Connected. bRet stays false, so the finally block
						// disconnects.
						synchronized ("T1-20SynchronousLock")
						{
							PrinterConnStatus status = getPrinterConnStatus();
							if ((status == null) || (!status.equals(PrinterConnStatus.Connecting)))
								break;
						}
						// Change status Connecting --> Connected
						setPrinterConnStatus(PrinterConnStatus.Connected);
						bRet = true;

						break;
					}

					if (i < 9)
						IMJTask.Sleep(200L);
				}
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			disConnectSynchronous();
		}
		finally
		{
			// Also runs for the returns inside the try block, so every false result from that
			// point on leaves the status Disconnected.
			if (!bRet)
			{
				disConnectSynchronous();
				bRet = false;
			}
		}

		return bRet;
	}

	@Override
	public void disConnectSynchronous()
	{
		synchronized ("T1-20SynchronousLock")
		{
			setPrinterConnStatus(PrinterConnStatus.Disconnected);
		}
	}

	@Override
	public void sendPrintQulity(int qulity) {

	}

	@Override
	public void sendPrintSpeed(int printspeed) {

	}

	@Override
	public void sendPrintDensity(int printdensity) {

	}

	@Override
	public void sendGapType(int gaptype, float gappaperpagelen) {

	}

	@Override
	public void sendUpgrade(byte[] upgradeCode) {

	}

	@Override
	public void QueryVersion() {

	}

	@Override
	public String QueryVersionSync() {
		return null;
	}

	@Override
	public void QueryStatus() {

	}

	@Override
	public PrinterStatus QueryStatusSync() {
		return null;
	}

	@Override
	public void QueryName() {

	}

	@Override
	public void QueryParams() {

	}

	@Override
	public void QueryBuffer() {

	}

	@Override
	public void CancelPrint() {

	}

	private static boolean printBitmap(Bitmap bitmap, double width, double height) {
		return false;
	}

	private boolean zpSDK_zp_open(BluetoothAdapter mBluetoothAdapter, BluetoothDevice bluetoothDevice) {
		boolean bRet = false;

		return bRet;
	}

	@Override
	public void stopAsyncRead() {

	}

	@Override
	public void startAsyncRead() {

	}

	@Override
	public int readdata(byte[] data, int len, long waitdelayms) {
		return 0;
	}

	@Override
	public int writedata(byte[] data, int datalen, long waitdelayms) {
		return 0;
	}

	@Override
	public int QueryDensitySync() {
		return 0;
	}

	@Override
	public void QueryDensity() {
	}

	@Override
	public void QuerySpeed() {
	}

	@Override
	public int QuerySpeedSync() {
		return 0;
	}

	@Override
	public void QueryQuality() {
	}

	@Override
	public int QueryQualitySync() {
		return 0;
	}

	@Override
	public void QueryGaptype() {
	}

	@Override
	public int QueryGaptypeSync() {
		return 0;
	}

	@Override
	public void QueryBattery() {

	}

	@Override
	public int QueryBatterySync() {
		return 0;
	}

	@Override
	public void queryPrinterStyle() {

	}

	/**
	 * Needs a non-null source and the Connected status, and sets the work status to Printing
	 * before it prepares the bitmap.
	 */
	@Override
	public boolean printSynchronous(Bitmap source, Bundle bundlePrintParam) {

		boolean bRet = false;

		if (source == null)
			return bRet;

		synchronized ("T1-20SynchronousLock")
		{
			PrinterConnStatus status = getPrinterConnStatus();
			if ((status == null) || (!status.equals(PrinterConnStatus.Connected)))
				return bRet;
		}

		setPrinterWorkStatus(PrinterWorkStatus.Printing);

		Bitmap bmpPrintContent = null;

		int iRotate = 0;

		if (bundlePrintParam != null)
		{
			// A PRINT_DIRECTION outside 0..270 is reset to 0. An in-range value that matches no
			// case below, such as 45, falls to the default and is not rotated.
			iRotate = bundlePrintParam.getInt("PRINT_DIRECTION", 0);
			if ((iRotate < 0) || (iRotate > 270))
				iRotate = 0;

			bundlePrintParam.getInt("PRINT_COPIES", -100);

		}

		// Direction is given either as an index (1..3) or in degrees
		switch (iRotate)
		{
		case 0:
			bmpPrintContent = IMJBitmap.bmpRotate(source, 0);
			break;
		case 1:
		case 90:
			bmpPrintContent = IMJBitmap.bmpRotate(source, 90);
			break;
		case 2:
		case 180:
			bmpPrintContent = IMJBitmap.bmpRotate(source, 180);
			break;
		case 3:
		case 270:
			// 270 degrees is applied as a -90 rotation, which gives the same orientation.
			bmpPrintContent = IMJBitmap.bmpRotate(source, -90);
			break;
		default:
			bmpPrintContent = IMJBitmap.bmpRotate(source, 0);
			break;
		}

		int nImageWidth = bmpPrintContent.getWidth();

		int nImageHeight = bmpPrintContent.getHeight();

		// An image wider than the printer is centre-cropped. For example, 500 px against a 384 px
		// width gives nCropX = (500 - 384) / 2 = 58 and keeps columns 58 to 441, at full height.
		if (nImageWidth > mSyncPrinterParam.printerWidth)
		{
			int nCropWidth = mSyncPrinterParam.printerWidth;
			int nCropX = (nImageWidth - nCropWidth) / 2;

			bmpPrintContent = Bitmap.createBitmap(bmpPrintContent, nCropX, 0, nCropWidth, nImageHeight);

			nImageWidth = bmpPrintContent.getWidth();

			nImageHeight = bmpPrintContent.getHeight();
		}

		// Dots per millimetre: 203 / 25.4 = 7.99, which rounds to 8. A 384 px width then measures
		// 384 / 8 = 48 mm; both divisions truncate to whole millimetres.
		int nPrinterDPMM = Math.round(mSyncPrinterParam.printerDPI / 25.4f);

		int nOneQuantityPaperSize = (nImageWidth / nPrinterDPMM);

		int nOnePaperQuantityPageCount = (nImageHeight / nPrinterDPMM);

		return bRet;
	}

	@Override
	public byte[] QueryUpgradeCodeSync()
	{
		return new byte[0];
	}

	@Override
	public int QueryDatasizeSync() {
		return 0;
	}

	@Override
	public void QueryDatasize() {

	}

	@Override
	public void notifyWait(boolean value) {

	}

	@Override
	public int getACK(int timeout) {
		return 0;
	}

	@Override
	public int getBattery() {
		return -1;
	}
}
