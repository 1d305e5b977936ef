/*
 * Converts Android bitmaps into printer byte streams and works out how text is measured and broken
 * into lines for printing. Three encoders pack pixels into horizontal one-bit rows: a plain one, a
 * run-length compressed one, and a greyscale one that dithers. A fourth packs vertical eight-dot
 * bands instead. The two compressed paths pass each row through compressByteData, and the line
 * breakers size characters through isChinese. Every member is static and each method works only on
 * its arguments, so calls need no order.
 */
package com.selrabex.imjlib.imjcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintutils.PrinterConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so it is used without an instance.
 */
public class Utils {
	public static int g_threshHold = 100;
	
	/**
	 * Returns the text unchanged unless the package name contains the checked substring; in that
	 * case it swaps one fixed brand text for another.
	 */
	public static String changeTextFromProject(Context context, String text){
		String pname = context.getPackageName();
		if (pname == null){
			return text;
		}else if (pname.contains("suda")){
			// Only one of the two replacements runs: if the first text is present, the second is
			// left as it is.
			if (text.contains("目印")){
				return text.replaceAll("目印", "速打");
			}else
				return text.replaceAll("YinID", "QPrint");
		}else {
			return text;
		}
	}
	
	/**
	 * Resolves the string resource first, then applies the same package-based substitution.
	 */
	public static String changeTextFromProject(Context context, int resId){
		return changeTextFromProject(context, context.getString(resId));
	}

	/**
	 * 把Bitmap 转换成打印机二级制数据
	 * 
	 * @param original
	 * @return
	 */
	public static byte[] bitmap2PrinterBytes(Bitmap original, PrinterConstants.PAlign align, int textLeft) {
		// Alignment is chosen by the enum's ordinal. Ordinal 1 puts the image at the left edge, 2
		// centres it on the paper, and 3 sets it against the right edge. Any other ordinal keeps
		// the caller's offset. Every offset except zero is rounded down to a multiple of 8 so that
		// it becomes a whole number of padding bytes.
		switch(align.ordinal()){
		case 1:
			textLeft = 0;
			break;
		case 2:
			// Centring example with a 576-dot paper width: a 380-wide image gives (576-380)/2 =
			// 98, which rounds down to 96, or 12 padding bytes.
			textLeft = (PrinterConstants.paperWidth - original.getWidth()) /2;
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;
		case 3:
			textLeft = PrinterConstants.paperWidth - original.getWidth();
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;
		default:
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;	
		}
		final int width = original.getWidth();
		final int height = original.getHeight();

		// textRight counts the bytes of data per row, padding plus pixels. It is later written as
		// a single byte.
		int textRight = textLeft / 8 + width / 8;

		// Each row takes two header bytes, textRight data bytes and two trailer bytes, so the
		// buffer exactly fits height rows.
		final byte[] result = new byte[(textRight + 4) * height];

		// width/8 truncates, so for a 100-wide image only 12 bytes (96 columns) are sent and the
		// last 4 columns are dropped.
		final byte bits[] = new byte[width / 8];
		final int bitnum[] = new int[8];

		int count = 0;

		System.out.println("+++++++++++++++ Total Bytes: " + (width / 8 + 4)
				* height);

		for (int y = 0; y < height; y++) {
			for (int i = 0; i < (width / 8); i++) {
				for (int j = 0; j < 8; j++) {
					// Only a pixel exactly equal to opaque white is blank. Any other value,
					// including near-white or transparent pixels, prints a dot.
					if (original.getPixel(i * 8 + j, y) == Color.WHITE) {
						bitnum[j] = 0;
					} else {
						bitnum[j] = 1;
					}
				}
				// Packs eight pixels with the leftmost in the high bit. For example, pixels
				// 1,0,0,0,0,0,0,1 give 0x81.
				bits[i] = (byte) (bitnum[0] * 128 + bitnum[1] * 64
						+ bitnum[2] * 32 + bitnum[3] * 16 + bitnum[4] * 8
						+ bitnum[5] * 4 + bitnum[6] * 2 + bitnum[7]);

			}

			// Row layout: command byte, data length, padding zeros, pixel bytes, then two trailer
			// bytes.
			result[count++] = 0x16;
			result[count++] = (byte) textRight;
			for (int i = 0; i < (textLeft / 8); i++) {
				result[count++] = 0x00;
			}
			for (int i = 0; i < width / 8; i++) {
				result[count++] = bits[i];
			}
			result[count++] = 0x15;
			result[count++] = 0x01;
		}
		return result;
	}
	
