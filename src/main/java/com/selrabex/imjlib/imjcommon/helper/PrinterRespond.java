/*
 * Enumerates the kinds of reply a printer can send, such as acknowledgement, settings values,
 * buffer state and verification steps. toString returns each kind's Chinese label rather than its
 * constant name.
 */
package com.selrabex.imjlib.imjcommon.helper;

public enum PrinterRespond {

    ACK("ACK应答"),
    VERSION("版本"),
    NAME("名称"),
    BATTERY("电量"),
    STYLE("型号"),
    DENSITY("浓度"),
    SPEED("速度"),
    QUALITY("质量"),
    GAPTYPE("纸张类型"),
    DATASIZE("打印字节数"),
    BUFFERENOUGH("缓存够否"),
    BUFFERSIZE("缓存字节数"),
    PASSCODE("验证申请"),
    PASSOK("验证通过"),
    UUID("UUID"),
    MMB("MMB"),
    CANCELED("打印取消"),
    TOTALBYTE("期望总字节");

    private String desp;

    PrinterRespond(String desp) {
        this.desp = desp;
    }

    @Override
    public String toString() {
        return desp;
    }


}
