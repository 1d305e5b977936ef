/*
 * Callback that receives the text entered when a dialog's positive action fires.
 */
package com.selrabex.imjlib.dialog;

public
interface OnDialogReturn
{
    //true为关闭对话框，false为不关闭对话框
    boolean onPositiveReturn(String inputString);
}
