/*
 * Exposes a label-printing facade to Java callers and, through the methods marked
 * @JavascriptInterface, to pages in a WebView. Drawing calls take millimetres, convert them to
 * hundredths of a millimetre with MM_2_01MM and forward them to one IIMJDrawBase. That drawer
 * accumulates a job opened by startJob and startPage and closed by finishPage and finishJob;
 * commitJob then hands the drawer, plus a Bundle of gap, density and speed settings, to an
 * IIMJApiMachine. Connection and batch-printing calls delegate to that same machine. A separate
 * path, drawLabelWithXML, parses XML (or JSON converted to XML) into models, renders their pages
 * onto white bitmaps and pushes them through batchStart, batchPrint and batchFinish.
 */
package com.selrabex.imjlib.imjprintapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjcommon.view.IMJHandler;
import com.selrabex.imjlib.imjprintbuild.LabelBuildHelper;
import com.selrabex.imjlib.imjprintbuild.PrintModel;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase.IMJDrawResult;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.model.dataModel.XmlDataModel;
import com.selrabex.imjlib.imjprintutils.IMJPrinterSelect;
import com.selrabex.imjlib.imjprintutils.IMJSimpleCallback;
import com.selrabex.imjlib.imjprintutils.IPrimitivePrintStatement;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 函数说明方法：
 * {@link #getAllPrinters()},显示所有蓝牙打印机的名称。
 * {@link #openPrinter()},打开打印连接
 * {@link #cancel()},取消当前的打印命令
 * {@link #closePrinter()},关闭打印机的连接
 * {@link #reopenPrinter()},重新打开打印机的连接
 * {@link #quit()}, 退出当前打印
 * {@link #startJob(double, double, int)},任务开始,以203作为默认的dpi,指定打印任务的尺寸，单位是毫米
 * {@link #abortJob()},将当前提交的任务清除掉
 * {@link #commitJob()},将当前的任务提交到打印机执行
 * {@link #startPage()},页面开始
 * {@link #finishPage()},结束当前页的绘制
 * {@link #finishJob()},结束当前任务的绘制
 * {@link #getJobPages()},获取当前打印任务的预览图
 * {@link #getDpi()}，得到当前指定的dpi
 * {@link #getItemHorizontalAlignment()},得到当前对象的水平对齐属性
 * {@link #setItemHorizontalAlignment(int)},设置当前对象的水平对齐属性
 * {@link #getItemVerticalAlignment()},得到当前对象的垂直对齐属性 
 * {@link #setItemVerticalAlignment(int)},设置当前对象的垂直对齐属性
 * {@link #getItemPenAlignment()},得到后续添加元素的画笔方向
 * {@link #setItemPenAlignment(int)},设置后续添加元素的画笔方向
 * <b></b>
 * {@link #drawText(String, double, double, double, double, double, int)},添加一个指定位置的Text
 * {@link #drawRichText(String, double, double, double, double, double, int)},添加一个指定位置的RichText,多个内容可以拼接在一块
 * <b></b>
 * {@link #draw1DBarcode(String, int, double, double, double, double, double)},添加一个指定位置的1D条形码，TextHeight不支持的时候为0
 * {@link #draw2DQRCode(String, double, double, double)},添加一个指定位置的二维码,二维码的长宽都是一样的，只传宽度
 * {@link #draw2DPdf417(String, double, double, double, double)},添加一个指定位置的二维码Pdf417
 * <b></b>
 * {@link #drawLine(double, double, double, double, double)}绘制一个线段
 * {@link #drawRectangle(double, double, double, double, double)},绘制一个矩形
 * {@link #drawRoundRectangle(double, double, double, double, double, double, double)},绘制一个圆角矩形
 * {@link #drawEllipse(double, double, double, double, double)},绘制一个矩形内的椭圆
 * {@link #drawCircle(double, double, double, double)},绘制一个圆
 * <b></b>
 * {@link #drawBitmap(Bitmap, double, double, double, double)},绘制图片，指定位置和尺寸
 * <b></b>{@link #setPageBackground(int)},设置页面的背景颜色
 * <b></b>
 */
public class IMJAPI implements IPrimitivePrintStatement{

  /**
   * 提供工厂方法
   */
  public static class Factory
  {
    /**
     * 这是一个static方法，传递默认的Callback函数
     * @return IMJAPI的实例
     */
    public static IMJAPI createInstance()
    {
      // The null is held in a typed local so the call binds to the
      // createInstance(IMJSimpleCallback) overload; a bare null literal would be ambiguous with
      // the single-argument WebView overload.
      IMJSimpleCallback economize_stack = null;
      return createInstance(economize_stack);
    }

    /**
     * 这是一个static方法，传递一个Callback函数生成实例
     * @param cb Callback函数
     * @return IMJAPI的实例
     */
    public static IMJAPI createInstance(IMJSimpleCallback cb)
    {
      // The context is null here, so LabelBuildHelper receives no Activity and openPrinter() has
      // no Activity to hand to the printer chooser; use the Context overload when that path is
      // needed.
      return new IMJAPI(null,cb);
    }

    /**
     * 创建实例
     * @param context
     * @param cb
     * @return
     */
    public static IMJAPI createInstance(Context context , IMJSimpleCallback cb)
    {
      return new IMJAPI(context,cb );
    }
    
    /**
     * JS项目专用的,Android和H5交互
     * 
     */
    public static IMJAPI createInstance(WebView webView)
    {
      // A null callback is passed on, so the machine is initialised without a status listener.
      return createInstance(webView ,null);
    }

    public static IMJAPI createInstance(WebView webView , IMJSimpleCallback cb)
    {
      // "IMJAPI" is the name under which the page's JavaScript sees this object.
      return createInstance(webView, "IMJAPI" ,cb);
    }

    /**
     * 创建一个给JS调用的实例
     * @param JsBridgeName
     * @return 返回实例
     */
    public static IMJAPI createInstance(WebView web, String JsBridgeName , IMJSimpleCallback cb)
    {
      // The instance is built with a null context even on the WebView path; with a null WebView it
      // is returned without any bridge registration.
      IMJAPI ret = new IMJAPI(null, cb);
      if( web == null )
        return ret;

      // Any exception while enabling JavaScript or registering the bridge is swallowed, so the
      // caller still gets a usable Java instance, but the page may not be able to reach it.
      try
      {
        // JavaScript must be enabled for the page to call anything; addJavascriptInterface then
        // exposes only the methods annotated with @JavascriptInterface under the given name.
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(ret, JsBridgeName);
      }
      catch (Exception e)
      {
      }
      return ret;
    }

  }

  public IMJAPI(Context context){
    // Chains to the full constructor with no callback and the default machine.
    this(context, null);
  }

  public IMJAPI(Context context, IMJSimpleCallback cb){
    // A null machine here makes the full constructor fall back to the factory instance.
    this(context, null, cb);
  }

  /**
   * 构造函数，machine为null时使用默认的打印机
   */
  public IMJAPI(Context context, IIMJApiMachine machine, IMJSimpleCallback cb){
    // Runs before any member is built, so the main handler is set up ahead of the printers, drawer
    // and machine initialisation below.
    IMJHandler.getMainHandler();//尽量早的建立MainHandler
    m_context = context;
    m_callback = cb;
    // Every collaborator receives the same context, which may be null when the instance came from
    // a Factory method without one.
    m_printers  = new SupportedPrinters(context);
    m_drawer = IIMJDrawBase.Factory.createInstance(context);
    // Only an Activity context is passed to the label builder; any other context, or null, gives
    // it null.
    m_builder = new LabelBuildHelper(context instanceof Activity ? (Activity)context : null);
    if( machine == null ){
      // When no machine is supplied, the one returned by IIMJApiMachine.Factory.getInstance() is
      // used.
      machine = IIMJApiMachine.Factory.getInstance();
    }
    mMachine = machine;
    // do_init is called last, after m_context and m_callback are assigned, so the machine receives
    // exactly the values the fields hold.
    machine.do_init(m_context, m_callback);//初始化
  }   
  /**
   * 成员变量，示例环境
   */
  private Context m_context;
  /**
   * 打印的成员变量
   */
  private final IIMJApiMachine mMachine;
  /**
   * 打印机种类
   */
  private SupportedPrinters m_printers;
  /**
   * 状态回调函数
   */
  private IMJSimpleCallback m_callback;
  /**
   * 绘制机，生成打印数据
   */
  private final IIMJDrawBase m_drawer;

  /**
   * 根据XML构建模型信息
   */
  private final LabelBuildHelper m_builder ;
  /**
   * 打印机的参数设置信息
   * 纸张类型
   */
  private int m_paperType = 2;
  /**
   * These defaults, together with m_paperType, are copied into a Bundle by buildPrintParam on each
   * commit; m_gaplen is only set here, so GAP_LENGTH is always 3 from this class.
   */
  private float m_gaplen = 3;
  private int m_density = 5;
  private int m_speed = 2;
  /**
   * 获取所有打印机的名称，以逗号分隔
   */
  @JavascriptInterface
  public String getAllPrinters(){
    // An empty filter is passed to the named overload.
    return getAllPrinters("");
  }
  /**
   * 获取所有打印机的名称，以逗号分隔
   */
  @JavascriptInterface
  public String getAllPrinters(String printerName){
    // Names are joined with a leading comma, then the first character is dropped: devices A and B
    // produce ",A,B" and then "A,B".
    String names = "";
    List<PrinterDevice> list = BluetoothUtils.getAllPrinters(printerName);
    // With no devices, callers receive this fixed message text rather than an empty string, so a
    // JavaScript caller must compare against it.
    if(list.isEmpty()){
      return "未找到打印机";
    }
    for(PrinterDevice dev : list){
      names +="," + dev.getName();
    }
    return names.substring(1);
  }

  /**
   *  选择默认的打印机并打开连接
   */
  @JavascriptInterface
  public boolean openPrinter(){
    // The stored context is cast to Activity for the chooser, so an instance built with a
    // non-Activity context fails this cast.
    PrinterDevice dev = IMJPrinterSelect.getDefaultPrinter((Activity)m_context, m_printers);
    PrinterType type = dev.getType();
    // NOPRINTER or CANCEL from the chooser returns false without any connection attempt.
    if( type == PrinterType.NOPRINTER ) return false;
    else if( type == PrinterType.CANCEL) return false;	
    return openPrinterByAddress(dev);
  }
  /**
   *  按名称打开打印机，名称为空时连接第一个已配对的打印机
   */
  @JavascriptInterface
  public boolean openPrinter(String pname){
    // A null or empty name falls back to the first bonded Bluetooth printer.
    if(TextUtils.isEmpty(pname)){
      return mMachine.do_connect(BluetoothUtils.getFirstBondedPrinter());
    }else {
      return mMachine.do_connect(pname);
    }
  }


  /**
   * 为Java层提供支持的
   * @param dev
   * @return
   */
  public boolean openPrinterByAddress(PrinterDevice dev){
    return mMachine.do_connect(dev);
  }
  /**
   * 供Java层调用的函数
   */
  public PrinterDevice getPrinterInfo(){
    return mMachine.getPrinterInfo();
  }
  /**
   * 获取打印机的名称
   * @return
   */
  @JavascriptInterface
  public String getPrinterName(){
    return mMachine.getPrinterInfo().getName();
  }

  @JavascriptInterface
  public String getErrorMessage(){
    // Reads the library-wide g_error from IMJLibConfig, not a value held by this instance.
    return IMJLibConfig.g_error;
  }

  @JavascriptInterface
  public int getPrinterDpi(){
    return mMachine.getPrinterInfo().getDpi();
  }
  
  public void setPrintParam(){
    // Sends the current settings to the machine without printing anything.
    Bundle printparam = buildPrintParam();
    mMachine.setPrinterParam(printparam);
  }
  //刷新打印机的参数信息
  @JavascriptInterface
  public boolean refreshPrinterParams(){
    return mMachine.do_refresh();
  }

  @JavascriptInterface
  public void setPaperType(int val){
    // Stored only; the value reaches the printer the next time buildPrintParam runs, for example
    // in commitJob or drawLabelWithXML(String, int), and a negative value omits GAP_TYPE entirely.
    m_paperType = val;
  }

  @JavascriptInterface
  public void setPrintDensity(int val){
    // Stored only until the next buildPrintParam; a negative value drops PRINT_DENSITY from the
    // Bundle.
    m_density = val;
  }

  @JavascriptInterface
  public void setPrintSpeed(int val){
    // Stored only until the next buildPrintParam; a negative value drops PRINT_SPEED from the
    // Bundle.
    m_speed = val;
  }
  
  @JavascriptInterface
  public boolean isPrinterOpened(){
    // Only Connected counts as open; every other connection state yields false.
    return mMachine.getPrinterConnStatus() == PrinterConnStatus.Connected ? true:false;
  }
  /**
   * 等待里面状态发生改变
   * @param statecode  希望打印机状态达到的码
   * @param timeout  	超时时间，单位是毫秒 ms
   * @return false状态在指定的时间内没有转到指定状态，true状态到了指定的状态
   */
  public boolean waitPrinterConnStatus(PrinterConnStatus statecode, int timeout){
    // The timeout is in milliseconds; connectAndPrintXML calls this with 10000.
    return mMachine.do_waitPrinterConnStatus(statecode,timeout);
  }

  /**
   * 获取连接的状态
   */
  public PrinterConnStatus getPrinterConnStatus(){
    return mMachine.getPrinterConnStatus();
  }
  /**
   * 取消当前的所有工作
   */
  @JavascriptInterface
  public void cancel(){
    mMachine.do_cancel();
  }
  /**
   * 关闭连接
   */
  @JavascriptInterface
  public void closePrinter(){
    mMachine.do_disconnect();
  }

  @JavascriptInterface
  public boolean reopenPrinter(){
    return mMachine.do_reconnect();
  }
  
  @JavascriptInterface
  public boolean reopenPrinterSync(){
    return mMachine.do_reconnectSync();
  }
  @JavascriptInterface
  public boolean openPrinterSync(String pcommand) {
    if(TextUtils.isEmpty(pcommand)){
       // Same fallback as openPrinter(String): an empty or null argument connects to the first
       // bonded printer, here through the synchronous machine call.
       return mMachine.do_connectSync(BluetoothUtils.getFirstBondedPrinter());
    }else {
       return mMachine.do_connectSync(pcommand);
    }
  }

  @JavascriptInterface
  public void quit(){
    mMachine.do_quit();
  }
  /**
   * 批量打印开始
   * @param ntotalpage  总共的页数
   * @param printparam  参数信息
   * @return true 打印开始
   */
  public boolean batchStart(int ntotalpage, Bundle printparam){
    // The batch calls must run in the order batchStart, one batchPrint per bitmap, then
    // batchFinish, as drawLabelWithXML does.
    return mMachine.do_batchStart(ntotalpage, printparam);
  }

  /**
   * 批量打印
   * @param bitmap
   * @param copynum
   * @return
   */
  public boolean batchPrint(Bitmap bitmap, int copynum){
    return mMachine.do_batchPrint(bitmap, copynum);
  }

  /**
   * 结束该次打印
   * @return
   */
  public boolean batchFinish(){
    return mMachine.do_batchFinish();
  }
    
  /**
   * 打印位图
   */
  public boolean printBitmap(Bitmap bitmap, Bundle printparam){
    return mMachine.do_print(bitmap, printparam);
  }
  
  /**
   * 打印绘制对象的内容
   * @param idraw
   * @param printparam
   * @return
   */
  public boolean printATBitmap(IIMJDrawBase idraw, Bundle printparam){
    return mMachine.do_printDraws(idraw, printparam);
  }
  
  @JavascriptInterface
  public void drawLabelWithXML(String szXML, int number){
    Bundle printparam = buildPrintParam();
    // The copy count travels in the Bundle under PRINT_COPIES and is read back for each page in
    // the Bundle overload.
    printparam.putInt("PRINT_COPIES", number);
    drawLabelWithXML(szXML,printparam);
  }

  @JavascriptInterface
  public void drawLabelWithJson(String json, int number){
    // The JSON is converted to XML first, so both entry points share the same parsing and printing
    // path.
    drawLabelWithXML(XmlDataModel.JsonToXml(json), number);
  }

  @JavascriptInterface
  public boolean connectAndPrintXML(String json){
    // Short-circuit: openPrinter() runs only when no connection is open, and it shows the printer
    // chooser.
    if( isPrinterOpened() || openPrinter() ) {
      // Waits up to 10000 ms for Connected; on timeout nothing is drawn and false is returned.
      boolean conn = waitPrinterConnStatus(PrinterConnStatus.Connected, 10000);
      if (!conn) return false;
      // Prints one copy; true is returned once this call returns, whatever the batch calls
      // reported.
      drawLabelWithJson(json, 1);
      return true;
    }else{
      return false;
    }
  }

  @JavascriptInterface
  public void drawLabelWithXML(String szXML, Bundle printparam){
    //把模型信息解析出来
    IMJResult ret = m_builder.prepareModels(szXML, "");
    // On a parse failure a toast is shown and the method returns before batchStart, so no batch is
    // left open.
    if( ret != IMJResult.SUCCESS ){
      IMJToast.show ("数据提交不成功");
      return;
    }
    // The total passed is the number of models, not pages: two models with three pages each give
    // 2.
    batchStart(m_builder.m_models.size(), printparam);
    for(int i = 0; i < m_builder.m_models.size(); i++){
      PrintModel curModel = m_builder.m_models.get(i);
      // Each model gets the connected printer's name and dpi before rendering, so its page bitmaps
      // match that printer's resolution.
      curModel.setPrinterInfo(mMachine.getPrinterName(), mMachine.getPrinterInfo().getDpi());
      List<PrtPage> pages = curModel.getLabelPrintPages(true, true );
      for(int j=0; j<pages.size(); j++){
        PrtPage page = pages.get(j);
        Bitmap bitmap = null;

        //-------把背景改成白色的---
        {
          // A new ARGB_8888 bitmap of the same size is filled white and the page is drawn over it,
          // so transparent page pixels become white instead of staying transparent.
          Bitmap b = page.m_bmp;
          bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          Paint paint = new Paint();
          paint.setColor(Color.WHITE);
          canvas.drawRect(new Rect(0, 0, page.m_bmp.getWidth(), page.m_bmp.getHeight()), paint);
          paint = new Paint();
          canvas.drawBitmap(page.m_bmp, 0, 0, paint);
        }

        // The connection is checked per page, so if it drops mid-loop the remaining pages take the
        // preview branch.
        if( isPrinterOpened()){
          // Falls back to 1 copy when the Bundle has no PRINT_COPIES entry.
          int copy = printparam.getInt("PRINT_COPIES", 1);
          batchPrint(bitmap, copy);
        }else{
          // j is reset for every model, so with no printer the first page of each model is
          // reported through the callback, always with progress PrintPageStart and count 1.
          if( m_callback != null && j==0){//未连接打印机时只回调第一张作为预览
            m_callback.onPrintProgress(null, bitmap, PrintProgress.PrintPageStart, 1);
          }
        }
      }
    }
    // batchFinish runs after the loop even when no page was printed because the printer was not
    // open.
    batchFinish();
  }

  /**
   *  任务开始
   */
  @JavascriptInterface
  public boolean startJob(double widthmm,double heightmm, int orientation)
  {
    // Sizes become hundredths of a millimetre before the call, e.g. 60 mm by 40 mm gives 6000 by
    // 4000; this overload always uses 203 dpi.
    return m_drawer.startJob(MM_2_01MM(widthmm),MM_2_01MM(heightmm),0,orientation,1,null, 203) == IMJDrawResult.OK ? true:false;
  }
  /**
   * @param widthmm 单位毫米
   * @param heightmm 单位毫米
   * @param orientation 打印方向
   * @param dpi 像素密度
   * @return
   */
  @JavascriptInterface
  public boolean startJob(double widthmm, double heightmm, int orientation, int dpi)
  {
    // Same as the overload above, except the caller chooses the dpi.
    return m_drawer.startJob(MM_2_01MM(widthmm),MM_2_01MM(heightmm),0,orientation,1,null,dpi) == IMJDrawResult.OK ? true:false;
  }

  /**
   * 中断任务
   */
  @JavascriptInterface
  public void abortJob(){
    m_drawer.abortJob();
  }

  @JavascriptInterface
  public boolean commitJob()
  {
    // Parameters are rebuilt from the current fields on each commit, so setter changes made since
    // the last commit take effect here.
    Bundle param = buildPrintParam();
    return commitJobWithParam(param);
  }
  
  /**
   * 根据当前设置，生成默认的打印参数信息
   * @return 打印参数
   */
  private Bundle buildPrintParam(){
    // With the defaults the Bundle holds GAP_TYPE 2, GAP_LENGTH 3, PRINT_DENSITY 5 and PRINT_SPEED
    // 2; after setPrintSpeed(-1) it holds only the first three.
    Bundle param = new Bundle();

    //只放入非负的参数
    if( m_paperType >=0 ) param.putInt("GAP_TYPE", m_paperType);
    if( m_gaplen >=0 ) param.putFloat("GAP_LENGTH", m_gaplen );
    if( m_density >=0 ) param.putInt("PRINT_DENSITY", m_density );
    if( m_speed >=0 ) param.putInt("PRINT_SPEED", m_speed );
    return param;
  }

  /**
   * 以指定参数提交任务
   * @param param 打印的参数信息
   * @return
   */
  public boolean commitJobWithParam(Bundle param){
    //强制结束数据的提交
    m_drawer.finishJob();
    // The result of the finishJob call above is not checked; the drawer is printed in whatever
    // state it has reached.
    return mMachine.do_printDraws(m_drawer, param);
  }

  @Override
  @JavascriptInterface
  public boolean startPage()
  {
    // Like every drawing wrapper here, true only when the drawer returns IMJDrawResult.OK; any
    // other result becomes false.
    return m_drawer.startPage() == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public void finishPage(){
    Clog.v("FINISHPAGE");
    // Unlike startPage and finishJob, the drawer's result is not returned to the caller.
    m_drawer.finishPage();
  }

  @JavascriptInterface
  public boolean finishJob()
  {
    return m_drawer.finishJob() == IMJDrawResult.OK ? true:false;
  }

  /**
   * 得到Job的数据预览图
   * @return
   */
  public List<Bitmap> getJobPages(){
    return m_drawer.getJobPages();
  }

  /**
   * 得到JS项目需要的数据
   * @return
   */
  @JavascriptInterface
  public String getJobFirstPagePreview(){
    List<Bitmap> list = m_drawer.getJobPages();
    // A null or empty page list yields an empty string, so JavaScript can test for "" before
    // showing a preview.
    if( list == null || list.size() == 0 ) return "";
    Bitmap thumb = list.get(0);
    
    //给一个灰色的静态背景
    Bitmap largeBit = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(largeBit);
    canvas.drawColor(0xffcccccc);
    canvas.drawBitmap(thumb, 0, 0, null);

    // Returned as a Base64 string because a Bitmap cannot cross the JavaScript bridge.
    return IMJBitmap.bitmapToBase64(largeBit, false);
  }

  /**
   * 把dpi设置为打印机的dpi
   */
  @JavascriptInterface
  public void setPrinterDpi(){
    // Takes the dpi from the connected printer's info, so it belongs after a connection is made
    // and before drawing.
    m_drawer.setDpi(mMachine.getPrinterInfo().getDpi());
  }

  @JavascriptInterface
  public void setDpi(int dpi)
  {
    m_drawer.setDpi(dpi);
  }

  /**
   * 获取dpi
   * @return
   */
  @JavascriptInterface
  public int getDpi()
  {
    return m_drawer.getDpi();
  }
  
  /**
   * 得到当前对象的放置方向，请参考Orientation
   */
  @JavascriptInterface
  public int getItemOrientation(){
    return m_drawer.getItemOrientation();
  }
  /**
   * 设置当前对象的放置方向，请参考Orientation
   */
  @JavascriptInterface
  public void setItemOrientation(int orientation){
    m_drawer.setItemOrientation(orientation);
  }  

  @JavascriptInterface
  public int getItemHorizontalAlignment()
  {
    return m_drawer.getItemHorizontalAlignment();
  }
  @JavascriptInterface
  public void setItemHorizontalAlignment(int AT)
  {
    m_drawer.setItemHorizontalAlignment(AT);
  }

  @JavascriptInterface
  public int getItemVerticalAlignment()
  {
    return m_drawer.getItemVerticalAlignment();
  }
  @JavascriptInterface
  public void setItemVerticalAlignment(int AT)
  {
    m_drawer.setItemVerticalAlignment(AT);
  }

  @JavascriptInterface
  public int getItemPenAlignment()
  {
    return m_drawer.getItemPenAlignment();
  }

  @JavascriptInterface
  public void setItemPenAlignment(int AT)
  {
    m_drawer.setItemPenAlignment(AT);
  }

  @JavascriptInterface
  public boolean drawText(String value,
      double left,double top,double width,double height,
      double lineHeightmm,int fontStyle)
  {
    // Every length, including line height, is converted: left 2.5 mm becomes 250 and lineHeightmm
    // 3.5 becomes 350, while fontStyle is passed unchanged.
    return m_drawer.drawText(value,
        MM_2_01MM(left), MM_2_01MM(top), MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineHeightmm),fontStyle) == IMJDrawResult.OK ? true:false;
  }

  /**
   *
   * @param value     文本内容
   * @param left      左起始位置 MM单位
   * @param top       顶部起始位置 MM单位
   * @param width     总宽度 MM单位
   * @param height    总长度 MM
   * @param lineHeightmm    行高  MM单位
   * @param fontStyle   TextFontStyle 不方便转型，只能使用int来代替
   * @param lineSpace   行间距
   * @return
   */
  @JavascriptInterface
  public boolean drawTextRegular(String value, double left, double top, double width, double height, double lineHeightmm, int fontStyle, float lineSpace) {
    // Forwards exactly the same drawer call and conversions as drawText.
    return m_drawer.drawText(value,
        MM_2_01MM(left), MM_2_01MM(top), MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineHeightmm),fontStyle) == IMJDrawResult.OK ? true:false;
  }

  /**
   *
   * @param value     文本内容
   * @param left      左起始位置 MM单位
   * @param top       顶部起始位置 MM单位
   * @param width     总宽度 MM单位
   * @param height    总长度 MM
   * @param lineHeightmm    行高  MM单位
   * @param fontStyle   TextFontStyle 不方便转型，只能使用int来代替
   * @param lineSpace   行间距
   * @return
   */
  @JavascriptInterface
  public boolean drawTextWithIndent(String value, double left, double top, double width, double height , double lineHeightmm, int fontStyle, float lineSpace) {
    // Forwards exactly the same drawer call and conversions as drawText.
    return m_drawer.drawText(value,
        MM_2_01MM(left), MM_2_01MM(top), MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineHeightmm),fontStyle) == IMJDrawResult.OK ? true:false;
  }

  /**
   *
   * @param value     文本内容
   * @param left      左起始位置 MM单位
   * @param top       顶部起始位置 MM单位
   * @param width     总宽度 MM单位
   * @param height    总长度 MM
   * @param lineHeightPercent    行高  MM单位
   * @param fontStyle   TextFontStyle 不方便转型，只能使用int来代替
   * @param lineSpace   行间距
   * @return
   */
  @JavascriptInterface
  public boolean drawTextWithScale(String value, double left, double top, double width, double height, double lineHeightPercent, int fontStyle, float lineSpace, boolean isRotateTextInvert) {
    // Forwards exactly the same drawer call and conversions as drawText.
    return m_drawer.drawText(value,
        MM_2_01MM(left), MM_2_01MM(top), MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineHeightPercent),fontStyle) == IMJDrawResult.OK ? true:false;
  }

  
  @JavascriptInterface
  public boolean drawRichText(String value,
      double left,double top,double width,
      double height,double lineHeightmm,int fontStyle)
  {
    // Uses the same millimetre conversion as drawText, but on the drawer's rich-text method.
    return m_drawer.drawRichText(value,
        MM_2_01MM(left), MM_2_01MM(top), MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineHeightmm),fontStyle) == IMJDrawResult.OK ? true:false;
  }
  
  @JavascriptInterface
  public boolean draw1DBarcode(String value,
                               int    barcodeType,
                               double left,
                               double top,
                               double width,
                               double height,
                               double textHeightmm){
    // barcodeType is passed unchanged; a textHeightmm of 0 converts to 0.
    return  m_drawer.draw1DBarcode(value,
        barcodeType,
        MM_2_01MM(left),
        MM_2_01MM(top),
        MM_2_01MM(width),
        MM_2_01MM(height),
        MM_2_01MM(textHeightmm)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean draw2DQRCode(String value,
                              double left,
                              double top,
                              double width
  )
  {
    // Width is passed as both width and height, so the code area is square: 20 mm gives 2000 by
    // 2000.
    return m_drawer.draw2DQRCode(value,
        MM_2_01MM(left),
        MM_2_01MM(top),
        MM_2_01MM(width),
        MM_2_01MM(width)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean draw2DPdf417(String value,
      double left,double top,double width,double height)
  {
    return  m_drawer.draw2DPdf417(value,
        MM_2_01MM(left),MM_2_01MM(top),MM_2_01MM(width),MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }
  /**
   * 参数单位： 毫米
   * */
  @JavascriptInterface
  public boolean drawRectangle(double left,
                               double top,
                               double width,
                               double height,
                               double lineWidth)
  {
    // The line width is in millimetres too: 0.3 mm becomes 30.
    return m_drawer.drawRectangle(
        MM_2_01MM(left), MM_2_01MM(top),
        MM_2_01MM(width), MM_2_01MM(height),
        MM_2_01MM(lineWidth)) == IMJDrawResult.OK ? true:false;
  }
  
  @JavascriptInterface
  public boolean fillRectangle(double left,
      double top,
      double width,
      double height)
  {
    // The filled variant takes no line width.
    return m_drawer.drawFillRectangle(
        MM_2_01MM(left), MM_2_01MM(top),
        MM_2_01MM(width), MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawRoundRectangle(double left,double top,double width,double height,
                                    double heightwidth,
                                    double heightheight,
                                    double lineWidth)
  {
    // The two corner values are converted in the same way as the other lengths.
    return m_drawer.drawRoundRectangle(MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),
        MM_2_01MM(heightwidth),MM_2_01MM(heightheight),
        MM_2_01MM(lineWidth)) == IMJDrawResult.OK ? true:false;
  }
  
  @JavascriptInterface
  public boolean fillRoundRectangle(double left,double top,double width,double height,
      double heightwidth,
      double heightheight)
  {
    return m_drawer.drawFillRoundRectangle(MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),
        MM_2_01MM(heightwidth),MM_2_01MM(heightheight)) == IMJDrawResult.OK ? true:false;
  }
  /**
   * 参数单位是毫米
   * */
  @JavascriptInterface
  public boolean drawEllipse(double left,double top,double width,double height,
                             double lineWidth)
  {
    return m_drawer.drawEllipse(MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),
        MM_2_01MM(lineWidth)) == IMJDrawResult.OK ? true:false;
  }
  
  @JavascriptInterface
  public boolean fillEllipse(double left,double top,double width,double height)
  {
    return m_drawer.drawFillEllipse(MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawCircle(double left,double top,double radius,double lineWidth)
  {
    // The radius is doubled before conversion: a radius of 5 mm becomes 1000.
    return m_drawer.drawEllipse(MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(radius*2),MM_2_01MM(lineWidth)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean fillCircle(double left,double top,double radius)
  {
    // The radius is doubled before conversion, as in drawCircle.
    return m_drawer.drawFillEllipse(MM_2_01MM(left), MM_2_01MM(top),
        MM_2_01MM(radius * 2)) == IMJDrawResult.OK ? true : false;
  }
  @JavascriptInterface
  public boolean drawLine(double x1,double y1,double x2,double y2,double lineWidth)
  {
    return m_drawer.drawLine(MM_2_01MM(x1),MM_2_01MM(y1),
        MM_2_01MM(x2),MM_2_01MM(y2),
        MM_2_01MM(lineWidth)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawDashLine(double x1,double y1,double x2,double y2,
                              double lineWidth,
                              double[] dashLen,int dashCount
  )
  {
    // A null array returns false without drawing; an empty array is passed on as an empty int
    // array.
    if( dashLen == null ) return false;
    int[] mm_dash = new int[dashLen.length];
    for(int i=0; i<mm_dash.length; i++ )
    {
      // Each dash length is converted on its own: {1.5, 0.5} mm becomes {150, 50}.
      mm_dash[i] = MM_2_01MM(dashLen[i]);
    }
    return m_drawer.drawDashLine(MM_2_01MM(x1),MM_2_01MM(y1),
        MM_2_01MM(x2),MM_2_01MM(y2),
        MM_2_01MM(lineWidth),
        mm_dash,dashCount) == IMJDrawResult.OK ? true: false;
  }

  @JavascriptInterface
  public boolean drawDashLine2(double x1,double y1,double x2,double y2,double lineWidth,
      double dashLen1, double dashLen2)
  {
    // The two dash lengths go to the drawer as separate arguments, not as an array.
    return m_drawer.drawDashLine(MM_2_01MM(x1),MM_2_01MM(y1),
        MM_2_01MM(x2),MM_2_01MM(y2),
        MM_2_01MM(lineWidth),
        MM_2_01MM(dashLen1), MM_2_01MM(dashLen2)) == IMJDrawResult.OK ? true: false;
  }

  @JavascriptInterface
  public boolean drawDashLine4(double x1,double y1,double x2,double y2,double lineWidth,
                               double dashLen1, double dashLen2, double dashLen3, double dashLen4)
  {
    return m_drawer.drawDashLine(MM_2_01MM(x1),MM_2_01MM(y1),
        MM_2_01MM(x2),MM_2_01MM(y2),
        MM_2_01MM(lineWidth),
        MM_2_01MM(dashLen1), MM_2_01MM(dashLen2),
        MM_2_01MM(dashLen3), MM_2_01MM(dashLen4)) == IMJDrawResult.OK ? true: false;
  }
  /**
   *
   * @param fileName 文件的全路径
   * @param threshold 门槛值
   * @param left
   * @param top
   * @param width
   * @param height
   */
  @JavascriptInterface
  public boolean drawImageWithThreshold(String fileName,
      double left,double top,double width,double height,
      int threshold)
  {
    // The threshold is passed unchanged; only the lengths are converted.
    return m_drawer.drawImage(fileName,
        MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),threshold) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawImage(String fileName,
                           double left,double top,
                           double width,double height)
  {
    return m_drawer.drawImage(fileName,
        MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }

  /**
   * 根据图片的Base64显示图片
   * @param base64
   * @param width
   * @param height
   * @return
   */
  @JavascriptInterface
  public boolean drawImageBase64(String base64 , double left,double top,
                                 double width,double height
  ){
    // The decoded bitmap is drawn with a fixed threshold argument of 256.
    Bitmap bitmap = IMJBitmap.base64ToBitmap(base64);
    return m_drawer.drawBitmap(bitmap,
        MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),256) == IMJDrawResult.OK ? true:false;
  }

  /**
   * 根据实际尺寸打印
   * @param fileName
   * @param left
   * @param top
   * @return
   */
  @JavascriptInterface
  public boolean drawImageWithActualSize(String fileName,double left,double top)
  {
    // No size is given, so the drawer decides the printed size from the image itself.
    return m_drawer.drawImage(fileName,MM_2_01MM(left),MM_2_01MM(top)) == IMJDrawResult.OK ? true:false;
  }

  /////////////////////////////////
  //---  直接传递bitmap，或者其他的Stream
  ///////////////////////////////
  /**
   * 添加图片信息，指定位置、尺寸和门槛值
   */
  public boolean drawBitmapWithThreshold(Bitmap bitmap,
      double left,double top,
      double width,double height,int threshold)
  {
    // Java-only overloads taking a Bitmap directly; the positions are converted the same way as in
    // the other drawing methods.
    return m_drawer.drawBitmap(bitmap,MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),threshold) == IMJDrawResult.OK ? true:false;
  }
  /**
   * 添加图片信息，指定位置和尺寸
   */
  public boolean drawBitmap(Bitmap bitmap,
      double left,double top,
      double width,double height)
  {
    return m_drawer.drawBitmap(bitmap,MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }

  public boolean drawBitmapWithActualSize(Bitmap bitmap,double left,double top)
  {
    return m_drawer.drawBitmap(bitmap,MM_2_01MM(left),MM_2_01MM(top)) == IMJDrawResult.OK ? true:false;
  }

  /////////////
  ////////传递stream来显示的
  ////////////
  @JavascriptInterface
  public boolean drawBitmapStreamWithThreshold(InputStream stream,
      double left,double top,
      double width,double height,int threshold
  ){
    // Same conversion as the Bitmap overloads, but the drawer reads the image from the stream.
    return m_drawer.drawBitmap(stream,
        MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height),threshold) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawBitmapStream(InputStream stream,
      double left,double top,
      double width,double height
  ){
    return m_drawer.drawBitmap(stream,
        MM_2_01MM(left),MM_2_01MM(top),
        MM_2_01MM(width),MM_2_01MM(height)) == IMJDrawResult.OK ? true:false;
  }

  @JavascriptInterface
  public boolean drawBitmapStreamWithActualSize(InputStream stream,
      double left,double top
  ){
    return m_drawer.drawBitmap(stream, MM_2_01MM(left), MM_2_01MM(top)) == IMJDrawResult.OK ? true : false;
  }

  //--- 背景设置

  /**
   * 设置页面的初始背景色
   * @param backgroundargb ARGB的颜色请参照{@link Color}
   */
  public void setPageBackground(int backgroundargb)
  {
    // The int is an ARGB colour, e.g. Color.WHITE.
    m_drawer.setBackground(backgroundargb);
  }

  /**
   * 该方法是为了JS页面框架准备准备的
   * @param name  需要获取的按键数据
   * @param obj   一般是Map
   * @return obj是Map时返回对应的值，否则返回-1
   */
  @JavascriptInterface
  public Object getValue(String name , Object obj)
  {
    // For a Map this returns the entry for name, or null when it is missing; any other object,
    // including null, gives a boxed -1.
    if( obj instanceof Map )
    {
      return ((Map<?, ?>) obj).get(name);
    }else{
      return -1;
    }
  }

  /**
   * 设置水平方向属性 left/center/right
   * @param  horzAlign 水平对齐方式
   * @return
   */
  @JavascriptInterface
  public boolean setTextHorzAlignment(int horzAlign){
    // Same drawer call as setItemHorizontalAlignment, but the drawer's result is reported back as
    // a boolean.
    return m_drawer.setItemHorizontalAlignment(horzAlign) == IMJDrawResult.OK;
  }

  /**
   *
   * @param text
   * @param left  参数单位是 MM
   * @param top
   * @param width
   * @param height
   * @return
   */
  @JavascriptInterface
  public boolean LoadText(String text , float left , float top , float width , float height){
    // Defaults to a 3 mm line height and font style 0.
    return drawText(text,left,top,width,height,3.0D,0);
  }
  @JavascriptInterface
  public boolean LoadText(String text , float left , float top , float width , float height , float lineheight){
    return drawText(text,left,top,width,height,lineheight,0);
  }
  @JavascriptInterface
  public boolean LoadText(String text , float left , float top , float width , float height , float lineheight ,int  fontstyle){
    return drawText(text,left,top,width,height,lineheight,fontstyle);
  }

  /**
   *
   * @param text
   * @param left
   * @param top
   * @param width
   * @param height
   * @return
   */
  @JavascriptInterface
  public boolean LoadBarcode1D(String text, float left, float top, float width, float height){
    // Always uses barcode type 28 and a text height of 0.
    return draw1DBarcode(text, 28, left, top, width, height, 0);
  }

  @JavascriptInterface
  public boolean LoadQRCode(String text, float left, float top, float size){
    // The size becomes both sides of the square code.
    return draw2DQRCode(text, left, top, size);
  }
  public boolean LoadImage(Bitmap bitmap, float left, float top, float width, float height){
    return drawBitmap(bitmap, left, top, width, height);
  }
  public boolean LoadLine(int lineType ,float left, float top, float width, float height){
    // The end point is the start plus width and height, drawn 1 mm wide: left 2, top 3, width 10,
    // height 0 gives a horizontal line from (2,3) to (12,3).
    return drawLine(left, top, left + width, top + height, 1);
  }
  public boolean LoadRect(int rectType, float lineWidth, boolean fillRect, float left, float top, float width, float height){
    if( fillRect ){
      // rectType 0 selects a rectangle and any other value an ellipse; fillRect picks the filled
      // variants, which take no line width.
      return rectType== 0 ? fillRectangle(left, top, width, height) : fillEllipse(left, top, width, height);
    }
    return rectType== 0 ? drawRectangle(left, top, width, height, lineWidth) : drawEllipse(left,top,width,height,lineWidth);
  }
  /**
   * 获取打印机的状态
   * @return {@link PrinterStatus}
   */
  @JavascriptInterface
  public int getPrinterStatus(){
    // When the printer is not open, the code for PrinterStatus.Other is returned without querying
    // the machine.
    if( !isPrinterOpened()) return PrinterStatus.Other.getStatusCode();
    return mMachine.do_getstatus();
  }

  private static int MM_2_01MM(double lenMM)
  {
    // The int cast truncates toward zero, so 2.5 mm gives 250 while 0.004 mm gives 0.
    return (int) ( lenMM * 100 );
  }
}
