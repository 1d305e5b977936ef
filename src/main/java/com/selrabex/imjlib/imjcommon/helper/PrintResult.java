/*
 * Gathers print outcomes, printer states, connection states and errors in one enum whose text is a
 * Chinese label, and converts numeric state codes for T10 and T20 into it. The two converters use
 * different code tables, so one number can mean different things: 1 gives IMJIP_ISPRINTING from
 * fromT10 but IMJIP_NOPAPER from fromT20. Codes neither table knows give Other.
 */
package com.selrabex.imjlib.imjcommon.helper;

import com.selrabex.imjlib.common.Clog;

public enum PrintResult {
    IsOK("就绪"),
    IMJIP_NOJOB("空闲"),
    IMJIP_ISPRINTING("正在打印"),
    IMJIP_ISROTATING("正在旋转"),
    IMJIP_PAGENOTREADY("打印页未准备好"),
    IMJIP_ENVNOTREADY("封面未准备好"),
    IMJIP_VOLTOOLOW("电压太低"),
    IMJIP_VOLTOOHIGH("电压太高"),
    IMJIP_TPHNOTFOUND("打印头未找到"),
    IMJIP_TPHTOOHOT("打印头太热"),
    IMJIP_COVEROPENED("盖子打开"),
    IMJIP_TPHOPENED("打印头未锁定"),
    IMJIP_NOPAPER("缺纸"),

    ERR_BTADAPTERNOTFOUND("无蓝牙适配器"),
    ERR_BTADAPTERCLOSED("蓝牙适配器关闭"),
    ERR_NOPRINTER("未选打印机"),
    ERR_BTNOFOUND("蓝牙未找到"),
    ERR_NOTSUPPORT("不支持的打印机"),
    ERR_NOADDRESS("打印机地址未获取"),

    Other("未知"),
    TIMEOUT("超时"),
    IsNoWork("空作业"),

    ERR_RUNERROR("运算错误"),
    ERR_PARAMS("参数错误"),
    ERR_BITMAP("图片文件不存在"),

    NoRespond("未响应"),
    Connecting("正在联接"),
    Connected("已经连接"),
    Printing("正在打印"),
    Working("正在工作"),
    Disconnected("打印机未联接"),
    Fail("打印失败"),
    Success("成功"),
    StateCodeError(""),
    IsPrintSuccess("");

    private String desp;

    PrintResult(String desp) {
        this.desp = desp;
    }

    /**
     * Returns the label, so string concatenation and logging show the description; name() still
     * gives the identifier.
     */
    @Override
    public String toString() {
        return desp;
    }

    /**
     * T10状态码转换
     */
    public static PrintResult fromT10(int stateCode) {
        // Starts at Other, and the default branch sets Other again, so codes such as 3 or 12 map
        // to Other.
        PrintResult result = Other;
        switch (stateCode) {
            case 0:
                result = IsOK;
                break;
            case 2:
                result = IMJIP_ISROTATING;
                break;
            case 1:
                result = IMJIP_ISPRINTING;
                // Only the printing case logs, writing the result's label through Clog.v.
                Clog.v("PrintResult:" + result.toString());
                break;
            case 10:
                result = IMJIP_NOJOB;
                break;
            case 11:
                result = IMJIP_PAGENOTREADY;
                break;
            case 20:
                result = IMJIP_ENVNOTREADY;
                break;
            case 30:
                result = IMJIP_VOLTOOLOW;
                break;
            case 31:
                result = IMJIP_VOLTOOHIGH;
                break;
            case 32:
                result = IMJIP_TPHNOTFOUND;
                break;
            case 33:
                result = IMJIP_TPHTOOHOT;
                break;
            case 34:
                result = IMJIP_COVEROPENED;
                break;
            case 35:
                result = IMJIP_NOPAPER;
                break;
            case 36:
                result = IMJIP_TPHOPENED;
                break;
            default:
                result = Other;
                break;
        }

        return result;
    }

    /**
     * T20状态码转换
     */
    public static PrintResult fromT20(int stateCode) {
        // Needs no initial value because every branch, including default, assigns it.
        PrintResult result;
        // The T20 table knows only 0, 1, 2, 4 and 5; for example 3 or 6 map to Other.
        switch (stateCode) {
            case 0:
                result = IsOK;
                break;
            case 1:
                result = IMJIP_NOPAPER;
                break;
            case 2:
                result = IMJIP_TPHTOOHOT;
                break;
            case 4:
                result = IMJIP_TPHOPENED;
                break;
            case 5:
                result = IMJIP_COVEROPENED;
                break;
            default:
                result = Other;
                break;
        }

        return result;
    }
}
