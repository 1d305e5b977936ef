/*
 * Callback that receives the list of JSForm.JSARGS entries when the positive action fires.
 */
package com.selrabex.imjlib.dialog;

import java.util.List;

public
interface OnMultiEditDialogReturn {
    //true为关闭对话框，false为不关闭对话框
    boolean onPositiveReturn(List<JSForm.JSARGS> jsARGS);
}
