/*
 * Defines printer states, each carrying its own numeric status code and a text key of the form
 * R.string.name, and maps T10 and T20 state codes onto them. getStatusText turns the key into
 * localized text through the activity IMJWindow currently reports. Without one, it falls back to
 * the key with its prefix removed. The status codes are this enum's own numbers, distinct from the
 * incoming codes: fromT10(35) gives P_NOPAPER, whose getStatusCode() is 1.
 */
package com.selrabex.imjlib.imjcommon.helper;

import android.app.Activity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;

public enum PrinterStatus {
    P_IsReady(0, "R.string.ready"),
    P_NOPAPER(1, "R.string.NO_PAPER"),
    P_TPHTOOHOT(2, "R.string.TPH_TOO_HOT"),
    P_TPHNOTFOUND(3, "R.string.TPH_NOT_FOUND"),
    P_TPHOPENED(4, "R.string.TPH_OPENED"),
    P_COVEROPENED(5, "R.string.COVER_OPENEN"),
    P_VOLTOOLOW(6, "R.string.LOW_VOLT"),
    P_VOLTOOHIGH(7, "R.string.HIGH_VOLT"),
    ERR_BTADAPTER(11, "R.string.Bluetooth_Adapter_Error"),
    ERR_BTNOFOUND(12, "R.string.Bluetooth_No_Found"),
    ERR_NOTSUPPORT(13, "R.string.Printer_Not_Support"),
    ERR_NOPRINTER(14, "R.string.Printer_No_Choose"),
    Disconnected(15, "R.string.No_Connected"),
    TIMEOUT(16, "R.string.Time_Out"),
    P_IsPrinting(21, "R.string.Printing"),
    P_IsRotating(22, "R.string.rotating"),
    IMJIP_NOJOB(23, "R.string.No_Job"),
    IMJIP_PAGENOTREADY(24, "R.string.Print_Page_Not_Ready"),
    IMJIP_ENVNOTREADY(25, "R.string.Work_Not_Ready"),

    ERR_RUNERROR(26, "R.string.Calculation_error"),
    ERR_PARAMS(27, "R.string.Parameter_error"),
    ERR_BITMAP(28, "R.string.image_file_not_exist"),

    NoRespond(31, "R.string.No_Respond"),
    Connecting(32, "R.string.Connecting"),
    Connected(33, "R.string.connected"),
    Connected2(34, ""),
    Working(36, "R.string.Working"),
    Fail(37, "R.string.Print_failed"),
    Success(38, "R.string.success"),
    Disconnecting(39, "R.string.Break_off"),
    Other(99, "R.string.unknow_error");


    /**
     * Holds the text key; getStatusText treats any value containing R.string. as a resource name.
     */
    private String desp;
    private int statusCode;

    PrinterStatus(int statusCode, String desp) {
        this.desp = desp;
        this.statusCode = statusCode;
    }

    public String getStatusText() {

        Activity activity = IMJWindow.getCurrentActivity();
        // Both conditions must hold to look up a resource; otherwise the plain-text branch runs.
        if (activity != null && desp.contains("R.string.")) {
            // Strips the prefix and looks the name up among the app's string resources, so
            // R.string.Time_Out becomes the lookup name Time_Out. getIdentifier returns 0 when no
            // resource has that name, and getString(0) then throws, so each key must exist in the
            // app's resources.
            return activity.getString(activity.getResources().getIdentifier(desp.replace("R.string.", ""), "string", activity.getPackageName()));
        } else {

            // Still yields text without an activity: NoRespond gives No_Respond.
            return desp.replace("R.string.", "");
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * T10状态码转换
     */
    public static PrinterStatus fromT10(int stateCode) {
        // Follows the same table as PrintResult.fromT10 but returns PrinterStatus values; unknown
        // codes give Other, whose own status code is 99.
        PrinterStatus result = Other;
        switch (stateCode) {
            case 0:
                result = P_IsReady;
                break;
            case 1:
                result = P_IsPrinting;
                // This log line calls getStatusText, which needs a current activity to produce a
                // localized label.
                Clog.v("fromT10:" + result.getStatusText());
                break;
            case 2:
                result = P_IsRotating;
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
                result = P_VOLTOOLOW;
                break;
            case 31:
                result = P_VOLTOOHIGH;
                break;
            case 32:
                result = P_TPHNOTFOUND;
                break;
            case 33:
                result = P_TPHTOOHOT;
                break;
            case 34:
                result = P_COVEROPENED;
                break;
            case 35:
                result = P_NOPAPER;
                break;
            case 36:
                result = P_TPHOPENED;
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
    public static PrinterStatus fromT20(int stateCode) {
        // Every branch assigns result, so T20 codes outside 0, 1, 2, 4 and 5 fall to Other.
        PrinterStatus result;
        switch (stateCode) {
            case 0:
                result = P_IsReady;
                break;
            case 1:
                result = P_NOPAPER;
                break;
            case 2:
                result = P_TPHTOOHOT;
                break;
            case 4:
                result = P_TPHOPENED;
                break;
            case 5:
                result = P_COVEROPENED;
                break;
            default:
                result = Other;
                break;
        }

        return result;
    }
}
