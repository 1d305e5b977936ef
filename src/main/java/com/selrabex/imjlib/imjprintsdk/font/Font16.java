/*
 * Renders text as 16-dot-high monochrome dot matrices read from bitmap font files in the app's
 * assets, either as a 0/1 cell grid (resolveString) or as a black-on-white ARGB Bitmap
 * (drawStringLine). Characters below 128 take an 8-wide, 16-byte glyph from ASC16.DOT via read_a.
 * All other characters are encoded to GB2312, mapped to a glyph index by getPrintGB18030, and take
 * a 16-wide, 32-byte glyph from HZK16.DOT. Both renderers first sum character widths to size the
 * output, then copy glyph bits MSB-first while advancing a running x offset. Every glyph lookup
 * opens and closes its own asset stream through IMJContext.
 */
package com.selrabex.imjlib.imjprintsdk.font;

import android.graphics.Bitmap;

import com.selrabex.imjlib.imjcommon.view.IMJContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Package com.selrabex.imjlib.imjprintsdk.font
 * @Description 16号字体
 */
public class Font16{
    private int all_16_32 = 16;  // 16*16点
    /**
     * Bytes per glyph line of a wide character: 2 bytes hold 16 bits.
     */
    private int all_2_4  = 2;
    private int all_32_128 = 32; // 每个汉字字模的字节数
    private int all_16 = 16; // 每个英文字符字模的字节数
    private int font_width = 8; // 字体宽
    private int font_height= 16; // 字体高

    private static final String ENCODE = "GB2312"; // 使用GB2312编码
    /**
     * Paths are relative to the app's assets folder, as opened by AssetManager.open.
     */
    private static final String ASC16 = "font/ASC16.DOT";
    private static final String ASC24 = "font/ASC24.DOT";
    private static final String ZK16 = "font/HZK16.DOT";
    private static final String ZK24 = "font/HZK24.DOT";

    private byte[][] arr;

    /**
     * 解析字符串转换为二维数组（1表示有打印点），由表格打印使用
     * @param word 要解析的字符串
     * @param fsize 字体大小，必须为16或24，其它数可能会出错
     */
    public byte[][] resolveString(String word, int fsize){
    	int colBytes = 0;
    	if(fsize==16){
    		colBytes = 2;
    	}else{
    		// Any fsize other than 16 is treated as 16, with 2 bytes per glyph row.
    		fsize = 16;
    		colBytes = 2;
    	}
    	
    	char[] wordChars = word.toCharArray();
    	
    	// 获取要解析字符串的实际宽度
    	int stringWidth = 0;
    	// Width in cells is half of fsize for each char below 128 and the full fsize otherwise;
    	// e.g. "A中" gives 8 + 16 = 24 columns.
    	for(int i=0; i<wordChars.length; i++){
    		if(wordChars[i]<128){
    			stringWidth += (fsize/2);
    		}else{
    			stringWidth += fsize;
    		}
    	}
    	
    	byte[][] arr = new byte[fsize][stringWidth];
    	int wordWidth = 0;
    	for(int i=0; i<word.length(); i++){
    		if(wordChars[i]<128){
    			// ASCII glyphs use one byte per row over 16 rows; bit 7 is the leftmost cell,
    			// hence the 7-kk shift.
    			byte[] letter = this.read_a(word.charAt(i));
    			int ioffset = 0; // 字体数组每行的偏移
    			
    			for(int row=0; row<fsize; row++){
        			int jarrByte = wordWidth; // 记录位于二维数组的第几个字节 
    				for (int col=0; col<1; col++) {
    					for (int kk=0; kk<8; kk++) {
   	        				
       						if (((letter[ioffset]>>(7-kk)) & 1) == 1) {
       							arr[row][jarrByte] = 1;//有字的地方值为1
   	        				}else {
								arr[row][jarrByte] = 0;
							}
   	        				
   	        				jarrByte++;
   	        			}
    					
    					ioffset++;
   	        		}
       			}
    			wordWidth += fsize/2;
    		}else{
    			// Wide glyphs are read row-major here: bytes 2r and 2r+1 give the 16 cells of row
    			// r.
    			byte[] word16 = this.getPrintGB18030(word.substring(i, i+1));
    			
    			int ioffset = 0; // 字体数组每行的偏移
    			
    			for(int row=0; row<fsize; row++){
        			int jarrByte = wordWidth; // 记录位于二维数组的第几个字节 
    				for (int col=0; col<colBytes; col++) {
    					for (int kk=0; kk<8; kk++) {
   	        				
       						if (((word16[ioffset]>>(7-kk)) & 1) == 1) {
       							arr[row][jarrByte] = 1;//有字的地方值为1
   	        				}else {
								arr[row][jarrByte] = 0;
							}
   	        				
   	        				jarrByte++;
   	        			}
    					
    					ioffset++;
   	        		}
       			}
    			wordWidth += fsize;
    		}
    	}
    	
    	return arr;
    }
    
