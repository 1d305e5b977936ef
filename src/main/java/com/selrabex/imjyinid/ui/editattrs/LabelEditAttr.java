/*
 * Chooses the property page that matches an element's type, builds it against the activity and the
 * body layout, and runs its view setup before returning it. Element types with no case give null,
 * so callers must handle the case where no page is built.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.widget.LinearLayout;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class LabelEditAttr {

    /**
     * Each case passes the same three arguments to its page constructor. The switch only picks the
     * class, and setup happens once, after the switch.
     */
    public static LabelEditAttrBase buildattr(LabelEditActivity labelActivity, LinearLayout ll_body, ElementBase ele) {
        LabelEditAttrBase LEA = null;

        switch (ele.type) {
            case TEXT:
                LEA = new LabelEditAttrText(labelActivity, ll_body, ele);
                break;
            case RING:
                LEA = new LabelEditAttrRing(labelActivity, ll_body, ele);
                break;
            case BARCODE1D:
                LEA = new LabelEditAttrBarcode1D(labelActivity, ll_body, ele);
                break;
            case BARCODE2D:
                LEA = new LabelEditAttrBarcode2D(labelActivity, ll_body, ele);
                break;
            case IMAGE:
                LEA = new LabelEditAttrImage(labelActivity, ll_body, ele);
                break;
            case SHAPE:
                LEA = new LabelEditAttrShape(labelActivity, ll_body, ele);
                break;
            case TABLE:
                LEA = new LabelEditAttrTable(labelActivity, ll_body, ele);
                break;
            case LINE:
                LEA = new LabelEditAttrLine(labelActivity, ll_body, ele);
                break;
            case FREEDRAW:
                LEA = new LabelEditAttrFreeDraw(labelActivity, ll_body, ele);
                break;
            case RFID:
                LEA = new LabelEditAttrRfid(labelActivity, ll_body, ele);
                break;
            case HOT:
                LEA = new LabelEditAttrHot(labelActivity, ll_body, ele);
                break;
            // The UNDEF type is mapped to the table-cell page, not to the table page used for
            // TABLE.
            case UNDEF://表格元素
                LEA = new LabelEditAttrTableCell(labelActivity, ll_body, ele);
                break;
            // Any other type leaves the result null, so no page is set up and null is returned.
            default:				//do nothing
                LEA = null;
                break;
        }
        // initView is called only on a page that was built, so the default case returns null
        // without touching any view.
        if (LEA != null) LEA.initView();
        return LEA;
    }
}