	/**
	 * 把Bitmap 转换成打印机二级制数据
	 * @param original
	 * @return
	 */
	public static byte[] bitmap2PrinterBytes_stylus(Bitmap original, int mode, int textLeft){
		
		// Builds column-oriented data. Each output byte is one column of eight vertically stacked
		// pixels, with the top pixel in the high bit. Each band of eight rows is sent as a command
		// followed by a feed.
		final int height = original.getHeight();
		// The left offset is counted in columns here, not in bytes, so no rounding to 8 is needed.
		final int width = original.getWidth() + textLeft;
		byte[] tmpresult;
		byte[] result;
		int count = 0;
		int repeat = 0;
		// Each band takes 5 header bytes, width column bytes and 3 feed bytes, which is width+8.
		// Two more bytes are reserved for the closing carriage return and line feed, which are
		// only written when width is 240 or more.
		if (width < 240){//结尾没有回车
			repeat = 1;
			tmpresult = new byte[(height/8 + 1) * (width+8)];
		}else
			tmpresult = new byte[(height/8 + 1) * (width+8) + 2];
		
		final byte bits[] = new byte[width + 5];
		final int bitnum[] = new int[8];
		
		// height/8 + 1 bands are always produced. For height 16 that makes three bands, and the
		// last one is all blank.
		for (int x = 0; x < (height/8 + 1); x++) {
			bits[0] = 0x1B;		//命令头
			bits[1] = 0x2A;		//命令头
			bits[2] = (byte) mode;
			// The width is encoded as its remainder modulo 240 plus a flag byte set when width
			// reaches 240. For example, width 300 gives 60 and 1.
			bits[3] = (byte) (width % 240);//取余240
			
            if (width / 240 > 0) {
                bits[4] = 0x1;
            } else {
                bits[4] = 0x0;
            }
            int k = 4;
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < 8; j++) {
                    int y = x * 8 + j;
                    // Rows past the bitmap's bottom and columns inside the left margin stay blank,
                    // which keeps getPixel inside the bitmap.
                    if (y < height && i >= textLeft)  {
                    	bitnum[j] = (original.getPixel(i - textLeft, y) == Color.WHITE ? 0 : 1);
                    } else {
                        bitnum[j] = 0;
                    }
                }                
                byte b = (byte)(bitnum[0] * 128 + bitnum[1] * 64 + bitnum[2] * 32 + 
                          bitnum[3] * 16 + bitnum[4] * 8 + bitnum[5] * 4 + bitnum[6] * 2 + bitnum[7]);

				k = k + 1;
				bits[k] = b;
				
				
			}
			// k ends at 4+width, so k+1 bytes (the header plus every column) are copied.
			System.arraycopy(bits, 0, tmpresult, count, k + 1);
			count += k + 1;
			tmpresult[count++] = 0x1B;
			tmpresult[count++] = 0x4A;
			tmpresult[count++] = 0x08;
		}
		if (repeat == 0){
			tmpresult[count++] = 0x0D;
			tmpresult[count++] = 0x0A;
			
		}
		// Trims the buffer to the bytes actually written. This drops the two reserved bytes when
		// no carriage return was added.
		result = new byte[count];
		for (int i = 0; i < count; i++){
			result[i] = tmpresult[i];
		}
		
		
		
		return result;
	}
	
	/**
	 * 把Bitmap 转换成打印机二级制压缩数据
	 * @param original
	 * @return
	 */
	public static byte[] compressBitmap2PrinterBytes(Bitmap original, PrinterConstants.PAlign align, int textLeft){
		// Uses the same alignment rules as bitmap2PrinterBytes, but with a fixed paper width of
		// 576 in place of the shared constant.
		switch(align.ordinal()){
		case 1:
			textLeft = 0;
			break;
		case 2:
			textLeft = (576 - original.getWidth()) /2;
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;
		case 3:
			textLeft = 576 - original.getWidth();
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;
		default:
			if (textLeft%8 != 0){
				textLeft = (textLeft /8)*8;
			}
			break;	
		}
		final int width = original.getWidth();
		final int height = original.getHeight();

		
		// Fixed 10 MiB scratch buffer. The whole compressed image must fit in it before it is
		// trimmed to count bytes.
		final byte[] result = new byte[1024*10240];
		

		final byte bits[] = new byte[width / 8];
		final int bitnum[] = new int[8];

		int count = 0;

		System.out.println("+++++++++++++++ Total Bytes: " + (width / 8 + 4)
				* height);

		for (int y = 0; y < height; y++) {
			for (int i = 0; i < width / 8; i++) {
				for (int j = 0; j < 8; j++) {
					if (original.getPixel(i * 8 + j, y) == Color.WHITE) {
						bitnum[j] = 0;
					} else {
						bitnum[j] = 1;
					}
				}
				bits[i] = (byte) (bitnum[0] * 128 + bitnum[1] * 64
						+ bitnum[2] * 32 + bitnum[3] * 16 + bitnum[4] * 8
						+ bitnum[5] * 4 + bitnum[6] * 2 + bitnum[7]);

			}
			// The 1024-byte staging array limits padding bytes plus pixel bytes per row to 1024.
			byte[] bits2 = new byte[1024];
			for (int k = 0; k < textLeft/8; k++){
				bits2[k] = 0;
			}
			System.arraycopy(bits, 0, bits2, textLeft/8, bits.length);
			byte[] bits3 = new byte[(textLeft/8) + bits.length];
			System.arraycopy(bits2, 0, bits3, 0, bits3.length);
			// The padding zeros are compressed along with the pixels, so a wide margin usually
			// shrinks to a single run pair.
			byte[] compressedata = Utils.compressByteData(bits3);
		
			result[count++] = 0x18;
			// The compressed length is written as one byte, ahead of the run pairs and the two
			// trailer bytes.
			result[count++] = (byte) (compressedata.length);

			for (int i = 0; i < compressedata.length; i++) {
				result[count++] = compressedata[i];
			}
			Log.i("sprt", "长度:" + compressedata.length);
			result[count++] = 0x15;
			result[count++] = 0x01;
		}
		Log.i("sprt", "count:" + count);
		final byte[] ResultBytes = new byte[count];
        for (int i = 0; i < count; i++)
        {
            ResultBytes[i] = result[i];
        }
        Log.v("imgbuf", "数据长度:"+count);
        // Logs a hex dump of the whole output, which grows with the image size.
        Log.v("imgbuf", IMJString.bytesToHexString(ResultBytes, count));
		return ResultBytes;
	}
	
	/**
	 * Run-length encodes the data as (count, value) byte pairs. For example, {0,0,0,5,5,7} becomes
	 * {3,0,2,5,1,7}. Null or empty input returns null.
	 */
	public static byte[] compressByteData(byte[] data){
		if (data== null || data.length== 0){
			return null;			
		}
		
		// The scratch buffer holds 768 bytes, which is 384 pairs. Input with no repeated
		// neighbours doubles in size, so 384 such bytes fill it.
		byte[] temp = new byte[768];
		byte tmp = -1;
		int temp_index = 0;
		int counter = 0;
		for (int i = 0; i < data.length; i++){
			if (i == 0)
				tmp = data[0];
			// When the value changes, the finished run of the previous byte is written and a new
			// run of length 1 begins.
			if (tmp!= data[i]){
				temp[temp_index++] = (byte) counter;
				temp[temp_index++] = data[i -1];
				counter = 1;
				tmp = data[i];
			}else
				counter++;
			
			
			// The final run is only flushed here, after the last byte has been counted.
			if (i == data.length - 1){
				temp[temp_index++] = (byte) counter;
				temp[temp_index++] = data[data.length - 1];			
			
			}
		}
		
		byte[] result = new byte[temp_index];
		System.arraycopy(temp, 0, result, 0, temp_index);
		
		return result;
	}
	

	/**
	 * 灰度处理
	 *
	 * @param img
	 * @return
	 */
	public static byte[] convertGreyImg(Bitmap img, PrinterConstants.PAlign align, int textLeft, boolean isCompress) {

        int[][] colors = {{0,32,8,40,2,34,10,42},   /* 8x8 Bayer ordered dithering  */
                          {48,16,56,24,50,18,58,26},    /* pattern.  Each input pixel   */
                          {12,44,4,36,14,46,6,38},  /* is scaled to the 0..63 range */
                          {60,28,52,20,62,30,54,22},    /* before looking in this table */
                          {3,35,11,43,1,33,9,41},    /* to determine the action.     */
                          {51,19,59,27,49,17,57,25},
                          {15,47,7,39,13,45,5,37},
                          {63,31,55,23,61,29,53,21}};
		// Applies the same alignment rules as bitmap2PrinterBytes, using the shared paper width.
		// The result replaces textLeft.
		int position = textLeft;
		switch(align.ordinal()){
		case 1:
			position = 0;
			break;
		case 2:
			position = (PrinterConstants.paperWidth - img.getWidth()) /2;
			if (position%8 != 0){
				position = (position /8)*8;
			}
			break;
		case 3:
			position = PrinterConstants.paperWidth - img.getWidth();
			if (position%8 != 0){
				position = (position /8)*8;
			}
			break;
		default:
			if (position%8 != 0){
				position = (position /8)*8;
			}
			break;	
		}
		textLeft = position;
		Log.i("fdh", "paperWidth"+PrinterConstants.paperWidth);
		Log.i("fdh", "wid:"+img.getWidth() +"---hei:"+img.getHeight());
		Log.i("fdh", "left:"+textLeft);
		int width = img.getWidth();
		int height = img.getHeight();
		// Rounds the row up to whole bytes, unlike the other encoders. A 100-wide image gives 13
		// bytes, and the last 4 bits are zero.
		int ss = (width + 7) / 8;
		int[] pixels = new int[width * height];
		img.getPixels(pixels, 0, width, 0, 0, width, height);

		int index = 0;
		byte[][] temp = new byte [height] [ss];
		for (int k = 0; k < height; k++) {
			for(int i = 0; i < ss; i++){
				temp[k][i] = 0;
			}
		}

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				index = i * width + j;
				int grey = pixels[index];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);
				// Weighted luminance in the range 0..255. The alpha channel is ignored, so a
				// transparent black pixel counts as black.
				grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
				int comp = grey >> 2;// 缩放到0..63
				int comp2 = colors[i%8][j%8];
				// A pixel prints when its level is below the threshold for its cell. A grey of 100
				// (level 25) is blank where the threshold is 0 and prints where it is 48. White
				// (level 63) never prints. Black (level 0) prints everywhere except in the
				// zero-threshold cell.
				if (comp < comp2){
					temp[i][j/8] |= (1<<(7-(j%8)));
					pixels[index] = grey;
				}
			}
		}

		int datasize = 0;

		//原始数据长度
		int yuanshi_datasize = 0;
		if (!isCompress){
			// Each row is 2 header bytes, the padding, ss pixel bytes and 2 trailer bytes. For
			// width 200, textLeft 16 and height 10, that is 31 × 10 = 310 bytes.
			datasize = height * (ss + 4 +textLeft/8);
			yuanshi_datasize = datasize;
		}
		else{
			// The compressed buffer is sized at twice the raw size, which covers run-length output
			// that doubles every byte.
			datasize = 2 * ((ss + 4+ textLeft/8) * height);
			yuanshi_datasize = (ss + 4 + textLeft/8) * height;
		}
		byte[] g_print_comp_hd = {0x18,0 };
		byte[] g_print_comp_trailer = {0x15, 0x01};
		int resultLen = 0;
		byte[] compressedata;
		final byte[] result = new byte[datasize];
		for (int y = 0; y < temp.length; y++) {
			byte[] bits2 = new byte[1024];
			bits2[0] = 0x16;
			// The row length byte counts the padding plus pixel bytes. It does not count the
			// header or trailer.
			bits2[1] = (byte) (ss + textLeft/8);
			int pos = 2;
			for (int k = 0; k < textLeft/8; k++){
				bits2[pos++] = 0;
			}
			for (int k = 0; k < ss; k++){
				bits2[pos++] = temp[y][k];
			}
			bits2[pos++] = 0x15;
			bits2[pos++] = 0x01;

			if (!isCompress){
				// Uncompressed rows have a fixed length, so each one is placed directly at y times
				// that length.
				System.arraycopy(bits2, 0, result, (ss + 4 + textLeft/8)*y, ss + 4 + textLeft/8);
			}else{
				// 去掉行头和行尾后压缩
				byte[] bits3 = new byte[pos - 4];
				// Skips the two header bytes. The length pos-4 leaves out both header and trailer,
				// so only padding and pixels are compressed.
				System.arraycopy(bits2, 2, bits3, 0, bits3.length);
				compressedata = Utils.compressByteData(bits3);

				// The header byte is 0x18 here, and the second byte carries the compressed
				// length.
				g_print_comp_hd[1] = (byte) compressedata.length;
				// Each compressed row is framed as a 2-byte header, the run pairs and a 2-byte
				// trailer. The shared header array is copied before the next row changes its
				// length byte.
				byte[] bits1 = new byte [2+compressedata.length+2];
				System.arraycopy(g_print_comp_hd, 0, bits1, 0, g_print_comp_hd.length);
				System.arraycopy(compressedata, 0, bits1, g_print_comp_hd.length, compressedata.length);
				System.arraycopy(g_print_comp_trailer, 0, bits1, 2+ compressedata.length, g_print_comp_trailer.length);
				if (y == 0){
					System.arraycopy(bits1, 0, result, resultLen, bits1.length);
					resultLen += bits1.length;
				}
				else {
					System.arraycopy(bits1, 0, result, resultLen, bits1.length);
					resultLen += bits1.length;
				}
			}
		}
		if (isCompress){
			Log.i("fdh", "压缩前大小："+yuanshi_datasize);
			// Compressed rows vary in length, so the output is trimmed to resultLen.
			final byte[] result2  = new byte[resultLen];
			System.arraycopy(result, 0, result2, 0, result2.length);
			
			Log.i("fdh", "压缩后大小：" + result2.length + "------相差：" + (yuanshi_datasize-result2.length)+
					"压缩率：" + ((yuanshi_datasize-result2.length)*100)/yuanshi_datasize+"%");
			
			return result2;
		}else{
			Log.i("fdh", "原始大小:"+datasize);
			return result;
		}
		
		
	}

	/**
	 * 计算字符串的个数（中文长度是英文的长度的个数）
	 * 
	 * @param orgStr
	 * @return
	 */
	public static int getStringCharacterLength(String orgStr) {
		// Characters with a code above 256 count as 2 and the rest as 1. For example, "ab中" gives
		// 4.
		int result = 0;
		for (int i = 0; i < orgStr.length(); i++)
			if (orgStr.charAt(i) > 256)

				result += 2;
			else
				result++;
		return result;
	}

	/**
	 * 得到小于某宽度的文字的长度
	 * 
	 * @param orgStr
	 * @param maxWidth
	 * @return
	 */
	public static int getSubLength(String orgStr, int maxWidth) {
		// Returns how many leading characters to keep so the width stays within maxWidth,
		// preferring to break at a space.
		int result = 0;
		for (int i = 0; i < orgStr.length(); i++) {
			if (orgStr.charAt(i) > 256)
				result += 2;
			else
				result++;
			if (result > maxWidth) {
				// The space search covers only the characters before index i-1. For "hello world"
				// with maxWidth 7, the limit is passed at i=7, the search runs over "hello ", and
				// the result is 5.
				String restStr = orgStr.substring(0, Math.max(i - 1, 0));
				int ss = restStr.lastIndexOf(" ");// 查找出到目前位置最后一个空格的位置
				if (ss != -1)// 找到最后一个空格
					return ss;
				else{
					// With no space, it returns i-1 but never less than 1. "abcdefgh" with
					// maxWidth 3 returns 2.
					return (i-1)<=0 ? 1:i-1;
				}
			}
		}
		// The whole string fits, so its full length is returned.
		return orgStr.length();
	}

	/**
	 * 
	 * @param str
	 *            总的字符数
	 * @param areaWidth
	 *            区域宽度
	 * @param areaHeight
	 *            区域高度
	 * @return 存储字符的方式，每一行的对应 [0,1] 0存储需要的宽度 1 存储含字符数组
	 */
	public static Map<Integer, String[]> dealContentTL(String str,
			int areaWidth, int areaHeight, int multiple) {

		Log.i("sp", "areaWidth:" + areaWidth + "  areaHeight:" + areaHeight);
		// Maps line index (from 0) to {width in dots as text, line text}. areaHeight is only
		// logged.
		Map<Integer, String[]> mhm = new HashMap<Integer, String[]>();
		int H_fontWidth = 24;// 单个字的宽度
		// Multiples 1 to 4 scale the full character width to 24, 48, 72 or 96. Any other value
		// keeps 24.
		switch(multiple){
		case 1:
			H_fontWidth = 24;
			break;
		case 2:
			H_fontWidth = 48;
			break;
		case 3:
			H_fontWidth = 72;
			break;
		case 4:
			H_fontWidth = 96;
			break;
		}
		Log.i("test1", "str:" + str);
		char strA[] = str.toCharArray();

		int currentLen = str.length();
		int currentIndex = 0;
		int curentXWidth = 0;
		int lineIndex = 0;
		int index = 0;
		/*
		 * 算出出每行的字符宽度 如果大于【区域宽度】一个，就不加，分成两个数组
		 */

		for (index = 0; index < currentLen; index++) {
			// Characters for which isChinese is true take the full width, and all others take
			// half.
			if (isChinese(strA[index])) {

				curentXWidth += H_fontWidth;
				Log.i("test1", "是中文");
			} else {

				curentXWidth += H_fontWidth / 2;
				Log.i("test1", "是英文");
			}
			int lastCharWidth;
			// Looks ahead at the next character's width. The last character is treated as
			// half-width.
			if (index <= currentLen - 2 && isChinese(strA[index + 1])) {
				// 如果后个字符为中文
				lastCharWidth = H_fontWidth;
			} else {
				lastCharWidth = H_fontWidth / 2;
			}

			// 如果当前行小于等于区域宽度，并且算上后一个字符的宽度，当前行是大于区域宽度
			if ((curentXWidth <= areaWidth)
					&& ((curentXWidth + lastCharWidth) > areaWidth)) {
				// The line closes when the current width fits but adding the next character would
				// not. With areaWidth 100 and a 12-dot half width, "abcdefghij" gives "abcdefgh"
				// (96) and then "ij" (24).
				String tempString = str.substring(currentIndex, index + 1);

				
				Log.i("sprt", "curentXWidth:" + curentXWidth+ "areawidth:"+areaWidth);

				String[] sss = { String.valueOf(curentXWidth), tempString };
				mhm.put(lineIndex, sss);
				

				curentXWidth = 0;
				currentIndex = index + 1;
				lineIndex++;
			}
			// The text left after the last break is stored once the final character has been
			// counted.
			if ((index == strA.length - 1) && (curentXWidth <= areaWidth)) {
				String tempString = str.substring(currentIndex);
				String[] sss = { String.valueOf(curentXWidth), tempString };
				mhm.put(lineIndex, sss);
				lineIndex++;
			}
		}
		return mhm;
	}
	/**
	 * Uses the same splitting as dealContentTL, but the character width comes from the label font
	 * size.
	 */
	public static Map<Integer, String[]> dealContent(String str,
			int areaWidth, int areaHeight, PrinterConstants.LableFontSize pSize) {

		Log.i("sp", "areaWidth:" + areaWidth + "  areaHeight:" + areaHeight);
		Map<Integer, String[]> mhm = new HashMap<Integer, String[]>();
		int H_fontWidth = 24;// 单个字的宽度
		// Ordinals 1 to 7 map to 16, 24, 32, 48, 64, 72 and 96 dots. Ordinal 0 and any others keep
		// 24.
		switch(pSize.ordinal()){
		case 1:
			H_fontWidth = 16;
			break;
		case 2:
			H_fontWidth = 24;
			break;
		case 3:
			H_fontWidth = 32;
			break;
		case 4:
			H_fontWidth = 48;
			break;
		case 5:
			H_fontWidth = 64;
			break;
		case 6:
			H_fontWidth = 72;
			break;
		case 7:
			H_fontWidth = 96;
			break;
		}
		Log.i("test1", "str:" + str);
		char strA[] = str.toCharArray();

		int currentLen = str.length();
		int currentIndex = 0;
		int curentXWidth = 0;
		int lineIndex = 0;
		int index = 0;
		/*
		 * 算出出每行的字符宽度 如果大于【区域宽度】一个，就不加，分成两个数组
		 */

		for (index = 0; index < currentLen; index++) {
			if (isChinese(strA[index])) {

				curentXWidth += H_fontWidth;
				Log.i("test1", "是中文");
			} else {

				curentXWidth += H_fontWidth / 2;
				Log.i("test1", "是英文");
			}
			int lastCharWidth;
			if (index <= currentLen - 2 && isChinese(strA[index + 1])) {
				// 如果后个字符为中文
				lastCharWidth = H_fontWidth;
			} else {
				lastCharWidth = H_fontWidth / 2;
			}

			// 如果当前行小于等于区域宽度，并且算上后一个字符的宽度，当前行是大于区域宽度
			if ((curentXWidth <= areaWidth)
					&& ((curentXWidth + lastCharWidth) > areaWidth)) {
				String tempString = str.substring(currentIndex, index + 1);

				
				Log.i("sprt", "curentXWidth:" + curentXWidth+ "areawidth:"+areaWidth);

				String[] sss = { String.valueOf(curentXWidth), tempString };
				mhm.put(lineIndex, sss);
				

				curentXWidth = 0;
				currentIndex = index + 1;
				lineIndex++;
			}
			if ((index == strA.length - 1) && (curentXWidth <= areaWidth)) {
				String tempString = str.substring(currentIndex);
				String[] sss = { String.valueOf(curentXWidth), tempString };
				mhm.put(lineIndex, sss);
				lineIndex++;
			}
		}
		return mhm;
	}

	/**
	 * Sums the full width for CJK characters and half the width for the others. "中a" at 24 gives
	 * 36.
	 */
	private static int calcStringWidth(String str, int fontWidth) {
		int returnWidth = 0;
		char strA[] = str.toCharArray();
		for (int i = 0; i < strA.length; i++) {
			if (isChinese(strA[i])) {
				returnWidth = returnWidth + fontWidth;
			} else
				returnWidth += fontWidth / 2;
		}
		return returnWidth;
	}

	/**
	 * Also counts general punctuation, CJK symbols and the half- and full-width forms block as
	 * full width. That makes an em dash or a fullwidth letter count double.
	 */
	private static boolean isChinese(char c) {
		int res = 0;
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// 根据字节码判断
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS // 中日韩统一汉字
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS // 中日韩统一汉字
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A // 中日韩统一汉字
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			res = 1;
		}
		return res == 0 ? false : true;
	}


}
