/*
 * Abstract base for text-like elements; it holds the serialized font settings and keeps fontSize
 * consistent with the active size mode. fontSize is read in the unit chosen by useSize (points,
 * millimetres or table index, as the javadoc below says), and fontIndex points into the DrawsFont
 * size table. Mode switches convert the value so the size stays equivalent. The index stepping
 * methods recompute fontSize from the table after each change.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;

public abstract class ElementFont extends ElementBase {

	@LabelAnnotation(type="Integer",    name="useDot", def="0") public int useDot;
	/**
	 * Active size mode, 0, 1 or 2; it decides how fontSize is interpreted and converted.
	 */
	@LabelAnnotation(type="Integer",    name="useSize", def="0") 	public int useSize=0;
	@LabelAnnotation(             		name="familyName", def="font_heiti") 	public String familyName = "font_heiti";

	@LabelAnnotation(def="10", 		type="Float", 		name="fontSize")public float fontSize = 10;
	/**
	 * Index into DrawsFont.fontSIZEs, valid from 0 to fontSizesNum()-1.
	 */
	@LabelAnnotation(def="17",    		type="Integer",   	name="fontIndex") public int fontIndex = 17;

	@LabelAnnotation(def="0",     		type="Integer",   	name="fontBold", name2="fontBlod") public int fontBold ;
	@LabelAnnotation(def="0",         type="Integer",    	name="fontItalic") public int fontItalic;
	@LabelAnnotation(def="false",     type="Boolean",     name="fontHollow") public boolean fontHollow;
	@LabelAnnotation(def="0",         type="Integer",    	name="horzAlignMode") public int horzAlignMode ;
	@LabelAnnotation(def="0",         type="Integer",    	name="fontUnderline") public int fontUnderline;

	@LabelAnnotation(def="1.0", 	  type="Float",      	name="cellScale") 	public float cellScale = 1.0f;
	@LabelAnnotation(def="0.0", 	  type="Float",   	    name="cellSpace") 	public float cellSpace=0;
	@LabelAnnotation(def="1", 	      type="Integer",   	name="drawmode") public int drawmode = 1  ;

	@SuppressWarnings("unused")
	public ElementFont(LabelModel  owner,ELEMENTTYPE elementType,String text, float X, float Y, float W, float H,float scale) {
		super(owner,  elementType, text, X, Y, W, H, scale);

	}

	/**
	 * 功能描述
	 * 改变字体尺寸的模式：0:按照磅，1：按照毫米，2：按照字体索引
	 * 重要逻辑：切换时，尽量保证切换前后的指定尺寸的等效对应
	 * @param newMode 变成的模式
	 * @return 是否切换成功，切回自己也是不成功的。
	 */
	public boolean changeFontSizMode(int newMode) {
		if(newMode==useSize) return false; //自己切回自己当然是不成功的

		switch(newMode){
		// Going from millimetres uses a direct conversion; from index mode (or any other old mode)
		// the table entry's point value is taken. For example, 1→0 turns fontSize in mm into
		// points.
		case 0: fontSize=(useSize==1)?DrawsFont.fontMM2Paud(fontSize):DrawsFont.fontSIZEs[fontIndex].paud;  break;
		case 1: fontSize=(useSize==0)?DrawsFont.fontPaud2MM(fontSize):DrawsFont.fontSIZEs[fontIndex].mmm; break;
		case 2: 
			// Entering index mode keeps fontSize unchanged and only looks up the matching table
			// index from points or millimetres.
			fontIndex=(useSize==0)?DrawsFont.findIndexByPaud(fontSize):DrawsFont.findIndexByMMM(fontSize);
			break;
			}
		// A newMode outside 0..2 matches no case but is still stored, and the method returns true.
		useSize=newMode;
		return true;
		}

	/**
	 * 功能描述 减小文字尺寸
	 *
	 * @return 如果成功，true，否则false
	 */
	public boolean decFontSizeIndex() {
		if (fontIndex > 0) {
			// The mode is kept here, so fontSize is recomputed from the table in the current unit.
			fontIndex-- ; fontSize=DrawsFont.fontSizePorM(fontIndex,useSize);
			return true;
		}
		return false;
	}

	/**
	 * 功能描述 加大文字尺寸
	 *
	 * @return 如果成功，true，否则false
	 */
	public boolean incFontSizeIndex() {
		// Unlike decFontSizeIndex, this forces index mode before fontSize is recomputed from the
		// table.
		if (fontIndex < DrawsFont.fontSizesNum()-1) { useSize=2; 
		fontIndex++; fontSize=DrawsFont.fontSizePorM(fontIndex,useSize);
		return true;
		}
		return false;
	}

	/**
	 * 功能描述 设置字体大小
	 *
	 * @param _index 索引号
	 * @return 如果成功，true，否则false
	 */
	public boolean setFontSizeIndex(int _index) {
		// The bounds check rejects the index without changing anything; a valid index switches to
		// index mode.
		if (_index >= 0 && _index < DrawsFont.fontSizesNum()) {useSize=2; 
		fontIndex = _index; fontSize=DrawsFont.fontSizePorM(fontIndex,useSize); return true;
		}
		return false;
	}

}
