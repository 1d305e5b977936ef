/*
 * Holds one page to print: its page and record numbers, a CPCL flag, a rendered bitmap and the
 * list of raw command byte arrays.
 */
package com.selrabex.imjlib.imjprintsdk.cpcl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrtPage {
    public int pageNo;
    public int RecordIdx;
    public boolean useCPCL;
    public Bitmap m_bmp;
    public List<byte[]> m_cmds;


    public PrtPage() {
        m_cmds = new ArrayList<>();
    }

    public PrtPage(Bitmap bmp, List<byte[]> cmds) {
        m_bmp = bmp;
        m_cmds = cmds;
    }
}
