/*
 * Renders text as 24-dot-high monochrome dot matrices, producing either a 0/1 cell grid
 * (resolveString) or a black-on-white ARGB Bitmap (drawStringLine). Characters below 128 take a
 * 12-wide, 36-byte glyph from the ASC24 asset via read_a, stored column by column with 24 bits per
 * column. All other characters are encoded to GB2312, mapped to a glyph index by getPrintGB18030,
 * and take a 72-byte glyph from the ZK24 asset. Both renderers sum widths first to size the
 * output, then copy bits MSB-first while advancing an x offset per character. Each lookup opens
 * its own asset stream through IMJContext.
 */
package com.selrabex.imjlib.imjprintsdk.font;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Package com.selrabex.imjlib.imjprintsdk.font
 */
public class Font24{
    private int all_24_48 = 24;  // 24*24点
    /**
     * Three bytes hold 24 bits, one line of a wide glyph.
     */
    private int all_2_4  = 3;
    private int all_48_192 = 72; // 每个汉字字模的字节数
    private int all_24 = 36; // 每个英文字符字模的字节数
    private int font_width = 12; // 字体宽
    private int font_height= 24; // 字体高

    private static final String ENCODE = "GB2312"; // 使用GB2312编码

    private byte[][] arr;

    /**
     * 解析字符串转换为二维数组（1表示有打印点），由表格打印使用
     * @param word 要解析的字符串
     * @param fsize 字体大小，必须为16或24，其它数可能会出错
     */
    public byte[][] resolveString(String word, int fsize){
    	int colBytes = 0;
    	int letterWidth = 0; // 英文字符的宽度
    	
    	// fsize 24 gives 3 bytes and 12-wide letters; any other value is replaced by 24 with 3
    	// bytes and 12-wide letters.
    	if(fsize==24){
    		colBytes = 3;
    		letterWidth = 12;
    	}else{
    		fsize = 24;
    		colBytes = 3;
    		letterWidth = 12;
    	}
    	
    	char[] wordChars = word.toCharArray();
    	
    	// 获取字符串的实际宽度
    	int stringWidth = 0;
    	for(int i=0; i<wordChars.length; i++){
    		if(wordChars[i]<128){
    			stringWidth += letterWidth;
    		}else{
    			stringWidth += fsize;
    		}
    	}
    	
    	// For fsize 24, "a中" gives 24 rows of 12+24 = 36 cells.
    	byte[][] arr = new byte[fsize][stringWidth];
    	
    	// xoff is advanced in the update clause by the same width rule as the sizing loop, so each
    	// glyph starts right after the previous one.
    	for(int i=0, xoff=0; i<word.length(); xoff += (wordChars[i]<128 ? letterWidth : fsize), i++){
    		if(wordChars[i]<128){
    			byte[] letter = this.read_a(word.charAt(i));
    			int ioffset = 0; // 字体数组每行的偏移
    			
    			for(int row=0; row<fsize; row++){
        			int jarrByte = xoff; // 记录位于二维数组的第几个字节 
    				for (int col=0; col<1; col++) {
    					for (int kk=0; kk<letterWidth; kk++) {
   	        				
       						// ASCII bits are column-major: cell (row, kk) is bit kk*24+row,
       						// counted from the MSB of byte 0. E.g. row 5, column 2 is bit 53,
       						// which is in byte 6 with shift 7-5 = 2.
       						if (((letter[(kk*fsize+row)/8]>>(7-(kk*fsize+row)%8)) & 1) == 1) {
       							arr[row][jarrByte] = 1;//有字的地方值为1
   	        				}else {
								arr[row][jarrByte] = 0;
							}
   	        				
   	        				jarrByte++;
   	        			}
    					
    					ioffset++;
   	        		}
       			}
    		}else{
    			// Wide glyphs are taken row by row here, 3 bytes per row for 24 rows, giving 72
    			// bytes.
    			byte[] word24 = this.getPrintGB18030(word.substring(i,i+1));
    			
    			int ioffset = 0; // 字体数组每行的偏移
    			
    			for(int row=0; row<fsize; row++){
        			int jarrByte = xoff; // 记录位于二维数组的第几个字节 
    				for (int col=0; col<colBytes; col++) {
    					for (int kk=0; kk<8; kk++) {
   	        				
       						if (((word24[ioffset]>>(7-kk)) & 1) == 1) {
       							arr[row][jarrByte] = 1;//有字的地方值为1
   	        				}else {
								arr[row][jarrByte] = 0;
							}
   	        				
   	        				jarrByte++;
   	        			}
    					
    					ioffset++;
   	        		}
       			}
    		}
    	}
    	
    	return arr;
    }
    
