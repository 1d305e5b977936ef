/*
 * Turns one resource record passed in through the Intent into label-print XML and hands it to
 * IMJPrintHelper, which shows a preview and prints. onCreate either forwards a ready-made
 * "dataxml" string straight to printing, or stores the serialized model, attribute list and
 * relation list in fields and calls printToPaper. printToPaper looks the upper-cased resource
 * class up in the two static tables, picks a print type from getPrintType or from a choice dialog,
 * and has createXml build the XML from attribute values found by getAttr. Printing runs on a
 * worker thread that reports any non-success result through showDialog, using the text left in
 * m_msg, and then closes the activity. print() is a separate path that dumps the three inputs to
 * text files through reflection.
 */
package com.selrabex.imjmisc.plugin_hunan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selrabex.imjlib.imjprintpresent.IMJPrintHelper;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjlib.imjprintpresent.PreviewException;
import com.selrabex.imjmisc.plugin_hunan.model.ResAttr;
import com.selrabex.imjmisc.plugin_hunan.model.ResData;
import com.selrabex.imjmisc.plugin_hunan.model.ResRelationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Plugin_Hunan_MainActivity extends Activity {

	//资源数据、属性列表、关联列表
	ResData m_modelG;
	/**
	 * Attributes of the record, matched by English name in getAttr and createXml; onCreate
	 * replaces a missing list with an empty one, so both readers can loop over it on the model
	 * path.
	 */
	List<ResAttr> m_attributeList;
	/**
	 * Relations of the record; in this class only print() reads them, writing each element's
	 * declared fields to a file.
	 */
	List<ResRelationData> m_relationList;
	/**
	 * Text for the next showDialog call. onCreate seeds it with a dump of the model and
	 * attributes, and later steps either prefix it or replace it before showing it.
	 */
	String m_msg;
	/**
	 * Holds the raw XML received in the "dataxml" extra.
	 */
	private String mmxml;
	int iswhich = 0;

	private static final String TAG = "MainActivity";
	/**
	 * Maps an upper-case resource class name to the comma-separated English attribute names for
	 * its label. Order matters: createXml reads many of these by array index, so moving a name
	 * changes which value lands on which line of the label.
	 */
	public static HashMap<String, String> heMaps = new HashMap<String,String>();
	/**
	 * Chinese captions for the same keys, kept in the same positions as heMaps. createXml reads
	 * some captions by index (name[0], name[1]…) as line prefixes. printToPaper needs an entry in
	 * both maps before it will print.
	 */
	public static HashMap<String, String> hcMaps = new HashMap<String,String>();
	static{
		//电路标签
		heMaps.put("TRANS_TRAPH", "zh_label,a_transport_id,end_switchdev_port_a,z_transport_id,end_switchdev_port_z,qrcode");
		hcMaps.put("TRANS_TRAPH", "电路名称,FR,TO,FR,TO,二维码");
		//电路标签 和电路一样
		heMaps.put("TRANS_CIRCUIT", "zh_label,related_transport,end_switchdev_port_a,end_transport,end_switchdev_port_z,qrcode");
		hcMaps.put("TRANS_CIRCUIT", "电路名称,FR,TO,FR,TO,二维码");
		//光路标签
		heMaps.put("GUANGLU", "zh_label,a_port_name,z_port_name,qrcode");
		hcMaps.put("GUANGLU", "光路名称,A端端口名称,Z端端口名称,二维码标识");
		//电路标签（电路接入点标签）
		heMaps.put("DIANLU", "zh_label,a_name,z_name,qrcode");
		hcMaps.put("DIANLU", "电路名称,A端ddf名称,Z端ddf名称,二维码标识");
		//光缆接入点标签
		heMaps.put("VIEW_OPTI_TRAN_BOX", "zh_label,qrcode");
		hcMaps.put("VIEW_OPTI_TRAN_BOX", "光交接箱名称,二维码标识");
		//光路标签
		heMaps.put("TRANS_OPTI_CIRCUIT", "zh_label,a_equpment_port,a_odf_rport,a_odf_sport,z_equpment_port,z_odf_rport,z_odf_sport,qrcode");
		hcMaps.put("TRANS_OPTI_CIRCUIT", "光路名称,FR,TO,FR,TO,二维码");
		//光路标签 和光路标签一样
		heMaps.put("OPTICALFIBERPATH", "zh_label,a_port_name,end_odf1_a,end_odf2_a,z_port_name,end_odf1_z,end_odf2_z,qrcode");
		hcMaps.put("OPTICALFIBERPATH", "光路名称,FR,TO,FR,TO,二维码");
		//基站 标签
		heMaps.put("BTS", "zh_label,qrcode");
		hcMaps.put("BTS", "设备名称,二维码");
		//基站 标签
		heMaps.put("NODEB", "zh_label,qrcode");
		hcMaps.put("NODEB", "设备名称,二维码");
		//基站 标签
		heMaps.put("E_NODEB", "zh_label,qrcode");
		hcMaps.put("E_NODEB", "设备名称,二维码");
		//天线 label
		heMaps.put("ANTENNA", "zh_label,type,qrcode");
		hcMaps.put("ANTENNA", "天线名称,天线类型,二维码");
		//BSS机柜
		heMaps.put("BSSCABINET", "zh_label,qrcode");
		hcMaps.put("BSSCABINET", "设备名称,二维码");
		heMaps.put("RRU", "zh_label,qrcode");
		hcMaps.put("RRU", "设备名称,二维码");
		heMaps.put("BBU", "zh_label,qrcode");
		hcMaps.put("BBU", "设备名称,二维码");
		//核心网设备
		heMaps.put("BSC", "zh_label,qrcode");
		hcMaps.put("BSC", "设备名称,二维码");
		heMaps.put("RNC", "zh_label,qrcode");
		hcMaps.put("RNC", "设备名称,二维码");

		//传输一干网元
		heMaps.put("TRANS", "zh_label,qrcode");
		hcMaps.put("TRANS", "设备名称,二维码");
		//DC直流柜
		heMaps.put("DCCAB", "zh_label,qrcode");
		hcMaps.put("DCCAB", "设备名称,二维码");
		//DDM
		heMaps.put("DDF_MODULE", "zh_label,qrcode");
		hcMaps.put("DDF_MODULE", "DDM模块名称,二维码");
		//ODM
		heMaps.put("ODF_MODULE", "zh_label,qrcode");
		hcMaps.put("ODF_MODULE", "ODM模块名称,二维码");
		//DDF端子
		heMaps.put("DDF_TERMINAL", "zh_label,related_port_id,qrcode");
		hcMaps.put("DDF_TERMINAL", "DDF端子名称,所属设备端口,二维码");
		//ODF端子
		heMaps.put("ODF_TERMINAL", "zh_label,related_info,qrcode");
		hcMaps.put("ODF_TERMINAL", "ODF端子名称,上联(光缆)纤芯序号/设备,二维码");
		//电路尾纤高频对端
		heMaps.put("TR_END_DDF", "ddf_port,related_port_id,qrcode");
		hcMaps.put("TR_END_DDF", "DDF端子名称,所属设备端口,二维码");
		//光路尾纤ODF对端
		heMaps.put("TR_END_ODF", "odf_port,related_port_id,qrcode");
		hcMaps.put("TR_END_ODF", "ODF端子名称,所属设备端口,二维码");
		// 通信柜
		heMaps.put("TR_CABINET", "zh_label,qrcode");
		hcMaps.put("TR_CABINET", "中文名称,二维码");
		// 光缆
		heMaps.put("OPTICSYS", "zh_label,model,qrcode");
		hcMaps.put("OPTICSYS", "光缆名称,光缆类型,二维码");
		//机房
		heMaps.put("EQUIPROOM", "zh_label,qrcode");
		hcMaps.put("EQUIPROOM", "机房名称,二维码");
		heMaps.put("COMM_CABINET", "equroom_id,rack_name,qrcode");
		hcMaps.put("COMM_CABINET", "机房名称,机架名称,二维码");
		// 全局机柜
		heMaps.put("ALL_CABINET", "zh_label,qrcode");
		hcMaps.put("ALL_CABINET", "机架名称,二维码");
		// DDm
		heMaps.put("TR_DDM", "ddfm_name,qrcode");
		hcMaps.put("TR_DDM", "DDF模块名称,二维码");
		// ODm
		heMaps.put("TR_ODM", "odfm_name,qrcode");
		hcMaps.put("TR_ODM", "ODF模块名称,二维码");

		// Puts EQUIPROOM again with the same two strings as earlier, so the mapping keeps the same
		// values.
		heMaps.put("EQUIPROOM", "zh_label,qrcode");
		hcMaps.put("EQUIPROOM", "机房名称,二维码");
		// ups
		heMaps.put("UPS", "zh_label,qrcode");
		hcMaps.put("UPS", "设备名称,二维码");
		// switchpower
		heMaps.put("SWITCHPOWER", "zh_label,qrcode");
		hcMaps.put("SWITCHPOWER", "设备名称,二维码");
		//蓄电池
		heMaps.put("BATTERY", "zh_label,qrcode");
		hcMaps.put("BATTERY", "设备名称,二维码");
		//普通空调
		heMaps.put("GENERALAIR", "zh_label,qrcode");
		hcMaps.put("GENERALAIR", "设备名称,二维码");
		//精密空调
		heMaps.put("DEDICATEAIR", "zh_label,qrcode");
		hcMaps.put("DEDICATEAIR", "设备名称,二维码");
		//环境监控
		heMaps.put("RINGMONITOR", "zh_label,qrcode");
		hcMaps.put("RINGMONITOR", "设备名称,二维码");
		//空调一体化
		heMaps.put("AIRSYS", "zh_label,qrcode");
		hcMaps.put("AIRSYS", "设备名称,二维码");
		//变压器
		heMaps.put("TRANSFORMER", "zh_label,qrcode");
		hcMaps.put("TRANSFORMER", "设备名称,二维码");
		//交流配电柜
		heMaps.put("ACCAB", "zh_label,qrcode");
		hcMaps.put("ACCAB", "设备名称,二维码");
		//其它设备
		heMaps.put("OTHEREQU", "zh_label,qrcode");
		hcMaps.put("OTHEREQU", "设备名称,二维码");
		// 物理机柜
		heMaps.put("MSCABINET", "zh_label,qrcode");
		hcMaps.put("MSCABINET", "物理机架名称,二维码");
		// 公共机房-GPRS机柜
		heMaps.put("GPRSCABINET", "zh_label,qrcode");
		hcMaps.put("GPRSCABINET", "机架名称,二维码");
		//OLT设备
		heMaps.put("JK_OLT", "zh_label,qrcode");
		hcMaps.put("JK_OLT", "OLT名称,二维码");
		//ONU设备
		heMaps.put("JK_ONU", "zh_label,qrcode");
		hcMaps.put("JK_ONU", "ONU名称,二维码");
		heMaps.put("RES_OPTI_TRAN_BOX", "zh_label,qrcode");
		hcMaps.put("RES_OPTI_TRAN_BOX", "光交箱名称,二维码");
		heMaps.put("MULTIMEDIA_BOX", "zh_label,qrcode");
		hcMaps.put("MULTIMEDIA_BOX", "多媒体箱名称,二维码");
		heMaps.put("RES_OPTI_SFB", "zh_label,qrcode");
		hcMaps.put("RES_OPTI_SFB", "分纤箱名称,二维码");

		heMaps.put("SWITCH_NE", "zh_label,equiproom_id,related_sys,charter_a,charter_b,qrcode");
		hcMaps.put("SWITCH_NE", "设备名称,机房,归属系统,包机人及联系方式,包机人B角及联系方式,二维码");
		/**
		 * 服务卡片
		 */
		heMaps.put("RESCUST_GROUPSERVICE", "fault_number,customer_name,customer_add,customer_phone,marketing_manager,marketing_phone,qrcode");
		hcMaps.put("RESCUST_GROUPSERVICE" ,"报障编码,集团客户名称,集团客户地址,售后服务电话,客户经理,客户经理联系电话,二维码");
		//标签
		heMaps.put("CUSTOMEQUIP", "zh_label,vendor,equ_type,service_time,qrcode");
		hcMaps.put("CUSTOMEQUIP" ,"设备名称,厂家名称,规格型号,入网时间,二维码");
		/**
		 * 标签
		 */
		heMaps.put("VQRCODE_ENDSERVICE", "customer_name,fault_number,customer_phone,marketing_phone,qrcode");
		hcMaps.put("VQRCODE_ENDSERVICE" ,"集团客户名称,报障编码,售后服务电话,客户经理联系电话,二维码" );
		/**
		 * 标签
		 */
		heMaps.put("VQRCODE_INTERNETSERVICE", "customer_name,service_level,assure_grade,qrcode");
		hcMaps.put("VQRCODE_INTERNETSERVICE" ,"集团客户名称,客户服务等级,业务保障等级,二维码" );
		heMaps.put("VQRCODE_TRANSGROUPSERVICE","customer_name,service_level,assure_grade,rate,circuit_name,qrcode");
		hcMaps.put("VQRCODE_TRANSGROUPSERVICE","集团客户名称,客户服务等级,业务保障等级,速率,电路代号,二维码");

		heMaps.put("JK_POS", "zh_label,related_olt_port,up_pos_port_id,up_ne,port_id,qrcode");
		hcMaps.put("JK_POS" ,"分光器名称,上联OLT的PON口,上级分光器端口,上级分光器,分光器上行口,二维码" );
		heMaps.put("SYSPOWER_CABINET", "unit,frame_code,charter_a,charter_b,qrcode");
		hcMaps.put("SYSPOWER_CABINET" ,"责任单位,架位编号,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("OPTI_TRAN_BOX", "zh_label,qrcode");
		hcMaps.put("OPTI_TRAN_BOX" ,"光交接箱名称,二维码");
		//特别 分光器
		heMaps.put("HOME_CUSTOM_SERVICE", "hold_pos_id,customer_account,address,qrcode,hold_pos_port_id");
		hcMaps.put("HOME_CUSTOM_SERVICE" ,"分光器名称,客户账号,后五级地址,二维码,分光器端口名称");


		/**
		 * 一干
		 */
		heMaps.put("TRANS_YIGAN_ELEMENT", "related_rack,zh_label,zh_label_a,service_level,service_level_a,charter_a,charter_b,qrcode");
		hcMaps.put("TRANS_YIGAN_ELEMENT" ,"所属机架,传输网元名称,网元名称补充内容,设备级别,设备级别补充内容,包机人A角,包机人B角,二维码");
		/**
		 * 数据公共标签
		 */
		heMaps.put("NETWORK_RACK", "zh_label,rack,business,charter_a,charter_b,qrcode");
		hcMaps.put("NETWORK_RACK" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("SWITCH_RACK", "equiproom_id,rack_position,zh_label,charter_a,charter_b,qrcode");
		hcMaps.put("SWITCH_RACK" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("ZZYW_RACK", "zh_label,rack,business,charter_a,charter_b,qrcode");
		hcMaps.put("ZZYW_RACK" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("DATE_RACK", "zh_label,equiproom_id,business,charter_a,charter_b,qrcode");
		hcMaps.put("DATE_RACK" ,"机柜,机房,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		/**
		 * 公共机房
		 */
		heMaps.put("HIGHCAB", "zh_label,related_equiproom,business,charter_a,charter_b,qrcode");
		hcMaps.put("HIGHCAB" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("LOWCAB", "zh_label,related_equiproom,business,charter_a,charter_b,qrcode");
		hcMaps.put("LOWCAB" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("GENERATOR", "zh_label,related_equiproom,business,charter_a,charter_b,qrcode");
		hcMaps.put("GENERATOR" ,"机房位置,机柜,承载业务,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("NETWORK_EQUIPMENT", "zh_label,equiproom,related_sys,charter_a,charter_b,qrcode");
		hcMaps.put("NETWORK_EQUIPMENT" ,"设备型号,设备位置,归属系统,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("DATANE", "zh_label,related_equiproom_id,network,charter_a,charter_b,qrcode,obligateman");
		hcMaps.put("DATANE" ,"设备名称,机房,所属系统,包机人及联系方式,包机人B角及联系方式,二维码,现场维护责任人");
		heMaps.put("DATANE_INTERNET", "zh_label,related_equiproom_id,network,charter_a,charter_b,qrcode,obligateman");
		hcMaps.put("DATANE_INTERNET" ,"设备名称,机房,所属系统,包机人及联系方式,包机人B角及联系方式,二维码,现场维护责任人");
		heMaps.put("ZZYW_EQUIPMENT", "zh_label,equiproom,related_sys,charter_a,charter_b,qrcode");
		hcMaps.put("ZZYW_EQUIPMENT" ,"设备名称,机房,归属系统,包机人及联系方式,包机人B角及联系方式,二维码");
		//数据核心网
		heMaps.put("DATANE_CM", "zh_label,related_equiproom_id,network,charter_a,charter_b,qrcode");
		hcMaps.put("DATANE_CM" ,"设备名称,机房,所属系统,包机人及联系方式,包机人B角及联系方式,二维码");
		heMaps.put("MDCN_NE", "zh_label,related_equiproom_id,network_sys,charter_a,charter_b,qrcode");
		hcMaps.put("MDCN_NE" ,"设备名称,机房,所属系统,包机人及联系方式,包机人B角及联系方式,二维码");

		heMaps.put("RACK", "zh_label,device_level,charter_a,charter_b,qrcode,related_equiproom");
		hcMaps.put("RACK" ,"中文名称,设备级别,包机人A角,包机人B角,二维码,所属机房");

		//传输网元
		heMaps.put("TRANS_ELEMENT", "related_rack,zh_label,zh_label_a,service_level,service_level_a,charter_a,qrcode");
		hcMaps.put("TRANS_ELEMENT" ,"所属机架,传输网元名称,网元名称补充内容,设备级别,设备级别补充内容,包机人A角,二维码");



	}

	/**
	 * Maps a resource class name to the PrintType text sent in the XML. Each check is a separate
	 * if rather than an else-if chain, so if a name matched several branches the last match would
	 * win. A name that matches no branch gives an empty string. Several checks call equals on the
	 * argument itself, so the argument must not be null; printToPaper passes the upper-cased class
	 * name.
	 */
	private String getPrintType(String resclassenname) {
		String printType="";
		if ("EQUIPROOM".equals(resclassenname)) {
			printType = "机房";
		}
		if ("ANTENNA".equals(resclassenname)) {//天线
			printType = "天线";
		}
		if (resclassenname.equals("TR_CABINET") ||
				// BSS机柜
				resclassenname.equals("BSSCABINET")
				// 核心网机柜
				|| resclassenname.equals("MSCABINET")
				// GPRS机柜
				|| resclassenname.equals("GPRSCABINET")
				// 全局机柜
				|| resclassenname.equals("ALL_CABINET")) {
			printType = "机架1";
		}
		if (resclassenname.equals("COMM_CABINET")) {
			printType = "机架2";
		}
		if (resclassenname.equals("TRANS")|| //传输一干网元
				resclassenname.equals("AIRSYS")// 一体化
				|| resclassenname.equals("UPS")// UPS
				|| resclassenname.equals("SWITCHPOWER")// switch
				|| resclassenname.equals("BATTERY")// 蓄电池
				|| resclassenname.equals("GENERALAIR")// 普通空调
				|| resclassenname.equals("DEDICATEAIR")// 精密空调
				|| resclassenname.equals("TRANSFORMER")// 变压器
				|| resclassenname.equals("ACCAB")// 交流配电柜
				|| "OTHEREQU".equals(resclassenname) // 其它设备
				|| "DCCAB".equals(resclassenname) // DC直流
		) {
			printType = "设备1";
		}
		if (resclassenname.equals("E_NODEB") ||
				resclassenname.equals("BBU")
				|| resclassenname.equals("BTS")
				|| resclassenname.equals("NODEB")
				|| resclassenname.equals("BSC")
				|| resclassenname.equals("RNC")
		) {
			printType = "设备2";
		}
		if (resclassenname.equals("RINGMONITOR")// 环境监控
				|| resclassenname.equals("RRU")
		) {
			printType = "设备3";
		}
		//判断为 DDM类的才是
		if (resclassenname.equals("DDF_MODULE")
				|| resclassenname.equals("ODF_MODULE")
				|| resclassenname.equals("TR_DDM")// DDM模块
				|| resclassenname.equals("TR_ODM") ) {// ODM模块
			printType = "DDM";

		}
		//尾纤
		if (resclassenname.equals("TR_END_DDF")
				|| resclassenname.equals("TR_END_ODF")
				|| resclassenname.equals("DDF_TERMINAL") // DDF端子
				|| resclassenname.equals("ODF_TERMINAL") ) {// ODF端子
			printType = "DDF";
		}
		if (resclassenname.equals("OPTICSYS") ) {//光缆
			printType = "光缆";
		}
		if ("HOME_CUSTOM_SERVICE".equals(resclassenname)) {//分光器服务卡片设备小标签
			// Numeric print types are passed through unchanged as the PrintType text, as are the
			// named ones.
			printType = "53013";
		}
		if ("JK_OLT".equals(resclassenname) || "JK_ONU".equals(resclassenname)) {//OLTONU
			printType = "53016";
		}

		if ("RES_OPTI_TRAN_BOX".equals(resclassenname)//光缆接入点标签
				|| "MULTIMEDIA_BOX".equals(resclassenname)//多媒体箱
				|| "RES_OPTI_SFB".equals(resclassenname)) {//分纤箱标签
			printType = "53017";
		}
		// The only else-if here. DIANLU and GUANGLU later select the two short label layouts in
		// createXml's circuit branch.
		if ("DIANLU".equals(resclassenname)) {//电路标签匹配
			printType = "电路标签";
		}else if ("GUANGLU".equals(resclassenname)) {//光路标签匹配
			printType = "光路标签";
		}
		//数据公共机房
		if (resclassenname.equals("HIGHCAB")
				|| resclassenname.equals("LOWCAB")
				|| resclassenname.equals("GENERATOR") ) {
			// The three public-room cabinet classes map to "NETWORK_RACK", while the NETWORK_RACK
			// class itself maps to "SWITCH_RACK" in the next check.
			printType = "NETWORK_RACK";
		}
		if (resclassenname.equals("SWITCH_RACK")
				|| resclassenname.equals("NETWORK_RACK")
				|| resclassenname.equals("ZZYW_RACK")
				|| resclassenname.equals("DATE_RACK")
				|| resclassenname.equals("RACK")
				|| resclassenname.equals("SYSPOWER_CABINET")) {

			printType = "SWITCH_RACK";
		}
		if (resclassenname.equals("SWITCH_NE") ||
				resclassenname.equals("ZZYW_EQUIPMENT")
				||resclassenname.equals("NETWORK_EQUIPMENT")
				|| resclassenname.equals("DATANE_CM")
				|| resclassenname.equals("MDCN_NE")
				|| resclassenname.equals("TRANS_ELEMENT")) {

			// TRANS_ELEMENT shares this print type, but createXml gives it its own layout because
			// that method branches on the model name.
			printType = "SWITCH_NE";
		}
		if (resclassenname.equals("DATANE")  ||
				resclassenname.equals("DATANE_INTERNET")
		) {
			printType = "HLWSB";
		}
		if (resclassenname.equals("RESCUST_GROUPSERVICE")) {
			printType = "服务卡";
		}
		if (resclassenname.equals("CUSTOMEQUIP")) {//客户端设备信息
			printType = "客户端设备信息表";
		}
		if (resclassenname.equals("VQRCODE_ENDSERVICE")) {
			printType = "客户侧线缆_尾纤标签";
		}
		if (resclassenname.equals("VQRCODE_INTERNETSERVICE")) {
			printType = "汇聚型业务标签";
		}
		if (resclassenname.equals("VQRCODE_TRANSGROUPSERVICE")) {
			printType = "点对点型业务标签";
		}
		if (resclassenname.equals("OPTI_TRAN_BOX")||resclassenname.equals("VIEW_OPTI_TRAN_BOX")) {
			//光交接箱
			printType = "设备4";
		}
		if (resclassenname.equals("TRANS_YIGAN_ELEMENT")) {
			printType = "一干网元";
		}
		Log.i(TAG, "打印类型="+printType);

		return printType;
	}


	/**
	 * @param model 资源类型
	 * @param fields 属性英文名
	 * @param name 属性中文名
	 * @param msgType 打印类型,所有的type....还有一些定制的服务标签卡
	 * @return 打印用的xml
	 */
	private String createXml(String model, String[] fields, String[] name, String msgType) {
		// Builds one <Data> document with a <Print> element holding PrintType, model, one <code>
		// value and several <Text> lines. The "设备2" print type is tested first; after that the
		// branch is chosen by model. Most branches read values by position in fields (the heMaps
		// array), so each branch needs an array at least as long as the highest index it uses.
		// Values are inserted into the XML exactly as stored, without escaping.
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		//最外层节点
		xmlBuffer.append("<Data>");
		//如果是传输线路  打印多张
		xmlBuffer.append("<Print>");
		//打印类型
		xmlBuffer.append("<PrintType>"+msgType+"</PrintType>");
		xmlBuffer.append("<model>" + model + "</model>");
		// Matches E_NODEB, BBU, BTS, NODEB, BSC and RNC. Their heMaps entry is "zh_label,qrcode",
		// so fields[1] is the QR value and fields[0] the name.
		if ("设备2".equals(msgType)) {
			xmlBuffer.append("<code>" +getAttr(fields[1])+ "</code>");
			xmlBuffer.append("<Text>设备名称：" + getAttr(fields[0]) + "</Text>");
		}

		else if(model.equals("HIGHCAB") || model.equals("LOWCAB") || model.equals("GENERATOR")) {
			// Fields here are zh_label, related_equiproom, business, charter_a, charter_b, qrcode.
			// Index 2 (business) is not printed, and an empty Text line sits between the location
			// and the device name.
			xmlBuffer.append("<code>" +getAttr(fields[5])+ "</code>");
			xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
			xmlBuffer.append("<Text></Text>");
			xmlBuffer.append("<Text>设备名称：" + getAttr(fields[1]) + "</Text>");
			xmlBuffer.append("<Text>责任人：" + getAttr(fields[3]) + "</Text>");
			xmlBuffer.append("<Text>" + getAttr(fields[4]) + "</Text>");
		}

		else if(model.equals("SWITCH_RACK")
				||model.equals("NETWORK_RACK")
				||model.equals("ZZYW_RACK")
				||model.equals("DATE_RACK")) {
			// The four rack classes share these indices even though their field order differs. For
			// SWITCH_RACK, fields[2] is zh_label, so the device name is printed under the "承载业务"
			// caption.
			xmlBuffer.append("<code>" +getAttr(fields[5])+ "</code>");
			xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
			xmlBuffer.append("<Text>" + getAttr(fields[1]) + "</Text>");
			xmlBuffer.append("<Text>承载业务："+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>责任人："+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
		}

		else if(model.equals("SYSPOWER_CABINET")) {

			// Fields are unit, frame_code, charter_a, charter_b, qrcode. The frame code comes
			// first and the unit follows under its caption; the last captioned line uses an ASCII
			// colon, while the others use a full-width colon.
			xmlBuffer.append("<code>" +getAttr(fields[4])+ "</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"</Text>");
			xmlBuffer.append("<Text>"+name[0]+"："+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>"+name[2]+"："+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>"+name[3]+":"+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<Text></Text>");

		}
		else if(model.equals("RACK")) {
			// RACK puts the room (fields[5]) first and writes <code> last. The element order
			// differs from the other branches, but the same elements are present.
			xmlBuffer.append("<Text>"+getAttr(fields[5])+"</Text>");
			//中文名称按"/"分隔，取第二段
			String[] labelParts = getAttr(fields[0]).split("/");
			// Takes the part after the first "/" in zh_label. For example, "RoomA/Rack3" gives
			// "Rack3", while a label with no "/" gives two spaces, so the line is never empty.
			String rackName = labelParts.length > 1 ? labelParts[1] : "  ";
			String qrcode = getAttr(fields[4]);
			xmlBuffer.append("<Text>"+rackName+"</Text>");
			xmlBuffer.append("<Text>设备级别："+getAttr(fields[1])+"</Text>");
			xmlBuffer.append("<Text>责任人："+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<code>"+qrcode+"</code>");
		}
		else if(model.equals("SWITCH_NE")
				|| model.equals("ZZYW_EQUIPMENT")
				|| model.equals("NETWORK_EQUIPMENT")
				||model.equals("DATANE_CM")
				||model.equals("MDCN_NE")) {
			// Only the name, owning system and the A-side charter are printed. Index 1 (room) and
			// index 4 (B-side charter) are left off this label.
			xmlBuffer.append("<code>"+getAttr(fields[5])+"</code>");
			xmlBuffer.append("<Text>"+name[0]+"："+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>归属系统："+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>责任人："+getAttr(fields[3])+"</Text>");
		}
		else if(model.equals("DATANE") || model.equals("DATANE_INTERNET")) {
			// DATANE entries have seven fields; index 6 is obligateman, printed before both
			// charter lines.
			xmlBuffer.append("<code>"+getAttr(fields[5])+"</code>");
			xmlBuffer.append("<Text>设备名称："+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>归属系统："+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>现场维护责任人："+getAttr(fields[6])+"</Text>");
			xmlBuffer.append("<Text>包机人A角："+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<Text>包机人B角："+getAttr(fields[4])+"</Text>");
		}
		else if(model.equals("TRANS_ELEMENT")) {
			// The name and level lines each join a main value with its supplement (indices 1+2 and
			// 3+4) with no separator. Index 0 (related_rack) is not printed.
			xmlBuffer.append("<Text>网元名称:"+getAttr(fields[1])+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>设备级别："+getAttr(fields[3])+getAttr(fields[4])+"</Text>");
			xmlBuffer.append("<Text>责任人："+getAttr(fields[5])+"</Text>");
			xmlBuffer.append("<code>"+getAttr(fields[6])+"</code>");
		}
		else if(model.equals("RESCUST_GROUPSERVICE")) {
			// Prints the six service-card values in heMaps order, then two empty Text lines after
			// them.
			xmlBuffer.append("<code>"+getAttr(fields[6])+"</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[5])+"</Text>");
			xmlBuffer.append("<Text></Text>");
			xmlBuffer.append("<Text></Text>");
		}
		else if(model.equals("CUSTOMEQUIP")) {
			xmlBuffer.append("<code>"+getAttr(fields[4])+"</code>");
			// Two fixed Text lines come before the four equipment values; they do not depend on
			// the record.
			xmlBuffer.append("<Text>00000000000</Text>");
			xmlBuffer.append("<Text>00000000000</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
		}
		else if(model.equals("VQRCODE_ENDSERVICE")) {
			// Fields are customer_name, fault_number, customer_phone, marketing_phone, qrcode;
			// they print in that order, with the QR value as the code.
			xmlBuffer.append("<code>"+getAttr(fields[4])+"</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
		}
		else if(model.equals("VQRCODE_INTERNETSERVICE")) {
			// The third line appends "级客户" to service_level. For example, a level "A" prints
			// "A级客户". The second line is a fixed literal.
			xmlBuffer.append("<code>"+getAttr(fields[3])+"</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			xmlBuffer.append("<Text>"+"汇聚型"+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"级客户"+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
		}
		else if(model.equals("VQRCODE_TRANSGROUPSERVICE")) {
			// Same customer, level and assurance layout as the converged label, plus rate and
			// circuit name, with the fixed literal moved to the last line.
			xmlBuffer.append("<code>"+getAttr(fields[5])+"</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			// 客户等级
			xmlBuffer.append("<Text>"+getAttr(fields[1])+"级客户"+"</Text>");
			// 业务保障等级
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			// 速率
			xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
			xmlBuffer.append("<Text>汇聚型"+"</Text>");
		}
		else if(model.equals("JK_POS")) {
			// The dialog in printToPaper sends one of three port-side types or "53017" (first
			// item). Indices are zh_label(0), related_olt_port(1), up_pos_port_id(2), up_ne(3),
			// port_id(4), qrcode(5); each side picks its own four.
			xmlBuffer.append("<code>"+getAttr(fields[5])+"</code>");
			if ("一级分光器入端".equals(msgType)){
				xmlBuffer.append("<Text>"+getAttr(fields[1])+"</Text>");
				xmlBuffer.append("<Text>"+"   "+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
			}
			else if ("一级分光器出端".equals(msgType)){
				xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			}
			else if ("二级分光器入端".equals(msgType)){
				xmlBuffer.append("<Text>"+getAttr(fields[3])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
				xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
			}else {
				// Any other type, including the "53017" default, prints only the splitter name
				// under the QR code.
				xmlBuffer.append("<Text>"+getAttr(fields[0])+"</Text>");
			}
		}
		else if(model.equals("HOME_CUSTOM_SERVICE")) {
			// Fields are hold_pos_id, customer_account, address, qrcode, hold_pos_port_id. The
			// port name prints first, then splitter, address and the masked account.
			xmlBuffer.append("<code>"+getAttr(fields[3])+"</code>");
			xmlBuffer.append("<Text>"+getAttr(fields[4])+"</Text>");
			xmlBuffer.append("<Text>" + getAttr(fields[0]) +"</Text>");
			//地址
			xmlBuffer.append("<Text>"+getAttr(fields[2])+"</Text>");
			String account = getAttr(fields[1]);
			//账号部分打码
			if (account.length()>=8) {
				// Masks the 6th to 8th characters through changeStr. For example, "1234567890"
				// becomes "12345***90". Accounts shorter than 8 characters print unmasked, which
				// also keeps changeStr's substring calls in range.
				account = changeStr(account,6,8,"***");
			}
			xmlBuffer.append("<Text>"+"帐号:"+account+"</Text>");
		}
		else if(model.equals("TRANS_YIGAN_ELEMENT")) {
			// Eight fields; the layout matches TRANS_ELEMENT plus charter_b at index 6, with the
			// QR value at index 7 written last.
			xmlBuffer.append("<Text>网元名称："+getAttr(fields[1])+getAttr(fields[2])+"</Text>");
			xmlBuffer.append("<Text>设备级别："+getAttr(fields[3])+getAttr(fields[4])+"</Text>");
			xmlBuffer.append("<Text>责任人："+getAttr(fields[5])+"</Text>");
			xmlBuffer.append("<Text>"+getAttr(fields[6])+"</Text>");
			xmlBuffer.append("<code>"+getAttr(fields[7])+"</code>");

		}
		//电路、光路
		else if (model.equals("TRANS_CIRCUIT")
				|| model.equals("TRANS_TRAPH")
				|| model.equals("TRANS_OPTI_CIRCUIT")
				|| model.equals("OPTICALFIBERPATH")
				|| model.equals("DIANLU")
				|| model.equals("GUANGLU")
		) {

			// DIANLU and GUANGLU use four fields (zh_label, a_name, z_name, qrcode). The optical
			// label swaps the A and Z lines.
			if ("电路标签".equals(msgType)) {
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				xmlBuffer.append("<Text>" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<Text>" + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[3]) + "</code>");
			}
			else if ("光路标签".equals(msgType)) {
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				xmlBuffer.append("<Text>" + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<Text>" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[3]) + "</code>");
			}
			else if ("电路始端".equals(msgType)) {
				// The circuit start end prints two <Print> blocks for the A side: first FR=port
				// (2) with TO=transport (1), then the same pair swapped. This gives one label for
				// each direction. Captions come from hcMaps ("FR", "TO"), and the QR value is
				// index 5.
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换4端口
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":"  + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[5]) + "</code>");

				// Closes the current <Print> and opens another. The closing </Print> after the
				// branch ends the last block, so every block stays balanced.
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换
				xmlBuffer.append("<Text>" +name[1]+":"  + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":"  + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[5]) + "</code>");
			}
			else if ("电路末端".equals(msgType)) {
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换4端口
				xmlBuffer.append("<Text>" +name[3]+":" + getAttr(fields[3]) + "</Text>");
				xmlBuffer.append("<Text>" +name[4]+":"  + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[5]) + "</code>");

				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换
				xmlBuffer.append("<Text>" +name[3]+":"  + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<Text>" +name[4]+":"  + getAttr(fields[3]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[5]) + "</code>");
			}
			else if ("光路始端".equals(msgType)) {

				// Optical start end prints four blocks for the A side. Blocks 1–2 pair the
				// equipment port (1) with one ODF port (2) in both directions, and blocks 3–4 pair
				// it with the other ODF port (3). Index 7 is the QR value on each block.
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+ ":" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<Text>" +name[1]+ ":" + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");

				//交换
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[2]) + "</Text>");
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");

				//回路字段顺序不一样
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[3]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[3]) + "</Text>");
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[1]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
			}

			else if ("光路末端".equals(msgType)) {

				// Optical far end repeats the four-block pattern for the Z side: index 4 with 5 in
				// both directions, then index 4 with 6. The captions here are name[1] then
				// name[2], the reverse of the start end.
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[5]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");

				//交换
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[5]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");

				//回路字段顺序不一样
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[6]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
				xmlBuffer.append("</Print>");
				xmlBuffer.append("<Print><PrintType>"+msgType+"</PrintType>");
				xmlBuffer.append("<model>" + model + "</model>");
				xmlBuffer.append("<Text>" + getAttr(fields[0]) + "</Text>");
				//交换
				xmlBuffer.append("<Text>" +name[1]+":" + getAttr(fields[4]) + "</Text>");
				xmlBuffer.append("<Text>" +name[2]+":" + getAttr(fields[6]) + "</Text>");
				xmlBuffer.append("<code>" + getAttr(fields[7]) + "</code>");
			}
		}//普通标签
		else {

		// Generic layout. The code comes from the model's dimcode rather than an attribute, and
		// Text lines follow heMaps order. An attribute that is missing adds no line, and a
		// duplicated name adds one line per match, so the line count can differ from
		// fields.length.
		xmlBuffer.append("<code>" +m_modelG.getDimcode()+ "</code>");
		for (int i = 0; i < fields.length; i++) {
			String attrenname=fields[i];
			for (int j = 0; j < m_attributeList.size(); j++) {
				ResAttr attr=m_attributeList.get(j);
				String attname=attr.getAttributeEnName();
				if (attrenname.equals(attname)) {
					xmlBuffer.append("<Text>" +attr.getAttributeTransValue()+ "</Text>");
				}
			}
		}}

		// Closes the last open <Print> (including the extra blocks opened by the circuit branches)
		// and the <Data> root.
		xmlBuffer.append("</Print>");
		xmlBuffer.append("</Data>");
		return xmlBuffer.toString();
	}

	/**
	 * Chooses the input mode from the Intent extras. With no extras at all, it shows a toast and
	 * leaves. With "dataxml", it prints that XML as is. With "model", it reads the three
	 * serialized extras and builds the XML itself. Any other extras are shown in a dialog before
	 * leaving.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getIntent().getExtras();
		if(b==null){
			Toast.makeText(this, "已安装插件！",Toast.LENGTH_LONG).show();
			onBackPressed();
			return;
		}
		String xml=b.getString("dataxml");
		// On this path no model is loaded, so createXml and getAttr are never reached.
		if(xml!=null){
			mmxml=xml;
			doPrintWithIMJPrintHelper(xml);
			// The print runs on its own thread, which closes the activity once the print result
			// has been handled.
		}
		else if (getIntent().getSerializableExtra("model")!=null) {
			m_modelG=(ResData) getIntent().getSerializableExtra("model");
			m_attributeList=(List<ResAttr>) getIntent().getSerializableExtra("attributeList");
			m_relationList=(List<ResRelationData>) getIntent().getSerializableExtra("relationList");

			// An absent attribute list becomes empty, so getAttr and the generic loop in createXml
			// run without a null check and simply find no values.
			if (m_attributeList==null) {
				m_attributeList=new ArrayList<ResAttr>();
			}
			// Default diagnostic text: printToPaper prefixes it when the class is unknown, and the
			// catch below shows it as is.
			m_msg=m_modelG.toString()+"###"+m_attributeList.toString();

	        try {
	        	// Any exception while building the XML or opening a dialog is turned into the
	        	// diagnostic dialog, with no crash.
	        	printToPaper();
			} catch (Exception e) {
				showDialog();
			}
		}
		else{
			// Extras are known to be non-null here. showDialog blocks until the user confirms, so
			// onBackPressed runs only after the dialog closes.
			m_msg="非model方式！："+getIntent().getExtras().toString();
			showDialog();
			onBackPressed();
		}
	}
	/**
	 * Lifecycle hooks that only log, for tracing when the activity stops and is destroyed.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    Log.d("AAA", "onStop()");
	}

	@Override
	protected void onDestroy() {
	    Log.d("AAA", "onDestroy()");
	    super.onDestroy();
	}
	/**
	 * Replaces the characters from 1-based position start through end (0-based start-1 to end-1)
	 * with value. For example, ("1234567890", 6, 8, "***") gives "12345" + "***" + "90". The
	 * string needs length ≥ end and start ≥ 1.
	 */
	private String changeStr(String str, int start, int end, String value) {
		return str.substring(0,start-1)+value+str.substring(end,str.length());
	}

	/**
	 * Writes the current model, attribute list and relation list to three files under "myData" on
	 * external storage. Each object's declared fields become <name>value</name> lines through
	 * reflection. Each file gets a timestamp and a random UUID in its name, so repeated runs add
	 * files and never overwrite. Each file has its own try, so a failure on one still lets the
	 * others be written.
	 */
	private void print() {
		//写到手机中"myData"文件夹中
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		File path=new File(externalStorageDirectory,"myData");
		if (!path.exists()) {
			path.mkdirs();//创建此抽象文件名的目录。
			Log.i(TAG, "目录创建成功");
		}else {
			Log.i(TAG, "目录已经存在");
		}

		// 保存 model数据-----------------------------
		File model = new File(path,"model"+System.currentTimeMillis()+"."+UUID.randomUUID()+".txt");
		// Uses getDeclaredFields, so only fields declared on the model's own class are written,
		// not inherited ones. setAccessible lets private fields be read.
		try {
			FileWriter fw = new FileWriter(model);
			StringBuffer sb =new StringBuffer();
			sb.append("<model>\n");
			Field[] fs = m_modelG.getClass().getDeclaredFields();
			for (int k = 0; k < fs.length; k++) {
				Field f = fs[k];
				f.setAccessible(true); //设置些属性可以访问
				sb.append("<"+f.getName()+">"+f.get(m_modelG)+"</"+f.getName()+">\n");

			}
			sb.append("</model>\n");
			fw.write(sb.toString());
			fw.flush();
			fw.close();
			Toast.makeText(this, "model 写入完毕", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "model 写入完毕" );
		} catch (Exception e) {
			Toast.makeText(this, "model 写入失败", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "model 写入失败" );
			e.printStackTrace();
		}
		// 保存 attribute数据-----------------------------
		File attribute = new File(path, "attributeList"+System.currentTimeMillis()+"."+UUID.randomUUID()+ ".txt");
		try {

			FileOutputStream fos = new FileOutputStream(attribute);

			StringBuffer sb1 =new StringBuffer();

			sb1.append("<attributeList>\n");
			// A null list still produces an empty <attributeList> wrapper, so the file always has
			// the same outer structure.
			if (m_attributeList!=null) {
				for (int i = 0; i < m_attributeList.size(); i++) {
					Field[] at = m_attributeList.get(i).getClass().getDeclaredFields();
					sb1.append("<attribute>\n");
					for (Field field : at) {
						field.setAccessible(true); //设置些属性可以访问
						sb1.append("<"+field.getName()+">"+field.get(m_attributeList.get(i))+"</"+field.getName()+">\n");
					}
					sb1.append("</attribute>\n");
				}
			}

			sb1.append("</attributeList>\n");
			// Encoded with the platform default charset, as is the model file written through
			// FileWriter.
			fos.write(sb1.toString().getBytes());
			fos.flush();
			fos.close();
			Toast.makeText(this, "attribute 写入完毕", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "attribute 写入完毕" );

		} catch (Exception e) {
			Toast.makeText(this, "attribute 写入失败", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "attribute 写入失败" );
			e.printStackTrace();
		}
		try {
			// 保存 relation数据-----------------------------
			File relation = new File(path,"relationList"+System.currentTimeMillis()+"."+UUID.randomUUID()+".txt");
			FileOutputStream fos = new FileOutputStream(relation);
			StringBuffer sb2 =new StringBuffer();
			sb2.append("<relationList>\n");
			// Same layout for relations, one <relation> block per element.
			if (m_relationList!=null) {
				for (int i = 0; i < m_relationList.size(); i++) {
					Field[] at = m_relationList.get(i).getClass().getDeclaredFields();

					sb2.append("<relation>\n");
					for (Field field : at) {
						field.setAccessible(true); //设置些属性可以访问
						sb2.append("<"+field.getName()+">"+field.get(m_relationList.get(i))+"</"+field.getName()+">\n");
					}
					sb2.append("</relation>\n");
				}
			}

			sb2.append("</relationList>\n");
			fos.write(sb2.toString().getBytes());
			fos.flush();
			fos.close();
			Toast.makeText(this, "relation 写入完毕", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "relation 写入完毕" );
		} catch (Exception e) {
			Toast.makeText(this, "relation 写入失败", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "relation 写入失败" );

			e.printStackTrace();
		}
	}

	private void printToPaper() {
		// The class name is upper-cased before lookup, since the table keys are upper case. Both
		// tables must have the key. The heMaps names become the field array and the hcMaps
		// captions the label prefixes passed to createXml.
		String resclassenname=m_modelG.getResclassenname().toUpperCase();
		String he = heMaps.get(resclassenname);
		String hc = hcMaps.get(resclassenname);
		if(he != null && hc != null) {
			final String[] he_arr = he.split(",");
			final String[] hc_arr = hc.split(",");
			// This result is used only by the last else below; each dialog branch sets its own
			// print type in its click handler.
			String printType = getPrintType(resclassenname);
			//RRU、环境监控 弹出选择框选择打印尺寸
			if ("RRU".equals(resclassenname) || "RINGMONITOR".equals(resclassenname)) {
				// RRU and RINGMONITOR ask for a label size: item 0 ("90*30") maps to "设备1" and
				// item 1 to "设备3". No item is preselected (-1), so nothing prints until the user
				// taps one, and printing starts from the click.
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("请选择打印类型");
				DialogInterface.OnClickListener o= new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "arg1 = "+which );
						String printType = "";
						switch (which) {
							case 0:
								printType="设备1";
								break;
							case 1:
								printType="设备3";
								break;
							default:
								break;
						}
						String xml = createXml(resclassenname, he_arr, hc_arr,printType);
						Log.i(TAG, "xml文件生成:\n" + xml);
						dialog.dismiss();
						doPrintWithIMJPrintHelper(xml);
					}
				};
				// The click handler dismisses the dialog and starts printing at once; no confirm
				// button is needed.
				builder.setSingleChoiceItems(new String[]{"打印 90*30","打印 45*60"}, -1, o);
				builder.show();
			}
			//JK_POS 弹出对话框
			else if ("JK_POS".equals(resclassenname)) {
				// JK_POS offers four items with the first preselected. Item 0 keeps the "53017"
				// default, and items 1–3 map to the three port-side layouts in createXml.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Plugin_Hunan_MainActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String printType = "53017";
						switch (which) {
							case 1:
								printType="一级分光器入端";
								break;
							case 2:
								printType="一级分光器出端";
								break;
							case 3:
								printType="二级分光器入端";
								break;
							default:
								break;
						}
						String xml = createXml(resclassenname, he_arr, hc_arr,printType);
						Log.i(TAG, "xml文件生成:\n" + xml);
						dialog.dismiss();
						doPrintWithIMJPrintHelper(xml);
					}
				};
				builder.setSingleChoiceItems(new String[] { "分光器","一级分光器入端","一级分光器出端","二级分光器入端" }, 0, listener).show();

			}else if ("TRANS_CIRCUIT".equals(resclassenname) || "TRANS_TRAPH".equals(resclassenname)
					|| "OPTICALFIBERPATH".equals(resclassenname) || "TRANS_OPTI_CIRCUIT".equals(resclassenname)
					) {
				// Circuit and optical-path classes ask for start or far end. TRANS_CIRCUIT and
				// TRANS_TRAPH get the circuit types, OPTICALFIBERPATH and TRANS_OPTI_CIRCUIT the
				// optical ones; item 0 is start and any other item is the far end.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Plugin_Hunan_MainActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String printType ="";
						if ("TRANS_CIRCUIT".equals(resclassenname) || "TRANS_TRAPH".equals(resclassenname)) {
							printType = which==0 ? "电路始端" : "电路末端";
						}else {
							printType = which==0 ? "光路始端" : "光路末端";
						}
						String xml = createXml(resclassenname, he_arr, hc_arr,printType);
						dialog.dismiss();
						doPrintWithIMJPrintHelper(xml);
					}
				};
				builder.setSingleChoiceItems(new String[] { "始端","末端" }, 0, listener).show();
			}
			else {
			// All other classes print at once with the type from getPrintType, which may be empty
			// for classes it does not list.
			String xml = createXml(resclassenname, he_arr, hc_arr,printType);
			doPrintWithIMJPrintHelper(xml);
			 }
		}else {
			// Unknown class: the diagnostic dialog blocks until confirmed, then the activity
			// closes with nothing printed.
			Log.i(TAG, "1:" + resclassenname);
			m_msg = "未找到资源【" + resclassenname + "】，" + m_msg;
			showDialog();
            onBackPressed();
		}
	}

	/**
	 * Entry point for every print. It logs the XML and starts the worker thread; an exception from
	 * starting it is only logged.
	 */
	private void doPrintWithIMJPrintHelper(String xml) {
		Log.i(TAG, "xml文件生成:\n" + xml);
		try {
			printOnNewThread(xml);
		}catch (Exception e) {
			Log.d("A1",e.getMessage());
		}
	}
	//打印预览，通过 IMJPrintHelper 发送xml打印
	IMJPrintHelper helper;

	/**
	 * Runs one preview-and-print on a new thread, so the call to the helper does not block the UI
	 * thread. The helper field is replaced on each call and read again below for the failure
	 * reason. On SUCCESS the activity closes at once. On any other result, a blocking dialog on
	 * this thread must be confirmed first; only then is onBackPressed posted to the UI thread.
	 */
	private void printOnNewThread(final String xml){
		new Thread(){
		       public void run() {
		           // A worker thread has no Looper by default, and Toast and the dialog in
		           // showDialog need one on the thread that creates them.
		           if (Looper.myLooper() == null) {
		               Looper.prepare();
		           }
		           IMJResult result = null;
		     	try {
		     		// An exception from constructing the helper or printing is only printed;
		     		// result stays null and goes to the "NO RETURN" branch.
		     		helper=new IMJPrintHelper(Plugin_Hunan_MainActivity.this, "phunan", "");
		     		result = helper.LabelPrintWithPreview(xml);
		     	} catch (Exception e) {
		     		e.printStackTrace();
		     	}
		     	if (result == null) {
		     		Toast.makeText(Plugin_Hunan_MainActivity.this, "NO RETURN", Toast.LENGTH_SHORT).show();
		     	} else {
		     		switch (result) {
		     			case SUCCESS:
							break;
						case PRINTCANCEL:
							// A cancelled print shows the result, the helper's reason and the full
							// XML, replacing the earlier diagnostic text.
							m_msg = result+"\n"+helper.getReason()+"\n"+ xml;
							showDialog();
							break;
		     			default:
		     				// Every other result gets the same message, with the "异常：" prefix that
		     				// sets it apart from a cancel.
		     				m_msg = "异常：" + result+"\n"+helper.getReason()+"\n"+ xml;
							showDialog();
							break;
		     		}
		     	}
		     	// Closing must happen on the UI thread; posting it here keeps it after any
		     	// blocking dialog above has been confirmed.
		     	runOnUiThread(new Runnable() {
		              @Override
		              public void run() {
		            	  onBackPressed();
		              }
		          });
		       }
		   }.start();
	}
	/**
	 * Returns the translated value of the first attribute whose English name equals attname. It
	 * returns "" when the list is null or nothing matches, so labels built from it show blank
	 * lines rather than failing. Duplicate names after the first are ignored.
	 */
	public String getAttr(String attname) {
		if (m_attributeList==null) {
			return "";
		}
		for (int i = 0; i < m_attributeList.size(); i++) {
			ResAttr attr=m_attributeList.get(i);

			if (attname.equals(attr.getAttributeEnName())) {
				return attr.getAttributeTransValue();
			}
		}
		return "";
	}
	/**
	 * Shows m_msg in a non-cancelable dialog and blocks the calling thread until OK is pressed. It
	 * runs Looper.loop (a nested loop when called on the UI thread), and the OK handler throws
	 * PreviewException to unwind out of it. This works on the UI thread and on the print worker
	 * thread alike.
	 */
	private void showDialog(){
		// The UI thread already has a Looper; only a bare worker thread needs one prepared here.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		new AlertDialog.Builder(this)
		.setTitle("IMJ标签打印插件")
		.setMessage(m_msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface applerDialog, int which) {
				applerDialog.dismiss();
				// Thrown from inside the loop's dispatch, so it propagates out of Looper.loop
				// below. Because onClick declares no exceptions, it must be unchecked.
				throw new PreviewException();
			}
		}).show();
		try {
			// Returns only when the OK handler's exception is caught, so callers resume after the
			// user has confirmed.
			Looper.loop();
		} catch (PreviewException e) {
			// 点击确定后抛出异常以退出消息循环，实现模态对话框
		}
	}

	/**
	 * A private unchecked exception with only a serial version id and no extra state.
	 */
	private static class KPSwitchException extends RuntimeException {
		private static final long serialVersionUID = -6620647691843126295L;

	}
}
