/*
 * Builds CPCL command streams for receipt and label printers on top of baseHelper. Most methods
 * format one command line (text, barcode, QR, box, line or bitmap raster) and hand it to addCmd. A
 * page starts with printAreaSize, which clears the buffer and adds the "!" header, and ends with
 * Print or PoPrint, which append the terminator and return joinCmds. Text is encoded with
 * LanguageEncode, which Encoding sets, so choose the charset before adding text. Bitmaps pass
 * through PrinterDataCore and, optionally, LZOCompress; other methods bypass the buffer, writing
 * with writeBytesToPrinter and reading replies with ReadDataFromPrinter for status, model, version
 * and settings.
 */
package com.selrabex.imjlib.imjprintsdk.cpcl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.lzo.LZOCompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class cpclHelper   extends baseHelper
{
	public String TEXT = "";
	public String TEXT90 = "";
	public String TEXT180 = "";
	public String TEXT270 = "";
	public String TEXT_Anti_White = "";
    public String CONCAT = "CONCAT";
    public String VCONCAT = "VCONCAT";
    public String CENTER  = "CENTER";
    public String LEFT = "LEFT";
    public String RIGHT ="RIGHT";

    public String BARCODE = "BARCODE";
    public String VBARCODE = "VBARCODE";
    public String UPCA2 = "UPCA2";
    public String UPCA5 = "UPCA5";
    public String UPCA  = "UPCA";
    public String UPCE2  = "UPCE2";     
    public String UPCE5  = "UPCE5";
    public String UPCE  = "UPCE";
    public String EAN13 = "";  
    public String EAN132 = ""; 
    public String EAN135 = "";
    public String EAN8 = "";
    public String EAN82 = "";
    public String EAN85 = "";
    public String code39 = "39"; 
    public String code39C = "";  
    public String F39 = ""; 
    public String F39C = ""; 
    public String code93 = "93";
    public String I2OF5 = ""; 
    public String I2OF5C = ""; 
    public String I2OF5G = ""; 
    public String code128 = "128"; 
    public String UCCEAN128  ="UCCEAN128";
    public String CODABAR = "CODABAR";
    public String CODABAR16 = "CODABAR16";
    public String MSI = "";
    public String MSI10 = ""; 
    public String MSI1010 = ""; 
    public String MSI1110= ""; 
    public String POSTNET = "POSTNET"; 
    public String FIM = ""; 
    public String EXPANDED_GRAPHICS = ""; 
    public String VEXPANDED_GRAPHICS = "";
    public String COMPRESSED_GRAPHICS = "";
    public String VCOMPRESSED_GRAPHICS = "";  
    
    /*
	 * 赋值外部日志输出开关，如果需要输出日志，就轻写true,否则false
	 * */
	public boolean isLog = false;
	/*
	 * 赋值指令是否保存到文件，如果需要保存就填写true,否则false
	 * */
	public boolean isWriteLog = false;
	/*
	 * 赋值指令显示格式是否为16进制格式，如果需要就填写true,否则false
	 * */
	public boolean isHex = false;
	
	/*
	 * 赋值是否需要显示执行指令的时间，如果需要就填写true,否则false
	 * */
	public boolean isTime = false;
	
	/*
	 * 赋值是否读取日志，读取是哪类型返回值
	 * */
	public boolean  isReadLog = false;
	/**
	 * 获取打印状态前辍
	 */
	public String ENDSTATUS = "CC";
	
	/**************************************A300 CPCL打印机********************************/
	public String PRINT_NAME_A300 = "";
	/**************************************A310 CPCL打印机********************************/
	public String PRINT_NAME_A310 = "";
	/**************************************A330 CPCL打印机********************************/
	public String PRINT_NAME_A330 = "";
	/**************************************A350 CPCL打印机********************************/
	public String PRINT_NAME_A350 = "";
	/**************************************A388 CPCL打印机********************************/
	public String PRINT_NAME_A388 = "";
	/**************************************A390 CPCL打印机********************************/
	public String PRINT_NAME_A390 = "";
	/**************************************3寸热敏CPCL打印机********************************/
	public String PRINT_NAME_BMA3 = "";
	
	/**************************************F35 CPCL打印机********************************/
	public String PRINT_NAME_F35 = "";
	/**************************************300BU CPCL打印机******************************************/
	public String PRINT_NAME_300BU = "";
	
	/**************************************4寸热敏cpcl打印机********************************/
	public String PRINT_NAME_A398 = "";
	/**************************************2寸热敏CPCL打印机********************************/
	public String PRINT_NAME_BMAU32S_SC = "";
	public String PRINT_NAME = "";
	
	/**************************************CPCL画布位置、类型********************************/
	/*小票*/
	public final int  PAGE_STYPE_RECEIPT = 48;
	/*标签*/
	public final int  PAGE_STYPE_LABEL = 49;	
	/*左侧上对齐黑标纸*/
	public final int PAGE_STYPE_LEFT_TOP_BM = 50;
	/*左侧下对齐黑标纸*/
	public final int PAGE_STYPE_LEFT_BEL_BM = 51;
	/*右侧上对齐黑标纸*/
	public final int PAGE_STYPE_RIGHT_TOP_BM = 52;
	/*右侧下对齐黑标纸*/
	public final int PAGE_STYPE_RIGHT_BEL_BM = 53;
	/*中间上对齐*/
	public final int PAGE_STYPE_CENTRAL_TOP_BM = 54;
	/*中间下对齐*/
	public final int PAGE_STYPE_CENTRAL_BEL_BM = 55;
	/*2inch 采用左侧上对齐黑标纸*/
	public final int PAGE_STYPE_2INCH_LEFT_TOP_BM = 56;
	/*2inch 采用左侧下对齐黑标纸*/
	public final int PAGE_STYPE_2INCH_LEFT_BEL_BM = 57;
	
	/*四寸纸打印类型*/
	/*小票*/
	public final int Paper_FourInch_Receipt = 0;
	/*标签*/
	public final int  Paper_FourInch_Label = 2;	
	/*二孔黑标纸*/
	public final int Paper_FourInch_TWO_BM = 4;
	/*三孔黑标纸*/
	public final int Paper_FourInch_THREE_BM = 5;
	/*四孔黑标纸*/
	public final int Paper_FourInch_FOUR_BM = 6;
	
	/**************************************CPCL错误********************************/
	/*参数错误*/
	public final int ERROR_PARAMRTER = -2;			 
	
	
	/**************************************CPCL打印机指令********************************/
	/*设置打印纸类型*/
	public final byte SETTING_PAPER = -50;	

	
	/**************************************Activity********************************/
	
	/*IMAGE FILE*/
	public final int ACTIVITY_IMAGE_FILE = 0X01;
	/*PRN FILE*/
	public final int ACTIVITY_PRNFILE = 0X02;
	/*CONNECT BT*/
	public final int ACTIVITY_CONNECT_BT = 0X03;
	/*CONNECT WIFI*/
	public final int ACTIVITY_CONNECT_WIFI = 0X04;
	
	public int BitmapWidth = 0;
	public int PrintDataHeight = 0;
	
    /**
     * 设置打印区域-用于标签打印机
     * @param	OffSet:位移数量
     * 			Horizontal:横向数量
     * 			Vertival:纵向数量 
     * 			High:页高
     * 			Qty:数量             
     */
	public int printAreaSize(String OffSet,String Horizontal,String Vertival,String High,String Qty){
		// clearCmds runs before the header is added, so anything added earlier is dropped; call
		// this first for each page, then add content, then Print or PoPrint. Values go in as
		// given: ("0","200","200","240","1") yields "! 0 200 200 240 1".
		clearCmds();
		return addCmd("! "+ OffSet +" "+Horizontal+" "+Vertival+" "+High+" "+Qty+"\r\n");
	}	
	
	/**
	 * 打印
	 */
	public byte[] Print(){
		// The terminator joins the same buffer, and joinCmds returns the whole page as one byte
		// array; printBitmap sends that array with writeBytesToPrinter.
		addCmd("PRINT"+"\r\n");
		return joinCmds();
	}
	
	/**
	 * 标签打印
	 */
	public byte[] PoPrint(){
		// Same as Print, but the page ends with POPRINT instead.
		addCmd("POPRINT"+"\r\n");
		return joinCmds();
	}
	
	/**
	 * 设置字符集，同时作为后续文本的编码
	 * @param 	data:字符集
	 */
	public int Encoding(String data){
		// LanguageEncode is stored before the command is added. Later calls such as Text, TL,
		// AutLine, Prefeed and PrintData encode with it, so set it before adding text; getBytes
		// throws if the name is not a charset Java supports.
		this.LanguageEncode  = data;
		return addCmd("ENCODING "+ data	+"\r\n");
	}
	
	/**
	 * 走纸一段距离再打印
	 */							                  
	public int BackFeed(String data){
		return addCmd("BACKFEED "+ data +"\r\n");
	}
	
	/**
	 * 打印并删除缓存配置		
	 */							           
	public int Form(){
		return addCmd("FORM"+"\r\n");
	}
	
	/**
	 * 打印记录
	 * @param 	data:在线指令		
	 */							                     
	public int Note(String data){
		return addCmd("; "+ data +"\r\n");
	}
	
	/**
	 * 删除所有的指令 		
	 */							                            
	public int Abort(){
		return addCmd("END"	+"\r\n");
	}
	
	/**
	 * 设置多行进入打印模式  
	 * @param 	data:数据		
	 */	
	public int ML(String data){
		// Adds data as a raw line with no keyword, so the caller passes the whole command.
		return addCmd(""+ data +"\r\n");
	}
	
	/**
	 * 退出多行打印模式	
	 */		                  
	public int ENDML(){
		return addCmd("ENDML"+"\r\n");
	}
	
	/**
	 * 设置在同一节点内打印N张		
	 */	
	public int Count(String data){
		return addCmd("COUNT "+ data +"\r\n");
	}
	
	
	/**
	 * 横向的字符及条码大小调整,设置打印字符及条码大小		
	 */	
	public int SetMag(String one, String two){
		// The first value is the width factor and the second the height factor, as PrintTextCPCL's
		// wide (2 1) and tall (1 2) cases show. Callers restore 1 1 after enlarged text.
		return addCmd("SETMAG "+ one+" "+two +"\r\n");
	}
	
	public int Align(String data){
		// data is the keyword itself, so Align(CENTER) adds "CENTER\r\n".
		return addCmd(data+"\r\n");
	}
	
	/**
	 * 条形码打印	
	 * @param  bcode:"BARCODE":Horizontal|"VBARCODE":Vertival
	 * @param  type:条码类型
	 * @param  Width:窄条宽度
	 * @param  Ratio:宽窄比
	 * @param  Height:条码高度
	 * @param  x:the start coordinate in X 
	 * @param  y:the start coordinate in Y 
	 * @param  repeat:是否在条码下方打印文字
	 * @param  n:文字字体
	 * @param  space:文字大小
	 * @param  interval:文字与条码的距离
	 * @param  data:The data of code
	 **/
	public  int Barcode(String bcode,String type,String Width,String Ratio,String Height,String x,String y,boolean repeat,String n,String space,String interval,String data){
		String str="";
		str=bcode+" "+type+" "+Width+" "+Ratio+" "+Height+" "+x+" "+y+" "+data+"\r\n";
		// With repeat, the barcode line sits between a "BARCODE-TEXT n space interval" line and
		// "BARCODE-TEXT OFF", so the caption setting covers this barcode only. Example:
		// ("BARCODE","128","1","1","50","10","20",true,"7","0","5","123") adds three lines:
		// BARCODE-TEXT 7 0 5, BARCODE 128 1 1 50 10 20 123, BARCODE-TEXT OFF.
		if(repeat){
			str="BARCODE-TEXT "+ n +" "+space+" "+interval+"\r\n"+str+"BARCODE-TEXT OFF"+"\r\n";
		}
		return addCmd(str);
	}
	
	/**
	 * 打印二维码
	 * @param		bcode:The type of barcode
	 * @param 		x:The start coordinate of the QR code in X
	 * @param 		y:The start coordinate of the QR code in Y
	 * @param 		M:Model selected
	 * @param 		U:The width of the pixel
	 * @param 		data:The value of the QR code
	 */
	 public int PrintQR(String bcode,String x,String y,String M,String U,String data) throws Exception{
         // Only x and y get a space between them; bcd, M, U and data are glued on as given, so the
         // caller supplies any separators and line breaks. The result is encoded as UTF-8 whatever
         // LanguageEncode holds.
         String qrs=bcode+""+x+" "+y+""+M+""+U+""+data+"";         
         return addCmd(qrs.getBytes("UTF-8"));         
	 }
	 
	/**
	 * 打印PDF-417二维码
	 * @param 	bcode:The type of barcode
	 * @param	x:The start coordinate of the PDF-417 in X
	 * @param	y:The start coordinate of the PDF-417 in Y
	 * @param	XD:The width of the thinest bar element
	 * @param 	YD:The height of a module
	 * @param 	R:Number of rows
	 * @param 	S:Number of columns
	 * @param 	data:The data PDF-417	                           
	 */
	public int PrintPDF417(String bcode,String x,String y,String XD,String YD,String R,String S,String data){
        // Only bcd, PDF-417, x and y are space separated; XD, YD, R and S are appended as given. A
        // CRLF separates that line from data, and data gets no terminator here.
        String ppdf=bcode+" PDF-417 "+x+" "+y+""+XD+""+YD+""+R+""+S+"\r\n"+data+"";        
        return addCmd(ppdf);
	}
	
	/**
	 * 在指定区域内打印矩形	
	 * @param 	x0:The start coordinate of square in X
	 * @param 	y0:The start coordinate of square in Y
	 * @param 	x1:The End coordinate of square in X
	 * @param 	y1:The End coordinate of square in Y
	 * @param 	ln:Line-width of square	     
	 */
	public int Box(String x0,String y0,String x1,String y1,String ln){
		return addCmd("BOX "+ x0 +" "+y0+" "+x1+" "+ y1  +" "+ln+ "\r\n");
	}

	
	/**
	 * 带宽实线打印 ：LINE
	 * @param 	x0:The start coordinate of the line in X
	 * @param 	y0:The start coordinate of line in Y
	 * @param 	x1:The end coordinate of the line in X
	 * @param 	y1:The end coordinate of the line in Y
	 * @param 	width:line-weight	
	 */
	public int Line(String x0,String y0,String x1,String y1,String width){
		return addCmd("LINE "+ x0 +" "+y0+" "+x1+" "+ y1  +" "+width+ "\r\n");
	}
	
	/**
	 * 反白打印 :INVERSE-LINE
	 * @param 	x0:The start coordinate of the line in X
	 * @param 	y0:The start coordinate of line in Y
	 * @param 	x1:The end coordinate of the line in X
	 * @param 	y1:The end coordinate of the line in Y
	 * @param 	width:line-weight
	 */
	public int InverseLine(String x0,String y0,String x1,String y1,String width){
		// Same argument order as Line. PrintTextCPCL uses it to lay the reverse band over text it
		// has just added.
		return addCmd("INVERSE-LINE "+ x0 +" "+y0+" "+x1+" "+ y1  +" "+width+ "\r\n");
	}
	

	/**
	 * 读取图片文件并转换成打印数据
	 */ 
    private byte[] formatBitmapFile(String fName, byte dither,byte mode) throws Exception {
    	// BitmapFactory.decodeFile returns null for a file it cannot decode, and getWidth then
    	// throws NullPointerException. The image is converted with segment 0.
    	Bitmap bm = BitmapFactory.decodeFile(fName);
		int width = bm.getWidth();
		int height = bm.getHeight();
		return formatBitmap(bm, dither, mode,0);
	}
    
    /**
     * 低内存打印图片(公用)
     * @throws Exception 
     */
    private byte[] formatBitmap(Bitmap bm, byte dither,byte mode,int segment) throws Exception{
    	// Only delegates; segment reaches PrinterDataCore.PrintDataFormat unchanged.
    	return toPrinterData(bm, dither, mode, segment);
    }
	
	/**
	 * 将Bitmap对象转换成打印的数据
	 * @return 指令数据
	 */
	private byte[] toPrinterData(Bitmap finalBitmap,byte dither,byte mode,int segment) 
	{
		// A fresh PrinterDataCore per call takes dither as HalftoneMode and mode as ScaleMode, so
		// no conversion settings carry over between images.
		PrinterDataCore pDataC = new PrinterDataCore();
		pDataC.HalftoneMode = dither;
    	pDataC.ScaleMode=mode;
		return pDataC.PrintDataFormat(finalBitmap,segment);
	}
	
	/**
	 * 打印扩展图形(图片文件)
	 * @return 宽度超过999字节或高度超过65535时返回-1
	 */
	public int Expanded(String bcd,String mode,String filePath) throws Exception{			
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		int height = bitmap.getHeight();
		int ExpWidth = 0;
		// The byte width is the pixel width rounded up to whole 8-pixel bytes: 203 px gives 25
		// plus 1 for the remainder, 26 bytes.
		if ((bitmap.getWidth() % 8) == 0)
			ExpWidth = bitmap.getWidth() / 8;
		else
			ExpWidth = bitmap.getWidth() / 8 + 1;
		// A width over 999 bytes (more than 7992 px) or a height over 65535 rows returns -1 before
		// anything is added.
		if(ExpWidth > 999 | height > 65535){
			return -1;
		}
	    // The file is decoded a second time here, with halftone and scale both 0.
	    byte[] data = formatBitmapFile(filePath,(byte)0,(byte)0);
	    // The header holds byte width, height, bcd and mode, each followed by a space; the raster
	    // bytes come right after it, then CRLF.
	    addCmd(""+ExpWidth+" "+height+" "+bcd+" "+mode+" ");
	    addCmd(data);
		return addCmd("\r\n");
	}
	
	/**
	 * 打印扩展图形(Bitmap)
	 * @return 宽度超过999字节或高度超过65535时返回-1
	 */
	public int Expanded(String bcd,String mode,Bitmap bitmap,int screen,int dither) throws Exception{					
		int height = bitmap.getHeight();
		int ExpWidth = 0;
		if ((bitmap.getWidth() % 8) == 0)
			ExpWidth = bitmap.getWidth() / 8;
		else
			ExpWidth = bitmap.getWidth() / 8 + 1;
		if(ExpWidth > 999 | height > 65535){
			return -1;
		}

		// screen becomes the halftone mode and dither goes into formatBitmap's segment argument;
		// scale mode is fixed at 0.
		byte[] data = formatBitmap(bitmap, (byte)screen, (byte) 0,dither);
	    addCmd(""+ExpWidth+" "+height+" "+bcd+" "+mode+" ");
	    addCmd(data);
		return addCmd("\r\n");
	}	
	
	/**
	 * 拼接打印多个字段，每4个字段换行
	 */
	public int Concat(String bcd,String x,String y,String[] fields){
		String str = bcd+" "+x+" "+y+"\r\n";
		int i = 0;
		// Fields are joined with single spaces, and a CRLF follows every fourth field. Five fields
		// a..e give the body "a b c d \r\ne " before ENDCONCAT; an empty array gives only the
		// header and ENDCONCAT.
		while(i < fields.length){
			str = str + fields[i] + " ";
			i++;
			if(i % 4 == 0){
				str = str + "\r\n";
			}
		}
		return addCmd(str + "ENDCONCAT\r\n");
	}
    
    //自定义画布位置
    public Bitmap 	Tobitmap(Bitmap cur,int w,int h,int x,int y){
		// Arguments are reordered for Bitmap.createBitmap, which takes x and y before w and h. The
		// region must lie inside cur, or createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(cur,x,y,w,h);
	}

	/**
	 * 通过CPCL指令打印位图，选择压缩则在打印机端开启压缩并传输图片。将减少内存压力和加快网络传输打印。
	 * @param bitmap 要打印的图片
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param Screen 半调模式
	 * @param compressType 压缩模式：0不压缩，1压缩，2分包压缩
	 * @throws Exception 
	 */
	public int printBitmapCPCL(Bitmap bitmap,int x,int y,int Screen,int compressType,int halftone1) throws Exception {
		// A null bitmap returns -2 (ERROR_PARAMRTER) before anything is added.
		if (bitmap == null) {	
			return ERROR_PARAMRTER;
		}
		int width = 0;
		// Byte width, rounded up: 384 px gives 48, 385 px gives 49.
		if (bitmap.getWidth() % 8 == 0)
			width = bitmap.getWidth() / 8;
		else
			width = bitmap.getWidth() / 8 + 1;
		int height = bitmap.getHeight();
      	// halftone1 is passed to PrinterDataCore as its segment argument.
      	byte[] data = formatBitmap(bitmap, (byte)Screen, (byte) 0,halftone1);
		List<byte[]> originalList = null;
		int preSize = 0;  //分割的大小
		// Split mode applies only above 100 KB of raster; smaller data falls back to single-block
		// compression. Above it, preSize is rows per piece: for a 48-byte-wide image, 102400/48 =
		// 2133 rows, so Tools.addBytesToList is asked for pieces of 2133*48 = 102384 bytes.
		if(compressType == 2){
			if(data.length <= (100*1024)){ 	
				Clog.d("Print", "printBitmapCPCL-->" + "packSize<100K");
				compressType = 1; 
			}else{
				preSize = 100*1024/width;
				originalList = Tools.addBytesToList(data, preSize*width);
				Clog.d("Print", "printBitmapCPCL-->addBytesToList size: " + originalList.size());
			}
		}
		
		// The output buffer is twice the raster size, leaving room if compression grows the data.
		// outLenght[0] stays 0 unless lzoCompressData sets it.
		byte[] compress = new byte[data.length*2];
		int[] outLenght = new int[1];
			
		//压缩
		if(compressType == 1){
			LZOCompress compresse = new LZOCompress();
			int lzoCompresslen = data.length;
			byte[] lzoCompressbuf = new byte[64000];
			String lzoCompressData="";
			// lzoCompressData writes the compressed bytes into compress and their count into
			// outLenght[0]; resultCompress is only logged.
			int resultCompress = compresse.lzoCompressData(data, lzoCompresslen, compress, outLenght, lzoCompressbuf);
			lzoCompressData="lzoCompressData："+outLenght[0]+"Data:"+data.length+"result:"+resultCompress;
			Clog.d("TAG", lzoCompressData);
		}
	
		//不分包时数据过大返回-3
		if(compressType != 2){
			if ((outLenght[0] + data.length) > 307200)
				return -3;// 图片太大
		}
		
		// Raw data is sent when compression is off or when the compressed result came out larger
		// than the raster. The raw header carries no byte count, while the compressed headers
		// below end with the compressed length and CRLF. In split mode outLenght[0] is still 0
		// here, so control reaches the else branch.
		if (outLenght[0] > data.length || compressType == 0) {
			addCmd((width+" "+height+" "+x+" "+y+" ").getBytes());
			addCmd(data);
		} else {
			if(compressType == 1){
				byte[] temp = new byte[outLenght[0]];
				System.arraycopy(compress, 0, temp, 0, outLenght[0]);
				addCmd((width+" "+height+" "+x+" "+y+" "+temp.length+"\r\n").getBytes());	
				addCmd(temp);			
			}else if(compressType == 2){
				if(originalList!= null && originalList.size() != 0){
					// Each piece is compressed on its own and placed below the one before: piece i
					// starts at y + i*preSize. Its height is its byte length divided by width, so
					// a shorter final piece gets its true row count. The shared compress buffer is
					// reused, so each result is copied out before the next call.
					for (int i = 0; i < originalList.size(); i++) {
						LZOCompress compresse = new LZOCompress();
						byte[] lzoCompressbuf = new byte[64000];
						compresse.lzoCompressData(originalList.get(i), originalList.get(i).length, compress, outLenght, lzoCompressbuf);
						byte[] temp = new byte[outLenght[0]];
						System.arraycopy(compress, 0, temp, 0, outLenght[0]);
						int h = originalList.get(i).length/width;
						addCmd((width + " " + h + " " + x + " " + (y+(i*preSize)) + " " + temp.length+"\r\n").getBytes());
						addCmd(temp);	
						addCmd("\r\n".getBytes());
					}							
				}else{
					// -4 when split mode produced no pieces.
					return -4;
				}
			}		
		}
		// 1 on success; printBitmap passes this value on.
		return 1;
	}

	/*
	 * 设置打印浓度
	 */
	public int Contrast(String data){
		return addCmd("CONTRAST "+ data +"\r\n");
	}
	
	 /*
     * 设置是否需要下划线
     */
	public int Underline(boolean data){
		if(data){
			return addCmd("UNDERLINE ON\r\n");
		}else{
			return addCmd("UNDERLINE OFF\r\n");
		}
	}


	public int Speed(String data){
		return addCmd("SPEED "+ data +"\r\n");
	}
	
	public int SetSp(String data){
		return addCmd("SETSP "+ data +"\r\n");
	}
	
	/**
	 * 送纸
	 * @throws Exception 
	 */ 
	public int Prefeed(String data) throws Exception{
		// Prefeed through SetBold encode with LanguageEncode, so these throw if that name is not a
		// supported charset.
		return addCmd(("PREFEED "+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	public int Postfeed(String data) throws Exception{
		return addCmd(("POSTFEED "+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	public int Country(String data) throws Exception{
		// Input that IMJString.isEmpty accepts returns -1 with nothing added. The Khmer branch
		// adds the khmer_mode setval with value 1 through setKhmerSwitch, then setKhemrOrder's
		// bytes, and returns setKhemrOrder's 1 or -1.
		if (IMJString.isEmpty(data)) {
			return -1;
		}
		if ("".equals(data)) {
			// 高棉模式
			setKhmerSwitch(true);
			return setKhemrOrder();
		} else {
			// 国家指令
			return addCmd(("COUNTRY "+ data +"\r\n").getBytes(this.LanguageEncode));
		}
	}
	
	
	public int Beep(String data) throws Exception{
		return addCmd(("BEEP "+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	
	public int Wait(String data) throws Exception{
		return addCmd(("WAIT "+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	/**
	 * 设置页顶坐标
	 * @throws Exception 
	 */
	public int PageWidth(String data) throws Exception{
		// Only data and CRLF are added, so the caller supplies the full command.
		return addCmd((""+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	public int SetBold(String data) throws Exception{
		return addCmd(("SETBOLD "+ data +"\r\n").getBytes(this.LanguageEncode));
	}
	
	/**
	 * 按 Type Vertival offset Horizontal Level Attributes data 的顺序输出一行文字指令
	 */
	public int TL(String offset,String Horizontal,String Vertival,int Type,String Level,String Attributes,String data) throws Exception{
		// Emitted order is Type, Vertival, offset, Horizontal, Level, Attributes, data; AutLine2
		// relies on it to put x and y in the third and fourth places.
		return addCmd(("" + Type + " " + Vertival + " " + offset + " " + Horizontal + " " + Level + " " + Attributes + " " + data  + "\r\n").getBytes(this.LanguageEncode) );
	}
	
	/**
	 * 根据传入的参数自动换行打印
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param Width 所占用的画布宽度
	 * @param Type 字体类型
	 * @param bBold 是否加粗
	 * @param legend 是否倍宽倍高
	 * @param data  打印的字符串
	 */	
	public int AutLine(String x,String y,int Width,int Type,boolean bBold,boolean legend,String data) throws Exception{
		// fontWidth is treated as the width of a two-byte character, which is why the byte budget
		// below is doubled.
		int fontWidth = 8;
		
		// Any Type other than 3, 4, 8 or 55 becomes 8, which takes the default width of 24 dots.
		if ((Type != 3) && (Type != 4) &&
				(Type != 8) && (Type != 55)) {
			Type = 8;
		}
		
		int len = data.length();
		switch (Type) {
		case 0:
			if(LanguageEncode == "windows-874"){
				fontWidth = 48;
			}else{
				fontWidth = 24;
			}
			break;
		case 1:
			/*24点阵字符宽度*/
			if(LanguageEncode == "windows-874"){
				fontWidth = 24;
			}else{
				fontWidth = 17;
			}
			break;
		case 2:
			break;
		case 3:
			/*24点单阵*/
			fontWidth = 20;
			break;
		case 4:
			/*32点阵*/
			fontWidth = 32;
			break;
		case 55:
			/*16点阵*/
			fontWidth = 16;
			break;
		default:
			/*24点单阵*/
			fontWidth = 24;
			break;
		}		
		// Width is raised to at least one character (two with double size), so cnt is never 0; a
		// cnt of 0 would cut a line after every character.
		if(legend){			
			if(Width < fontWidth*2)Width = fontWidth*2;
		}else{
			if(Width < fontWidth )Width = fontWidth;
		}
		// cnt is the byte budget per line: Width/fontWidth full-width characters at 2 bytes each.
		// Type 8, Width 384, no legend: 384/24 = 16, so cnt = 32.
		int cnt = legend ? Width/(fontWidth*2) : Width/fontWidth;
		cnt = cnt*2;
		String[] buffer = new String[data.length()];
		List<String> sList = new ArrayList<String>();
		sList.clear();
		int count =0;
		String line="";
		
		
		// Characters are added whole, and a line is cut once its encoded byte count reaches cnt,
		// so a line can pass cnt by part of a multibyte character. With cnt 32 and a two-byte
		// encoding, 16 such characters fill a line.
		for(int i = 0;i<data.length();i++){
			buffer[i] ="" + data.charAt(i);
			count = count + buffer[i].getBytes(LanguageEncode).length;
			line+=buffer[i];
			if(count >= cnt){
				count=0;
				sList.add(line);
				line="";
			}
		}
		// A trailing partial line is kept. Empty data gives no text lines, but the SETMAG and
		// SETBOLD pairs below are still added.
		if(!IMJString.isEmpty(line))
			sList.add(line);
		String str="";
		for (int i = 0; i < sList.size(); i++) {
			// Each line's Y steps by fontWidth, doubled with legend: y "10" with Type 8 puts lines
			// at 10, 34 and 58. y must parse as an int.
			str+= "TEXT "+ Type + " 0 " + x + " " + (Integer.parseInt(y) + i*fontWidth*(legend ? 2 : 1)) + " "+ sList.get(i) + "\r\n";
			}
		// SETMAG 2 2 and SETBOLD 1 go before the text lines and are reset to 1 1 and 0 after them,
		// so the style covers only these lines; the order of these adds matters.
		if(legend)
			SetMag("2", "2");
		if(bBold)
			SetBold("1");
		int cnt2 = addCmd(str.getBytes(this.LanguageEncode));
		if(legend){
			SetMag("1", "1");
		}
		if(bBold)
			SetBold("0");
		// Returns the result of adding the text, not of the style commands.
		return cnt2;
	}
	
	
	/**
	 * Repeats AutLine's width choice and wrapping without adding commands, so callers can reserve
	 * vertical space. A change to one must be mirrored in the other, or heights will stop
	 * matching.
	 */
	public int  getAutLineHeight(String x,String y,int Width,int Type,boolean bBold,boolean legend,String data) throws Exception{
		int fontWidth = 8;
		if ((Type != 3) && (Type != 4) &&
				(Type != 8) && (Type != 55)) {
			Type = 8;
		}
		
		int len = data.length();
		switch (Type) {
		case 0:
			if (LanguageEncode == "windows-874") {
				fontWidth = 48;
			} else {
				fontWidth = 24;
			}
			break;
		case 1:
			/* 24点阵字符宽度 */
			if (LanguageEncode == "windows-874") {
				fontWidth = 24;
			} else {
				fontWidth = 17;
			}
			break;
		case 2:
			break;
		case 3:
			/* 24点单阵 */
			fontWidth = 20;
			break;
		case 4:
			/* 32点阵 */
			fontWidth = 32;
			break;
		case 55:
			/* 16点阵 */
			fontWidth = 16;
			break;
		default:
			/* 24点单阵 */
			fontWidth = 24;
			break;
		}
		if (legend) {
			if (Width < fontWidth * 2) {
				Width = fontWidth * 2;
			}
		} else {
			if (Width < fontWidth) {
				Width = fontWidth;
			}
		}
		int cnt = legend ? Width / (fontWidth * 2) : Width / fontWidth;
		cnt = cnt * 2;
		String[] buffer = new String[data.length()];
		List<String> sList = new ArrayList<String>();
		sList.clear();
		int count = 0;
		String line = "";

		for (int i = 0; i < data.length(); i++) {
			buffer[i] = "" + data.charAt(i);
			count = count + buffer[i].getBytes(LanguageEncode).length;
			line += buffer[i];
			if (count >= cnt) {
				count = 0;
				sList.add(line);
				line = "";
			}
		}
		if (!IMJString.isEmpty(line)) {
			sList.add(line);
		}
		// Height is lines times fontWidth, doubled with legend: 3 lines of Type 8 give 72, or 144
		// with legend.
		return (sList.size() * fontWidth * (legend ? 2 : 1));
	}

	  public int AutLine2(String x,String y,String vOrh ,int Type,boolean bBold,boolean bBX,String text) throws Exception {
	        if(bBold){
	        	SetBold("1");
	        }
	        if(bBX){
	        	SetMag("2", "2");
	        }
	        // Through TL's field order, (x, y, "0") yields "Type 0 x y 0 vOrh text". The bold and
	        // double-size toggles around it are undone in reverse.
	        int result = TL(x, y, "0", Type, "0" , vOrh, text);
	        if(bBold){
	        	SetBold("0");
	        }
	        if(bBX){
	        	SetMag("1", "1");
	        }
	        return result;
	    }
	
	/**
	 * fontWidth here is a full-width character size; case 1 uses 3.
	 */
	private int addCenteredText(String bcd,String offset,String Horizontal,int Width,int Type,boolean legend,String data) throws Exception{
		int fontWidth = 0;
		switch (Type) {
		case 1:
			/*24点阵字符宽度*/
			fontWidth = 3;
			break;
		case 2:
			/*24点阵*/
			fontWidth = 24;
			break;
		case 3:
			/*24点单阵*/
			fontWidth = 20;
			break;
		case 4:
			/*32点阵*/
			fontWidth = 32;
			break;
		case 8:
			/*24点单阵*/
			fontWidth = 24;
			break;
		case 55:
			/*16点阵*/
			fontWidth = 16;
			break;
		default:
			fontWidth = 24;
			break;
		}		
		float fPos;
		String printText;
		// In the TEXT form the centred value becomes X and Horizontal stays Y. For any other bcd,
		// offset is kept and the centred value, based on Horizontal, goes in the second
		// coordinate, centring along the other axis. The coordinate used must parse as an int, and
		// the float is truncated.
		if(bcd.equals(TEXT)){
			if(legend){
				fPos = (Width - (data.getBytes("").length * fontWidth))/2.0f;
				fPos += Integer.parseInt(offset);
			}else{
				// Without legend each byte counts half of fontWidth. Width 576 with 10 bytes at
				// fontWidth 24 gives (576 - 120)/2 = 228, plus offset; with legend, (576 - 240)/2
				// = 168.
				fPos = (Width - ((data.getBytes("").length * fontWidth)/2.0f))/2.0f;
				fPos += Integer.parseInt(offset);
			}
			printText = "TEXT " + Type + " 0 " + (int)fPos + " " + Horizontal + " " + data + "\r\n";	
		}else{
			if(legend){
				fPos = (Width - (data.getBytes("").length * fontWidth))/2.0f;
				fPos += Integer.parseInt(Horizontal);
			}else{
				fPos = (Width - ((data.getBytes("").length * fontWidth)/2.0f))/2.0f;
				fPos += Integer.parseInt(Horizontal);
			}
			printText = bcd + " " + Type + " 0 " + offset + " " + (int)fPos + " " + data + "\r\n";
		}
		return addCmd(printText);
	}
	
	
	/**
	 * Uses addCenteredText's half-width formula with per-level widths 3, 24, 20, 32, 24 and 16;
	 * any other Level uses 24. Level 4, Width 576, 8 bytes: (576 - 128)/2 = 224. Unlike
	 * addCenteredText, the command is encoded with LanguageEncode.
	 */
	public int AutCenter(String bcd,String offset,String Horizontal,int Width,int Level,String data) throws Exception{
		switch (Level) {
		case 1:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*3/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*3/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		case 2:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		case 3:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*20/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*20/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		case 4:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*32/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*32/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		case 8:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		case 55:
			return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*16/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*16/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		}
		return addCmd((bcd.equals(TEXT)?("TEXT "+Level+" 0 " + (int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(offset))+" "+Horizontal+" "+data+"\r\n") :(bcd + " " + Level + " 0 " + offset + " " + ((int)((Width - ((float)data.getBytes("").length*24/2.0))/2 + Integer.parseInt(Horizontal)) + " " + data + "\r\n"))).getBytes(LanguageEncode)); 
		}
	/**
	 * 按打印机原厂指令打印文字
	 * @param offset X
	 * @param Horizontal Y
	 * @param data 内容
	 * @param style 样式：1加粗，2反白，4倍宽，8倍高
	 * @throws Exception
	 */
	public int PrintTextCPCL(String bcd,int font,String offset,String Horizontal,String data,int style,boolean legend,int Width) throws Exception{
		int Level = font;
		int fontWidth = font;
		// fontWidth sizes the reverse band: font 1 and 24 give 24, 16 gives 16, 48 gives 48, and
		// any other font is used as is.
		switch (Level) {
		case 1:
			fontWidth = 24;
			break;
		case 16:
			fontWidth = 16;
			break;
		case 24:
			fontWidth = 24;
			break;
		case 48:
			fontWidth = 48;
			break;
		}
		// style is a bit mask: 1 bold, 2 reverse, 4 double width, 8 double height; 13 means bold,
		// wide and tall.
		boolean bold = (style & 1) == 1;
		boolean reverse = (style & 2) == 2;
		boolean hor = (style & 4) == 4;
		boolean ver = (style & 8) == 8;
		if(bold)SetBold("1");
		// With both 4 and 8 set, all three SETMAG commands are added, the last being 2 2.
		if(ver) SetMag("1","2");
		if(hor){SetMag("2" , "1");}
		if(hor&ver){SetMag("2","2");}
		// The font level sent to the printer: 1 stays 1, 24 becomes 8, 48 becomes 4, anything else
		// 55.
		if(font == 1){
			Level = 1;
		}else if(font == 24){
			Level = 8;
		}else if(font == 48){
			Level = 4;
		}else{
			Level = 55;
		}
		if(legend){
			// addCenteredText receives hor as its own legend flag, so wide text is centred at its
			// full width.
			addCenteredText(bcd, offset, Horizontal, Width, Level, hor, data);
		}else{
			Text(bcd , Level+"" , "0" , offset , Horizontal ,data);
		}
		if(ver | hor){
			SetMag("1", "1");
		}
		// The band is added after the text. In the TEXT form it runs along Y = Horizontal from
		// offset to offset plus the text width (bytes*fontWidth when wide, half that otherwise),
		// or to Width with legend. Its thickness is fontWidth, doubled when tall; offset 10, 5
		// bytes, fontWidth 24, not wide ends at 70.
		if(reverse){
		if(bcd.equals(TEXT)){
			float fPos = 0;
			if(hor)
				fPos = Integer.parseInt(offset) + data.getBytes("").length*fontWidth;		
			else 
				fPos = Integer.parseInt(offset) + data.getBytes("").length*fontWidth/2.0f;
			if(ver){
				if(legend){
					InverseLine(offset, Horizontal, Width+"", Horizontal, fontWidth*2+"");
				}else
					InverseLine(offset, Horizontal, fPos+"", Horizontal, fontWidth*2+"");	
			}else{
				if(legend)
					InverseLine(offset, Horizontal, Width+"", Horizontal, fontWidth+"");
				else
					InverseLine(offset, Horizontal, fPos+"", Horizontal, fontWidth+"");
			}
		}else{	
				// For other forms the band is vertical, at X = offset minus the band thickness,
				// running from Horizontal to Horizontal plus the text width, or plus Width with
				// legend.
				float fPos = 0;
				if(hor)
					fPos = Integer.parseInt(Horizontal) + data.getBytes("").length*fontWidth;		
				else 
					fPos = Integer.parseInt(Horizontal) + data.getBytes("").length*fontWidth/2.0f;
				if(ver){
					if(legend)
						InverseLine((Integer.parseInt(offset)-fontWidth*2) + "", Horizontal, (Integer.parseInt(offset)-fontWidth*2)+"", (Integer.parseInt(Horizontal) + Width)+"", fontWidth*2+"");
					else
						InverseLine((Integer.parseInt(offset)-fontWidth*2) + "", Horizontal, (Integer.parseInt(offset)-fontWidth*2)+"", fPos+"", fontWidth*2+"");
				}else{
					if(legend)
						InverseLine((Integer.parseInt(offset)-fontWidth) + "", Horizontal, (Integer.parseInt(offset)-fontWidth)+"", (Integer.parseInt(Horizontal) + Width)+"", fontWidth+"");
					else
						InverseLine((Integer.parseInt(offset)-fontWidth) + "", Horizontal, (Integer.parseInt(offset)-fontWidth)+"", fPos+"", fontWidth+"");
				}
		}
	}
		if(bold)SetBold("0");
		// Returns 0 whatever the individual adds return.
		return 0;
	}
	/**
	 * 按打印机原厂指令打印文字(按当前编码计算宽度)
	 * @param offset X
	 * @param Horizontal Y
	 * @param data 内容
	 * @param style 样式：1加粗，2反白，4倍宽，8倍高
	 * @throws Exception
	 */
	public int PrintCodepageTextCPCL(String bcd,int font,String offset,String Horizontal,String data,int style) throws Exception{
		int fontWidth = 24;
		int Level = font;
		// Only font 1 keeps level 1, with width 17, or 24 under the windows-874 literal; every
		// other font becomes level 0 with width 24, or 48 under windows-874.
		if(Level == 1){
			fontWidth = 24;
			Level = 1;
			if(LanguageEncode != "windows-874"){
				fontWidth = 17;
			}
		}else{
			fontWidth = 24;
			Level = 0;
			if(LanguageEncode == "windows-874"){
				fontWidth = 48;
			}
		}
		
		boolean[] bh = new boolean[] { ((style & 1) == 1 ? true : false),  
				   ((style & 2) == 2 ? true : false),
				   ((style & 4) == 4 ? true : false), 
				   ((style & 8) == 8 ? true : false)
				};
		if(bh[0]){SetBold("1");}
		if(bh[3]){SetMag("1","2");}
		if(bh[2]){SetMag("2" , "1");}
		if(bh[2]&bh[3]){SetMag("2","2");}
		// No centring here; the text goes straight through Text, encoded with LanguageEncode.
		Text(bcd , Level+"" , "0" , offset , Horizontal ,data);
		if(bh[3] | bh[2]){SetMag("1","1");}
		if(bh[1]){
		if(bcd.equals(TEXT)){
			float fPos = 0;
			// The band length uses the LanguageEncode byte count, and under windows-874 each byte
			// counts half of fontWidth. A level-0 string of 4 bytes spans 4*24 = 96 when wide, 48
			// otherwise.
			if(bh[2])
				fPos = Integer.parseInt(offset) + data.getBytes(LanguageEncode).length*(LanguageEncode=="windows-874" ? fontWidth/2 : fontWidth);		
			else 
				fPos = Integer.parseInt(offset) + data.getBytes(LanguageEncode).length*(LanguageEncode=="windows-874" ? fontWidth/2 : fontWidth)/2.0f;
			if(bh[3])
				InverseLine(offset, Horizontal, fPos+"", Horizontal, fontWidth*2+"");
			else
				InverseLine(offset, Horizontal, fPos+"", Horizontal, fontWidth+"");
		}else{	
				float fPos = 0;
				if(bh[2])
					fPos = Integer.parseInt(Horizontal) + data.getBytes(LanguageEncode).length*(LanguageEncode=="windows-874" ? fontWidth/2 : fontWidth);		
				else 
					fPos = Integer.parseInt(Horizontal) + data.getBytes(LanguageEncode).length*(LanguageEncode=="windows-874" ? fontWidth/2 : fontWidth)/2.0f;
				if(bh[3])
					InverseLine((Integer.parseInt(offset)-fontWidth*2) + "", Horizontal, (Integer.parseInt(offset)-fontWidth*2)+"", fPos+"", fontWidth*2+"");
				else
					InverseLine((Integer.parseInt(offset)-fontWidth) + "", Horizontal, (Integer.parseInt(offset)-fontWidth)+"", fPos+"", fontWidth+"");
		}
	}
		if(bh[0])SetBold("0");
		return 0;
	}
	
	/**
	 * 注意此方法注意编码，
	 * @param bcd 打印文本指令
	 * @param font 字号
	 * @param size 
	 * @param offset x
	 * @param Horizontal y
	 * @param data 内容
	 * @return
	 * @throws Exception
	 */
	   public int Text(String bcd,String font,String size,String offset,String Horizontal,String data) throws Exception{
	        // Fields are joined with single spaces: ("TEXT","8","0","10","20","Hi") gives "TEXT 8
	        // 0 10 20 Hi". Encoding uses LanguageEncode.
	        String str = bcd+" " + font + " "+ size + " " + offset + " " + Horizontal + " "+data+"\r\n";
	        byte[] byt = str.getBytes(this.LanguageEncode);
	        return addCmd(byt);
	    }
	   
	   /**
	    * 按当前编码直接发送文本到打印机
	    */
	   public int printText(String data) throws Exception{
 	        // Written to the printer at once rather than added to the page, so it does not wait
 	        // for Print.
 	        byte[] byt = data.getBytes(this.LanguageEncode);
 	      return writeBytesToPrinter(byt);
 	}
	 
	   /**
	    * 走纸(小票、条码纸)
	    * @param num
	    * @return
	    */
	   public int ReverseFeed(int num) {
    	byte[] bin = new byte[3];
    	bin[0] = 0x1B;
    	bin[1] = 0x65;
    	// num keeps only its low 8 bits, so 300 sends 44.
    	bin[2] = (byte)num;
		return writeBytesToPrinter(bin);
	}
	   
 /**
   * 查询打印机版本，返回打印机应答的数据
   */
	  public byte[] GetPrinterVersion(byte[] data) {
	    	byte[] bin ={};
	    	// A fixed query is written, and the reply from ReadDataFromPrinter(3) is returned as
	    	// is.
	    	writeBytesToPrinter(bin);
	    	byte[] backData =ReadDataFromPrinter(3);
	    	return backData;
	    }
	  
	  public int PrintData(String data) throws Exception{
		  return writeBytesToPrinter(data.getBytes(this.LanguageEncode));
	  }
	  
	  public int getstatus() throws Exception{
	    	// Pending input is cleared first, so the reply read afterwards belongs to this query.
	    	clearPrinterInput();
		byte[] send = {

			};
		int result = writeBytesToPrinter(send);
		// A write result of 0 or less gives -1 without reading.
		if (result <= 0) {
			return -1;
		}
		byte[] data = ReadDataFromPrinter(3);
		int pSize = data.length;
		if (pSize > 0) {
			logcat(bytetohex(data));
			// Only the last reply byte is examined, and bit 0x04 is tested first: 0x06 returns 6,
			// 0x02 returns 2, any other value 0, and an empty reply -1.
			int status = data[pSize - 1] & 0xFF;  
			if ((status & 0x04) == 0x04) {
				return 6;
			}
			if ((status & 0x02) == 0x02) {
				return 2;
			}
			return 0;
		} else {
			return -1;
		}

	}
	  
		public void setSelf() throws Exception{
			byte[] send = { 
					};
			writeBytesToPrinter(send);
		}
	  
	  //CPCL打印机纸张类型设置
		public void papertype_CPCL(int data) throws Exception{	
			byte[] data1 = new byte[4];
			data1[0] = 0x1b;
			data1[1] = 0x63;
			data1[2] = 0x30;
			// Three fixed bytes are followed by the low 8 bits of data; 0x131 sends 0x31 as the
			// last byte.
			data1[3] = (byte)(data &0xff);
			writeBytesToPrinter(data1);
			return;
			}
		
		//黑标纸模式
		public void papertype_CPCL_TWO(int paper) throws Exception{
			byte[] data1 ={
					};
			writeBytesToPrinter(data1);
		}
		
		//设置打印行间距
		public int Setlf(String data) throws Exception{
			// These "! U1" one-line commands are written straight to the printer rather than added
			// to the buffer, independent of any page being built with printAreaSize and Print.
			data = "! U1 SETLF "+data+"\r\n";
	        byte[] byt = data.getBytes(this.LanguageEncode);
			return writeBytesToPrinter(byt);
		}
		
		//设置字体大小
		public int Setlp(String data1,String data2,String data3) throws Exception{
			String str = "! U1 SETLP "+data1+" "+data2+" "+data3+"\r\n";
			byte[] byt = str.getBytes(this.LanguageEncode);
			return writeBytesToPrinter(byt);
		}
		
		public int RowSetBold(String data) throws Exception{
			String str = "! U1 SETBOLD "+data+"\r\n";
			byte [] byt = str.getBytes(this.LanguageEncode);
			return  writeBytesToPrinter(byt);
		}
		public int RowSetX(String data) {
			String str = "! U1 LMARGIN "+data+"\r\n";

			// Uses the String overload of writeBytesToPrinter, so LanguageEncode is not applied
			// here.
			return  writeBytesToPrinter(str);
		}
    
		/**
		 * 普通模式打印模板单据
		 * @throws Exception
		 */
		public int printSingleInterface(String templeFile,HashMap<String,String> hashMap) throws Exception{
    	// Returns 1 only when both arguments are null.
    	if(templeFile == null&&hashMap==null){
    		return 1;
    	}
    	File file = new File(templeFile);
		FileInputStream inputStream = new FileInputStream(file);
		// The template is read as UTF-8, and every occurrence of each key is replaced by its
		// value. Replacement follows HashMap iteration order, which is unspecified, so keys
		// contained in one another can give differing output.
		String printStr = new String(istream2Bytes(inputStream),"utf-8");
		for(String str : hashMap.keySet()){
			printStr = printStr.replace(str, hashMap.get(str));
		}
		return writeBytesToPrinter(printStr.getBytes(""));
    }

		/**
		 * 普通模式打印模板单据
		 * @throws Exception
		 */
		public int printSingleInterface(InputStream file,HashMap<String,String> hashMap) throws Exception{
    	// Unlike the path overload, this one returns 1 if either argument is null. It also skips
    	// null values and sends through PrintData, so the output uses LanguageEncode.
    	if(file==null||hashMap==null){
    		return 1;
    	}
		String printStr = new String(istream2Bytes(file),"utf-8");
		for(String str : hashMap.keySet()){
			String value = hashMap.get(str);
			if(value==null){
				continue;
			}
			printStr = printStr.replace(str, value);
		}
		return PrintData(printStr);
    }
    
    public void openEndStatic(boolean isOpen) throws Exception{
		byte[] send = {};
		// One of two fixed command arrays is written depending on isOpen; nothing is read back.
		if (isOpen) {
			// 获取打印状态开启
			send = new byte[] { };
		} else {
			// 获取打印状态关闭
			send = new byte[] {  };
		}
		writeBytesToPrinter(send);

	}
    
    
	public int getEndStatus(int time) {
		// 读取打印机返回数据，直到找到结束状态前缀
		byte[] data = null;
		String str = null;
		int isEnd = -1;
		// Reads repeat until the hex text of one read contains ENDSTATUS, and an empty read
		// returns -1. Only the latest read is searched, so a prefix split across two reads is not
		// matched.
		while(isEnd == -1){
			data = ReadDataFromPrinter(time);
			if(data.length == 0)
			{
				logcat("获取状态超时");
				return -1;
			}
			str = bytetohex(data);
			logcat("打印完成时状态："+str);
			isEnd = str.lastIndexOf(ENDSTATUS);
			logcat("lastIndexOf："+isEnd);
		}
		// isEnd is a character position in the hex text; dividing by 3 maps it to a byte index
		// when each byte takes three characters there. The byte after that one is returned as a
		// signed value.
		return data[isEnd/3+1];
	}
    
	//获取打印机型号
	public String getPrintName(){
		// Returns "" if the write reports 0 or less or any read comes back empty. Otherwise it
		// reads until the search succeeds, then returns the reply bytes as a String from just past
		// the found byte up to, but not including, the final character.
		if(writeBytesToPrinter(new byte[]{}) <= 0)
		{
			return  "";
		}
		int iIndex = -1;
		byte[] data = null;
		String str ="";
		while(iIndex ==-1){
			data = ReadDataFromPrinter(3);
			if(data.length == 0)
			{
				return "";
			}
			str = bytetohex(data);
			logcat(""+str);
			iIndex = str.lastIndexOf("");
		}
		String strn = new String(data);
		strn = strn.substring(iIndex/3+1, strn.length()-1);
		return strn;
	}
	
	//字节数组转字符串
	 public String bytetoString(byte[] bArr){
		String s = "";
		if( bArr!=null){
		final int len = bArr.length;
		for (int j = 0; j < len; j++) {
			// Each byte becomes its signed decimal value plus a space: {0x1B, (byte)0xFF} gives
			// "27 -1 ". A null array gives an empty string.
			s = s+ (int)bArr[j]+" " ;	
		}
		}
		return s;
	 }

	//字节转十六进制
		public String bytetohex(byte[] bytes){
		StringBuilder sf = new StringBuilder(bytes.length);
		final int len = bytes.length;
		for (int j = 0; j < len; j++) {
			// Bytes are appended through String.format in order. getEndStatus, getPrintName and
			// getPrintModel divide positions in this text by 3, and getPrintID cuts it by
			// character count, so all of them depend on a fixed number of characters per byte.
			sf.append(String.format("", bytes[j])); 
		}
		return sf.toString();
	}

	//日志打印
	public void logcat(String str){
		// Prints to standard output only while isLog is true.
		if(isLog)System.out.println(str);
	}
	
	/*
	 图片打印(低配打印机使用)  支持分段打印
	 @param x 坐标
	 @param y 坐标
	 @param cValue 打印模式 有/无half-tone dithering效果
	 @param bm 位图
	 @param packSize 压缩模式
	 @param isform 是否需要加form
	 @param segment 分段系数
	 */
	public int printBitmap(int x,int y,int cValue,Bitmap bm,int packSize,boolean isform,int segment) throws Exception {
		int cmdStatus = 0;
		if(segment<=0){
			return ERROR_PARAMRTER;
		}
		// pageHeight is the floor of height/segment; a height below segment gives 0, which
		// Bitmap.createBitmap rejects.
		int pageHeight= bm.getHeight()/(segment);
		int top = 0;
		for(int i = 0;i<segment;i++){
			// Each slice is its own page, because printAreaSize clears the buffer and starts a
			// header with the slice height. The previous slice must therefore be out already,
			// which the Print and writeBytesToPrinter call at the end of each pass ensures.
			printAreaSize("0", "200", "200", pageHeight+"", "1");
			Bitmap part=Tobitmap(bm,bm.getWidth(),pageHeight,0,top);
	    	// Only the first slice uses y; later slices start at y 0 of their own page.
	    	if(i ==0){
	    		cmdStatus = printBitmapCPCL(part, x, y, cValue, packSize, 0);
	    	}else{
	    		cmdStatus = printBitmapCPCL(part, x, 0, cValue, packSize, 0);
	    	}
			boolean isFor = false;
			// FORM goes on the last slice only when the height divides evenly; otherwise it goes
			// on the remainder page.
			if(bm.getHeight()%segment == 0 & isform){
				if(i == segment-1){
					isFor = true;
				}
			}
			if(isFor){
				Form();
			}
			writeBytesToPrinter(Print());
			top = top + pageHeight;
		}
		// Rows left by integer division become one extra page: height 1000 with segment 3 gives
		// slices of 333 rows at tops 0, 333 and 666, then a 1-row page at top 999.
		if(bm.getHeight()%segment != 0){
			pageHeight = bm.getHeight() - (pageHeight*segment);
			printAreaSize("0", "200", "200", pageHeight+"", "1");
			Bitmap part=Tobitmap(bm,bm.getWidth(),pageHeight,0,top);
			cmdStatus = printBitmapCPCL(part, x, 0, cValue, packSize, 0);
			if(isform){
				Form();
			}
			writeBytesToPrinter(Print());
		}
		// Returns the status of the last printBitmapCPCL call, so a failure in an earlier slice is
		// not reported.
		return cmdStatus;
	}
	/*
	 * 背景打印
	 */
	public int PrintBackground(int x,int y ,int size,int print,String data){
		
		// print and size are joined with no space between them, followed by 0, x, y and data.
		return addCmd("BACKGROUND "+ print + "" + size +" 0 "+ x + " " + y + " " + data+"\r\n" );
	}
	//获取打印机SN号
	public String getPrintSN() {
		// Pending input is cleared first, and a write result of -1 gives "". From the
		// ReadDataFromPrinter(2) reply, the text after the last underscore is returned, minus the
		// final character: "X_123;" gives "123". A reply without an underscore gives "".
		clearPrinterInput();
		int sent = writeBytesToPrinter(new byte[] {});
		if(sent == -1)
		{
			return  "";
		}
		byte[] data = ReadDataFromPrinter(2);
		String result = new String(data);
		if(IMJString.isEmpty(result)){
			return "";
		}else{
			if(!result.contains("_")){
				return "";
			}
			return result.substring(result.lastIndexOf("_")+1,result.length()-1);
		}
	}
	
	//获取打印机版本号
	public String getPrintID(){
		if(writeBytesToPrinter(new byte[]{}) <= 0)
		{
			return  "";
		}
		int iIndex = -1;
		byte[] data = null;
		String str ="";
		while(iIndex ==-1){
			data = ReadDataFromPrinter(3);
			if(data.length == 0)
			{
				return "";
			}
			str = bytetohex(data);
			logcat("获取机版本号："+str);
			iIndex = str.lastIndexOf("22");
		}
		// The start is the position of "22" in the hex text plus 3, and the last 4 characters are
		// dropped, so the result is hex text, not decoded bytes.
		iIndex = iIndex+3;
		return str.substring(iIndex, str.length()-4);
	}
	public String getPrintModel() throws Exception{
		// A printText result of 0 or less gives "". The search runs on the hex text, but the
		// substring is cut from the raw bytes read as a String, starting at the found index
		// divided by 3 and dropping the final character.
		if(printText("") <= 0)
		{
			return  "";
		}
		int iIndex = -1;
		byte[] data = null;
		String str ="";
		while(iIndex ==-1){
			data = ReadDataFromPrinter(3);
			if(data.length == 0)
			{
				return "";
			}
			str = bytetohex(data);
			logcat(""+str);
			iIndex = str.lastIndexOf("56");
		}
		String strn = new String(data);
		strn = strn.substring(iIndex/3, strn.length()-1);
		return strn;
	}
	
	public String getQRcodeVersion(){
		clearPrinterInput();
		writeBytesToPrinter(new byte[]{});
		byte[] data = ReadDataFromPrinterInTime(2000);
		
		// Only a reply of exactly 3 bytes is accepted; it is returned as a String without its last
		// character.
		if(data==null||data.length!=3){
			return "";
		}
		String version = new String(data);
		logcat(version);
		return version.substring(0, version.length()-1);
	}
	
	public int setQRcodeVersion(int version){
		// Versions outside 0..40 return -2 before anything is written.
		if(version<0||version>40){
			return ERROR_PARAMRTER;
		}
		writeBytesToPrinter(new byte[]{
			});
		byte[] version_b = new byte[2];
		// The version goes out as two ASCII digits, zero padded below 10: 7 becomes "07", 25 stays
		// "25".
		if(version<10){
			version_b[0] = '0';
			version_b[1] = (byte)(version+'0');
		}else{
			byte[] t = ((version+"").getBytes());
			version_b[0] = t[0];
			version_b[1] = t[1];
		}
		writeBytesToPrinter(version_b);
		// Only the result of the last write is returned.
		return writeBytesToPrinter(new byte[]{});
	}
	public int setKhmerSwitch(boolean isopen){
		// The 32 bytes spell a setval command for "khmer_mode" with value "1" or "0" in quotes,
		// after a fixed prefix and ended by CR LF; byte 28 is the only one that varies. It is
		// added to the buffer, not written directly.
		byte b[] = new byte[32];
		b[0] = 0x1b;
		b[1] = 0x1c;
		b[2] = '&';
		b[3] = ' ';
		b[4] = 'V';
		b[5] = '1';
		b[6] = ' ';
		b[7] = 's';
		b[8] = 'e';
		b[9] = 't';
		b[10] = 'v';
		b[11] = 'a';
		b[12] = 'l';
		b[13] = ' ';
		b[14] = '\"';
		b[15] = 'k';
		b[16] = 'h';
		b[17] = 'm';
		b[18] = 'e';
		b[19] = 'r';
		b[20] = '_';
		b[21] = 'm';
		b[22] = 'o';
		b[23] = 'd';
		b[24] = 'e';
		b[25] = '\"';
		b[26] = ' ';
		b[27] = '\"';
		b[28] = (byte)(isopen?'1':'0');
		b[29] = '\"';
		b[30] = 0x0D;
		b[31] = 0x0A;
		// Maps the addCmd result to -1 or 1.
		return addCmd(b)==-1?-1:1;
	}
	/**
	 * 获取高棉模式状态
	 * @return -1:错误，0或1：打印机返回的状态值
	 */
	public int getKhemrSwitch(){
		clearPrinterInput();
		int reslut = writeBytesToPrinter(new byte[]{});
		if(reslut == -1){
			return -1;
		}
		byte[] data = ReadDataFromPrinterInTime(2000);
		// The reply must be exactly 2 bytes, and its first byte, 0 or 1, is the state; anything
		// else gives -1.
		if(data==null||data.length != 2){
			return -1;
		}
		if(data[0]==0x00){
			return 0;
		}else if(data[0] == 0x01){
			return 1;
		}else{
			return -1;
		}
	}
	public int setKhemrOrder(){
		int result = addCmd(new byte[]{
				});
		// Only an addCmd result of -1 counts as failure; any other value gives 1.
		if(result ==-1){
			return -1;
		}
		return 1;
	}
	public int setKhemrEnd(){
		int result =  addCmd(new byte[]{
				});
		if(result ==-1){
			return -1;
		}
		
		return 1;
	}
	
	
	public int setOrder(byte[] type,byte[] data){
		// Only the fixed prefix write is checked; the type, length and data writes after it are
		// not. The length takes two bytes, the first fixed at 0 and the second data.length as a
		// byte, so data is limited to 255 bytes.
		if(writeBytesToPrinter(new byte[]{})==-1){
			return -1;
		}
		writeBytesToPrinter(type);
		byte[] b = {0,(byte)data.length};
		writeBytesToPrinter(b);
		writeBytesToPrinter(data);
		return 1;
	}
	/**
	 * 四寸设置纸类型
	 * @param paperType 0：小票，2：标签，4：二孔，5：三孔，6：四孔
	 * @return 参数错误时返回-2
	 */
	public int setPaperFourInch(int paperType){
		
		// Only 0, 2, 4, 5 and 6 are accepted, others give -2. A value of 4 calls setOrder with
		// SETTING_PAPER as the type and the one-byte payload 4.
		if(paperType!=Paper_FourInch_Receipt &&paperType!=Paper_FourInch_Label
				&&paperType!=Paper_FourInch_TWO_BM&&paperType!=Paper_FourInch_THREE_BM&&paperType!=Paper_FourInch_FOUR_BM){
			return -2;
		}
		return setOrder(new byte[]{SETTING_PAPER}, new byte[]{(byte)paperType});
	}
	

	  /**
     * 打印二进制指令文件
     * @param path 文件路径
     * @return
     */
    public  boolean PrintBinaryFile(String path){
    	// The whole file is loaded with IMJFile.loadFileAsBytes and written in one call; true is
    	// returned whatever the write reports.
    	byte[] _arr = IMJFile.loadFileAsBytes(path);
    	writeBytesToPrinter(_arr);
		return true;
    }
}