    /**
     * 画字符串对应的位图，只能用于字符串连着打印的情况
     * @param word 要打印的字符串
     */
    public Bitmap drawStringLine(String word, int blodWidth){
    	int blod_2_3 = blodWidth/8; // 填充宽所需的字节
    	
    	int imgWidth = 0;
    	for(int i=0; i<word.length(); i++){
    		if(word.charAt(i)<128){ // 小于128，表示属于ASCII的字符
    			imgWidth += 12;
    		}else{
    			imgWidth += 24;
    		}
    	}
    	
    	// Pixels left unwritten stay 0, which in ARGB_8888 is fully transparent.
    	Bitmap imgWord = Bitmap.createBitmap(imgWidth, this.all_24_48, Bitmap.Config.ARGB_8888);
    	// 画字体在图片上的数据
    	int[] wordInt = new int[imgWidth * this.all_24_48];
    	
    	int wordWidth = 0;
    	
    	for(int i=0; i<word.length(); i++){
    		char indWord = word.charAt(i);
    		if(indWord<128){
    			this.arr = new byte[this.font_height][this.font_width];
    			byte[] letter = this.read_a(indWord);

    			// Uses the same column-major bit addressing as resolveString, so the two renderers
    			// draw ASCII identically.
    			for(int row=0; row<24; row++){
    				for(int col=0; col<12; col++){
    					int bit = col*24+row; // 对应每一个点
    					int byteIndex = bit/8; // 对应用integer数组的哪一个
    					int offset = 7 - bit % 8;
    					
    					if(((letter[byteIndex] >> offset) & 1) == 1){
    						wordInt[row*imgWidth + wordWidth + col] = 0xff000000;
    					}else{
    						wordInt[row*imgWidth + wordWidth + col] = 0xffffffff;
    					}
    				}
    			}
    			
    			wordWidth += 12;
    		}else{
    			this.arr = new byte[this.all_24_48][this.all_24_48];
    			byte[] word24 = this.getPrintGB18030(word.substring(i, i+1));
    			
    			// When no glyph could be read, the 24 columns stay transparent and only a log line
    			// is written. wordWidth still advances, so later characters keep their places.
    			if (word24 != null) {
					int ioffset = 0; // 字体数据的偏移
	    			// Each 3-byte group is drawn as a vertical column: row is the x offset and
	    			// jarr (0..23) is the y. The 72 bytes thus fill 24 columns from left to right.
	    			for(int row=0; row<this.all_24_48; row++){
	    				int jarr = 0; // 图片的列偏移
	    				for(int col=0; col<this.all_2_4; col++){
	    					for(int kk=0; kk<8; kk++){
	    						if(((word24[ioffset] >> (7-kk)) & 1) == 1){
	    							wordInt[jarr*imgWidth + wordWidth + row] = 0xff000000;
	    						}else{
	    							wordInt[jarr*imgWidth + wordWidth + row] = 0xffffffff;
	    						}
	    						jarr++;
	    					}
	    					ioffset++;
	    				}
	    			}
				}else{					
					Clog.v("无字模：" + word);
				}
    			
    			wordWidth += 24;
    		}
    	}	
    	
    	imgWord.setPixels(wordInt, 0, imgWidth, 0, 0, imgWidth, this.all_24_48); 
    	
		return imgWord;
    }
    	
