package com.selrabex.imjlib.imjwifi.iprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;

/** 打印SDK接口*/
public interface IPrintSDK {

	/** 初始化打印机信息
	 * @param context
	 * @param address
	 * @param port
         * @param protocolType
         * @param connectType
	 */
	public void initPrinter(Context context, String address, int port, IProtocol.ProtocolType protocolType, IProtocol.ConnectType connectType);
	
	/** 打开打印机连接
	 * @throws Exception
	 */
	public void openPrinter() throws Exception;

	/** 关闭打印机连接*/
	public void closePrinter();

	/** 开始打印工作
	 * @param page_width
	 * @param page_height
	 * @param angle
	 */
	public void startJob(double page_width, double page_height, int angle);

	/** 停止打印队列*/
	public void abortPrinter();

	/** 提交打印工作*/
	public void commitJob();

	/** 写入文本缓冲区
	 * @param text
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param fontSize
	 * @param font_style
	 */
	public void drawText(final String text, double x, double y, double width, double height, final double fontSize, final int font_style);

	/** 写入Bitmap缓冲区
	 * @param image
	 * @param x
	 * @param y
	 */
	public void drawBitmap(final Bitmap image, double x, double y);

	/** 写入Bitmap缓冲区
	 * @param image
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void drawBitmap(final Bitmap image, double x, double y, double width, double height);

	/** 写入直线缓冲区
	 * @param startX
	 * @param startY
	 * @param stopX
	 * @param stopY
	 * @param width
	 */
	public void drawLine(double startX, double startY, double stopX, double stopY, int width);

	/** 写入一维码缓冲区
	 * @param content
	 * @param barCodeFormat
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param height2
	 */
	public void draw1DBarCode(final String content, final BarcodeFormat barCodeFormat, double x, double y, double width, double height, double height2);

	/** 写入二维码缓冲区
	 * @param content
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void draw2DQRCode(final String content, double x, double y, double width, double height);

	/** 设置打印样式
	 * @param bundle
	 */
	public void setPrintParam(Bundle bundle);

	/** 设置打印方向
	 * @param angle
	 */
	public void rotate(float angle);
}