    /**
     * 打印字符串对应的位图，只能用于 字符串连起来打印的情况
     * @param word 要画的字符串
     */
    public Bitmap drawStringLine(String word){
    	// Same width rule as resolveString with fixed 8 and 16 pixels, so the bitmap is exactly as
    	// wide as the glyphs placed in it.
    	int imgWidth = 0;
    	for(int i=0; i<word.length(); i++){
    		if(word.charAt(i)<128){ // 小于128，表示属于ASCII的字符
    			imgWidth += 8;
    		}else{
    			imgWidth += 16;
    		}
    	}
    	Bitmap imgWord = Bitmap.createBitmap(imgWidth, this.all_16_32, Bitmap.Config.ARGB_8888);
    	// 画字体在图片上的数据
    	int[] wordInt = new int[imgWidth * this.all_16_32];

    	int wordWidth = 0;

    	for(int i=0; i<word.length(); i++){
    		char indWord = word.charAt(i);
    		if(indWord<128){
    			this.arr = new byte[this.font_height][this.font_width];
    			byte[] letter = this.read_a(indWord);
    			int ioffset = 0; // 字体数组每行的偏移
    			
    			for(int row=0; row<this.all_16_32; row++){
        			int jarrByte = 0; // 记录位于二维数组的第几个字节 
    				for (int col=0; col<1; col++) {
    					for (int kk=0; kk<8; kk++) {
   	        				
       						if (((letter[ioffset]>>(7-kk)) & 1) == 1) {
       							// Set bits become opaque black and clear bits become opaque white,
       							// so every pixel of the glyph box is written.
       							wordInt[row*imgWidth + wordWidth + jarrByte] = 0xff000000;//有字的地方值为1
   	        				}else {
								wordInt[row*imgWidth + wordWidth + jarrByte] = 0xffffffff;
							}
   	        				
   	        				jarrByte++;
   	        			}
    					
    					ioffset++;
   	        		}
       			}
    			wordWidth += 8;
    		}else{
    			this.arr = new byte[this.all_16_32][this.all_16_32];
    			byte[] word16 = this.getPrintGB18030(word.substring(i, i+1));
    			
    			int ioffset = 0; // 字体数据的偏移
    			// Here each 2-byte group fills a vertical column: the loop index row becomes the x
    			// offset and jarr (0..15) becomes the y. The 32 bytes are therefore consumed as 16
    			// columns, each running top to bottom.
    			for(int row=0; row<this.all_16_32; row++){
    				int jarr = 0; // 图片的列偏移
    				for(int col=0; col<this.all_2_4; col++){
    					for(int kk=0; kk<8; kk++){
    						if(((word16[ioffset] >> (7-kk)) & 1) == 1){
    							wordInt[jarr*imgWidth + wordWidth + row] = 0xff000000;
    						}else{
    							wordInt[jarr*imgWidth + wordWidth + row] = 0xffffffff;
    						}
    						jarr++;
    					}
    					ioffset++;
    				}
    			}
    			
    			wordWidth += 16;
    		}
    	}	

		// The stride equals imgWidth because wordInt is packed row by row with no padding.
		imgWord.setPixels(wordInt, 0, imgWidth, 0, 0, imgWidth, this.all_16_32); 
		return imgWord;
    }
    