    /**
	 * 返回英文字符的12x24点阵字模
	 * */
	protected byte[] read_a(char char_num){
		byte[] dot_32 = null;
		try{
			dot_32 = new byte[this.all_24];
			// Codes below 32 get an all-zero, blank glyph without opening the asset. The file
			// begins at code 32, so glyph n sits at (n-32)*36; e.g. 'A' (65) sits at 1188.
			if(char_num < 32){
				return dot_32;
			}
			String path = ASC24;
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(path);
            is.skip((char_num-32)*all_24);
            is.read(dot_32,0,all_24);
            is.close();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return dot_32;
	}

	/**
	 * 返回中文字符的24点阵字模,直接读中文码
	 * */
	protected byte[] read(int char_num1,int char_num2){
		/*
		 * 0xa0~0xff与0x00~0x80c的内码各差0xa0，国标码分别为0，
		 * 从1开始。因此图片表格中的位置为国标码-0xa0。
		 * 根据（区码*94+位码）* 72计算出该汉字在图片表格中偏移量即点阵起始位置是第几行
		 * 获得起始位置。
		 */
		int start =94;//汉字24X24表格行宽
		// Uses the same 94-per-row arithmetic as the 16-dot table: 0xB0,0xA1 gives r = 15*94 + 0 =
		// 1410, at byte offset 1410*72 = 101520. Failures are swallowed, leaving null if the asset
		// cannot be opened.
		char_num1 -= 0xa0;
		char_num2 -= 0xa0;

		byte[] dot_32 = null;
		try{
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(ZK24);
			int r=char_num1*start+char_num2-start-1;
			is.skip(r*all_48_192);
			dot_32 = new byte[all_48_192];
			is.read(dot_32,0,all_48_192);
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
			// Negative bytes are shifted into 0..255; with fewer than two encoded bytes the index
			// throws and the missing entry stays 0.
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
	 * @Description	返回汉字24点阵图
	 * @param srcStr
	 * @return
	 */
	private byte[] getPrintGB18030(String srcStr) {
		int split = 0;
		int splitBit = 0;
		try {
			byte[] bytes = srcStr.getBytes(ENCODE);
			// With fewer than two encoded bytes, reading bytes[1] throws after split is set,
			// leaving splitBit 0.
			split = bytes[0]&0xff; // 国标码高8位(内码高8位)
			splitBit = bytes[1]&0xff; // 国标码低8位(内码低8位)
		} catch (Exception e) {
			e.printStackTrace();
		}
		long offset;
		// Uses the same glyph index layout as the 16-dot table: symbols from 0, two 96-slot rows
		// from 846, hanzi from 1038, and further lead bytes from 1038 + 6768. E.g. 0xB0A1 maps to
		// glyph 1038.
		if ((split >= 0xa1)&&(split <= 0xa9)&&(splitBit >= 0xa1)){   // 特殊符号
			offset = (split-0xa1)*94+splitBit-0xa1; // 两个字节内码，转化成对应的字模序号
		}else if ((split >= 0xa8)&&(split <= 0xa9)&&(splitBit < 0xa1)){     // 花纹扩充
			// Skipping 0x7F and subtracting 0x40 packs the trail byte into 0..95; e.g. 0xA0 gives
			// 95.
			if (splitBit >127) {
				splitBit--;
			}
			splitBit -=64;
			offset = (split-0xa8)*96+splitBit+846;
		}else if ((split >= 0xb0)&&(split <= 0xf7)&&(splitBit >= 0xa1)){    // 常用汉字
			offset = 1038+(split-0xb0)*94+splitBit-0xa1;
		}else if ((split <= 0xa0)&&(split >= 0x81)){// 部分汉字
			if (splitBit >127) {
				splitBit--;
			}
			splitBit -=64;
			offset = 1038+(split-0x81)*190 + splitBit + 6768;
		}else                                         // 扩充符号
			if( (split>=0xaa)&&(splitBit<0xa1)){
				if (splitBit >127) {
					splitBit--;
				}
				splitBit -=64;
				offset = 1038 + (split-0xaa)*96 + splitBit + 12848;
			} else {
				// Unmatched pairs fall back to glyph 0.
				offset = 0;
			}

		byte[] dot_32 = null;

		// 读取相应的点阵数据
		try{
			InputStream is=IMJContext.getApplicationContext().getResources().getAssets().open(ZK24);
			// Glyph n starts at byte n*72; e.g. glyph 1038 starts at 74736. If the asset cannot be
			// opened, the trace is printed and null is returned, which drawStringLine checks for.
			is.skip(offset*all_48_192);
			dot_32 = new byte[all_48_192];
			is.read(dot_32,0,all_48_192);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return dot_32;
	}

    /**
     * Paths are relative to the app's assets folder, as opened by AssetManager.open.
     */
    private static final String ASC16 = "font/ASC16.DOT";
    private static final String ASC24 = "font/ASCII12x24.bin";
    private static final String ZK16 = "font/HZK16.DOT";
    private static final String ZK24 = "font/GB1803024x24.bin";

}
