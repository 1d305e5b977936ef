package com.selrabex.imjyinid.bean;

/**
 * 可编辑字段
 */

class BeanEditField {
	//字段类型 0-数字，1-不限宽度字符串，2-限宽字符串，3-数据选择，4-图片，5-二维码，6-条形码，7-正则选择，8-密码输入
	public int fldtype;
	/**
	 * All value fields are plain strings whatever fldtype is, so numeric kinds must be parsed by
	 * the caller.
	 */
	public String fldname;	//字段名
	public String fldtitle;	//字段显示名称
	public String fldhint;	//提示信息
	public String fldvalue;	//当前值
	public String defaultvalue;	//默认值
	/**
	 * The range text follows the markers listed below.
	 */
	public String valuerange;	//取值范围,-:取值范围(数字12;)
								//⑴:通讯录                                     <br />
								//⑵:微信                                       <br />
								//⑶:QQ,wang,网址                               <br />
								//⑷:WIFI                                       <br />
								//        6:不限内容                                    <br />
								//⑷:大,中,小                                   <br />
								//⑻:色彩                                       <br />
								//⑼:欧盟有效期                                 <br />
								//⑽:金额                                       <br />
								//⑾:室温(0-99C/F)                             <br />
								//⑿:电量百分比(0-100%)                        <br />
								//⒀:7段自定义标签(0-9/-/B/C/E/F/H/L/N/O/P/U/°/℃/℉/%)-30℃/℉  <br />
								//⒁:12位EAN13码                               <br />
								//⒂:11位UPC码                                 <br />

	public BeanEditField() {
	}
}