    /**
	 * 返回英文字符的16点阵字模
	 * */
	protected byte[] read_a(char char_num){
		byte[] dot_32 = null;
		try{
			dot_32 = new byte[this.all_16];
			String path = ASC16;
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(path);
            // The file is indexed from code 0, so glyph n starts at byte n*16; e.g. 'A' (65)
            // starts at 1040. On an IOException the trace is printed and the buffer is returned as
            // read so far.
            is.skip(char_num*all_16);
            is.read(dot_32,0,all_16);
            is.close();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return dot_32;
	}
	
	/**
	 * 返回中文字符的32点阵字模,直接读中文码
	 * */
	protected byte[] read(int char_num1,int char_num2){
		/*
		 * 0xa0~0xff与0x00~0x80c的内码各差0xa0，国标码分别为0，
		 * 从1开始。因此图片表格中的位置为国标码-0xa0。
		 * 根据（区码*94+位码）* 2*16计算出该汉字在图片表格中偏移量即点阵起始位置是第几行
		 * 获得起始位置。
		 */
		int start =94;//汉字表格行宽
		// Subtracting 0xA0 turns the two GB2312 bytes into 1-based row and cell numbers, so r =
		// (row-1)*94 + (cell-1). For example, 0xB0,0xA1 gives 16 and 1, so r = 1410 and the byte
		// offset is 1410*32.
		char_num1 -= 0xa0;
		char_num2 -= 0xa0;

		byte[] dot_32 = null;
		try{
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(ZK16);
			int r=char_num1*start+char_num2-start-1;
			is.skip(r*all_32_128);
			dot_32 = new byte[all_32_128];
			is.read(dot_32,0,all_32_128);
			is.close();
		}catch(Exception e) {}
		return dot_32;
	}

	/**
	 * 取得输入字符的国标码交换码
	 * @param srcStr
	 * @return
	 */
	protected int[] getByteCode(String srcStr) {
		int[] bytecode = new int[2];
		try {
			// Each byte is widened to 0..255 by adding 256 when negative. If the encoding yields
			// fewer than two bytes, the index throws, the trace is printed and the missing entry
			// stays 0.
			byte[] bytes = srcStr.getBytes(ENCODE);
			if (bytes[0]<0){
				bytecode[0]=(bytes[0]+256);
			}else {
				bytecode[0]=(int)bytes[0];
			}
			if (bytes[1]<0){
				bytecode[1]=(bytes[1]+256);
			}else {
				bytecode[1]=(int)bytes[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytecode;
	}
	
	/**
	 * @Description	返回汉字32点阵图
	 * @param srcStr
	 * @return
	 */
	private byte[] getPrintGB18030(String srcStr) {
		int split = 0;
		int splitBit = 0;
		try {
			byte[] bytes = srcStr.getBytes(ENCODE);
			// The & 0xff gives the unsigned byte value. With fewer than two encoded bytes, reading
			// bytes[1] throws and splitBit stays 0.
			split = bytes[0]&0xff; // 国标码高8位(内码高8位)
			splitBit = bytes[1]&0xff; // 国标码低8位(内码低8位)
		} catch (Exception e) {
			e.printStackTrace();
		}
		long offset;
		// The branches lay out consecutive glyph ranges: 9 symbol rows of 94 end at 846, two
		// 96-slot rows run up to 1038, then 72 hanzi rows of 94 (6768), then 32 lead bytes of 190
		// slots, so the last branch adds 6768 + 6080 = 12848. Order matters, because 0xA8–0xA9
		// with a trail byte of 0xA1 or above is taken by this first branch. E.g. 0xA1A1 gives 0.
		if ((split >= 0xa1)&&(split <= 0xa9)&&(splitBit >= 0xa1)){   // 特殊符号
			offset = (split-0xa1)*94+splitBit-0xa1; // 两个字节内码，转化成对应的字模序号
		}else if ((split >= 0xa8)&&(split <= 0xa9)&&(splitBit < 0xa1)){     // 花纹扩充
			// Skipping 0x7F and subtracting 0x40 packs trail bytes 0x40–0x7E and 0x80–0xA0 into
			// 0..95; e.g. 0x80 gives 63.
			if (splitBit >127) {
				splitBit--;
			}
			splitBit -=64;
			offset = (split-0xa8)*96+splitBit+846;
		}else if ((split >= 0xb0)&&(split <= 0xf7)&&(splitBit >= 0xa1)){    // 常用汉字
			// E.g. 0xB0A1 gives 1038, the first glyph after the symbol ranges.
			offset = 1038+(split-0xb0)*94+splitBit-0xa1;
		}else if ((split <= 0xa0)&&(split >= 0x81)){// 部分汉字
			if (splitBit >127) {
				splitBit--;
			}
			splitBit -=64;
			// Trail bytes here run up to 0xFE, which packs to 189, hence the stride of 190. E.g.
			// 0x8140 gives 1038 + 0 + 0 + 6768 = 7806.
			offset = 1038+(split-0x81)*190 + splitBit + 6768;
		}else                                         // 扩充符号
			if( (split>=0xaa)&&(splitBit<0xa1)){
				if (splitBit >127) {
					splitBit--;
				}
				splitBit -=64;
				offset = 1038 + (split-0xaa)*96 + splitBit + 12848;
			} else {
				// Any other pair, including split and splitBit left at 0 by a failed encoding,
				// reads glyph 0.
				offset = 0;
			}

		byte[] dot_32 = null;

		// 读取相应的点阵数据
		try{
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(ZK16);
			// Each glyph is 32 bytes, so glyph n starts at byte n*32. Exceptions are swallowed and
			// leave null if the asset cannot be opened.
			is.skip(offset*all_32_128);
			dot_32 = new byte[all_32_128];
			is.read(dot_32,0,all_32_128);
			is.close();
		}catch(Exception e){}

		return dot_32;
	}
}
