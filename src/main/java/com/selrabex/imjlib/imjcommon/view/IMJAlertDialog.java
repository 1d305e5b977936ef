/*
 * Static helpers that build and show framework AlertDialogs with a Close, Yes/No, OK/Cancel or
 * Yes/No/Cancel button set. The title and message may each be a resource id, text or any object.
 * Every show path ends in show(dialog, whichButton, autoCommitDelays). That method displays the
 * dialog and turns any cancel into a click on the negative button. It can also start a countdown
 * on one button that clicks it automatically. The countdown is an AutoCommitRunnable posted to
 * that button, which rewrites the label once a second until it fires.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.Button;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.IMJString;

public abstract class IMJAlertDialog {
    /**
     * Same values as DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL
     * (-3), so they can be passed straight to getButton.
     */
    public static final int BUTTON_OK = -1;
    public static final int BUTTON_YES = -1;

    public static final int BUTTON_CANCEL = -2;
    public static final int BUTTON_CLOSE = -2;
    public static final int BUTTON_NO = -2;

    @SuppressWarnings("unused")
    public static final int BUTTON_3_NO = -3;

    public static AlertDialog show(AlertDialog.Builder builder) {
        return show(builder.create());
    }

    public static AlertDialog show(AlertDialog dialog) {
        return show(dialog, 0, 0);
    }

    public static AlertDialog show(AlertDialog.Builder builder, int whichButton, int autoCommitDelays) {
        return show(builder.create(), whichButton, autoCommitDelays);
    }

    public static AlertDialog show(AlertDialog dialog, int whichButton, int autoCommitDelays) {
        // The dialog must be shown first, because AlertDialog.getButton returns null until its
        // buttons exist, and the countdown lookup below depends on them.
        dialog.show();
        // Back-press or outside-touch cancels are turned into a click on the negative button, so
        // its listener also runs on cancel; when no negative button is visible, a cancel clicks
        // nothing.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                if (dlg instanceof AlertDialog) {
                    performClickButton((AlertDialog) dlg, BUTTON_CANCEL);
                }
            }
        });

        // autoCommitDelays is a number of seconds; 0 or less starts no countdown.
        if (autoCommitDelays > 0) {
            final Button button = dialog.getButton(whichButton);
            // A missing or hidden button gets no countdown; the dialog simply stays open.
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.post(new AutoCommitRunnable(button, autoCommitDelays));
            }
        }

        return dialog;
    }

    public static AlertDialog show(Context context,
                                   Object title, Object message,
                                   OnClickListener closeListener) {
        return show(context, title, message, 0, closeListener);
    }

    public static AlertDialog show(Context context,
                                   Object title, Object message, int autoCommitSeconds,
                                   OnClickListener closeListener) {
        AlertDialog.Builder builder = getBuilder(context, title, message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_close, closeListener);

        AlertDialog dialog = builder.create();
        // Outside touches dismiss the dialog only while a countdown runs; setCancelable(true)
        // still lets the back key cancel, which then clicks Close.
        dialog.setCanceledOnTouchOutside(autoCommitSeconds > 0);
        return show(dialog, BUTTON_CLOSE, autoCommitSeconds);
    }

    public static AlertDialog showYesNo(Context context,
                                        Object title, Object message,
                                        OnClickListener yesListener,
                                        OnClickListener noListener) {
        return showYesNo(context, title, message, BUTTON_YES, 0, yesListener, noListener);
    }

    public static AlertDialog showYesNo(Context context,
                                        Object title, Object message, int autoCommitWhichButton, int autoCommitSeconds,
                                        OnClickListener yesListener,
                                        OnClickListener noListener) {
        AlertDialog.Builder builder = getBuilder(context, title, message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_no, noListener);
        builder.setPositiveButton(R.string.button_yes, yesListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(autoCommitSeconds > 0);
        // autoCommitWhichButton chooses which button counts down; the short overload picks
        // BUTTON_YES with 0 seconds, so nothing counts down.
        return show(dialog, autoCommitWhichButton, autoCommitSeconds);
    }

    public static AlertDialog showOKCancel(Context context,
                                           Object title, Object message,
                                           OnClickListener okListener,
                                           OnClickListener cancelListener) {
        return showOKCancel(context, title, message, BUTTON_OK, 0, okListener, cancelListener);
    }

    public static AlertDialog showOKCancel(Context context,
                                           Object title, Object message, int autoCommitWhichButton, int autoCommitSeconds,
                                           OnClickListener okListener,
                                           OnClickListener cancelListener) {
        AlertDialog.Builder builder = getBuilder(context, title, message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_cancel, cancelListener);
        builder.setPositiveButton(R.string.button_ok, okListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(autoCommitSeconds > 0);
        return show(dialog, autoCommitWhichButton, autoCommitSeconds);
    }

    public static AlertDialog showYesNoCancel(Context context,
                                              Object title, Object message,
                                              OnClickListener yesListener,
                                              OnClickListener noListener,
                                              OnClickListener cancelListener) {
        return showYesNoCancel(context, title, message, BUTTON_YES, 0, yesListener, noListener, cancelListener);
    }

    public static AlertDialog showYesNoCancel(Context context,
                                              Object title, Object message, int autoCommitWhichButton, int autoCommitSeconds,
                                              OnClickListener yesListener,
                                              OnClickListener noListener,
                                              OnClickListener cancelListener) {
        AlertDialog.Builder builder = getBuilder(context, title, message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_cancel, cancelListener);
        // No sits on the neutral slot and Cancel on the negative one, so a cancel runs
        // cancelListener, not noListener.
        builder.setNeutralButton(R.string.button_no, noListener);
        builder.setPositiveButton(R.string.button_yes, yesListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(autoCommitSeconds > 0);
        return show(dialog, autoCommitWhichButton, autoCommitSeconds);
    }

    public static void setButtonContent(AlertDialog dialog, int whichButton, Object textOrFormatId) {
        setButtonContent(dialog, whichButton, textOrFormatId, null);
    }

    public static void setButtonContent(AlertDialog dialog, int whichButton, Object textOrFormatId, Object arg) {
        Button button = dialog.getButton(whichButton);
        if (button != null) {
            // Passing null for both text and arg hides the button and clears its content; anything
            // else sets the content and makes it visible.
            if (textOrFormatId == null && arg == null) {
                showButton(dialog, whichButton, false);
                IMJView.setViewContent(button, null);
            } else {
                IMJView.setViewContent(button, textOrFormatId, arg);
                showButton(dialog, whichButton, true);
            }
        }
    }

    public static void showButton(AlertDialog dialog, int whichButton, boolean show) {
        Button button = dialog.getButton(whichButton);
        if (button != null) {
            if (show) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            // Asks for a new layout so the button bar adjusts to the changed visibility.
            button.requestLayout();
        }
    }

    public static AlertDialog.Builder getBuilder(Context context,
                                                 Object title, Object message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title == null) {
            // A null title falls back to a fixed default title; an Integer is treated as a string
            // resource id, and other non-text objects use toString().
            builder.setTitle("提示");
        } else if (title instanceof Integer) {
            builder.setTitle((Integer) title);
        } else if (title instanceof CharSequence) {
            builder.setTitle((CharSequence) title);
        } else {
            builder.setTitle(title.toString());
        }

        if (message == null) {
            // A null message becomes empty text instead of leaving the message unset.
            builder.setMessage("");
        } else if (message instanceof Integer) {
            builder.setMessage((Integer) message);
        } else if (message instanceof CharSequence) {
            builder.setMessage((CharSequence) message);
        } else {
            builder.setMessage(message.toString());
        }
        return builder;
    }

    /**
     * Clicks only a visible button and reports whether a click happened.
     */
    static boolean performClickButton(AlertDialog dialog, int whichButton) {
        Button button = dialog.getButton(whichButton);
        if (button != null && button.getVisibility() == View.VISIBLE) {
            button.performClick();
            return true;
        }
        return false;
    }

    static class AutoCommitRunnable implements Runnable {
        final Button mButton;
        /**
         * The button's original label, captured on the first run so each countdown step builds on
         * it rather than on the previous countdown text.
         */
        CharSequence mText;
        /**
         * Seconds left to display, decremented once per run; it becomes negative once 0 has been
         * shown.
         */
        int mAutoCommitDelays; //秒

        public AutoCommitRunnable(Button button, int secondsDelays) {
            mButton = button;
            mAutoCommitDelays = secondsDelays;
        }

        @Override
        public void run() {
            // Trace with 3: the button shows 3, 2, 1 and 0 at one-second steps, then the count is
            // -1, the next run comes 100 ms later, and it clicks the button.
            if (mAutoCommitDelays < 0) {
                mButton.performClick();
            } else {
                if (mText == null) {
                    mText = mButton.getText();
                    if (mText == null) {
                        mText = "";
                    }
                }

                // The post-decrement formats the current count and only then lowers it.
                String text = IMJString.format(mButton.getContext(), R.string.auto_commit_text_format, mText, mAutoCommitDelays--);
                mButton.setText(text);
                mButton.postDelayed(this, mAutoCommitDelays < 0 ? 100 : 1000);
            }
        }
    }
}
