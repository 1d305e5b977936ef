/*
 * Wraps the framework edit field so that a single listener hears each real change of its text, as
 * the old String, the new String and whether the edit came from the user. A TextWatcher added
 * after construction compares every edited text with the last one it saw in oldText. The override
 * of setText raises the inSetText flag for the length of that call, so the watcher can tell code
 * changes from typing.
 */
package com.selrabex.imjyinid.imjwidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit field that reports each change of its text to an OnValueChangedListener, with the old and
 * new text as Strings. Typing is reported as made by the user; setText as made in code.
 */
public class IMJEditTextView extends AppCompatEditText {
    private OnValueChangedListener onValueChangedListener;
    /**
     * True only while setText runs. Any edit that does not pass through setText, such as typing or
     * changing the Editable directly, is reported as made by the user.
     */
    private boolean inSetText;
    private String oldText = "";

    public IMJEditTextView(Context context) {
        super(context);
        init();
    }

    public IMJEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMJEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The super constructor may already have set text from the layout before the watcher
        // exists, so the starting text is taken here. Otherwise the first edit would be compared
        // with an empty string.
        oldText = String.valueOf(getText());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cur = s.toString();
                String old = oldText;
                // oldText is updated before the listener runs, so a setText made from inside the
                // listener is compared with cur, not with the older text.
                oldText = cur;
                // Edits that leave the same string, such as setText("a") over "a", are not
                // reported.
                if (onValueChangedListener != null && !cur.equals(old)) {
                    onValueChangedListener.onValueChanged(IMJEditTextView.this, old, cur, !inSetText);
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        inSetText = true;
        try {
            // The finally block clears the flag even if the super call throws, so later typing is
            // not reported as a change made in code.
            super.setText(text, type);
        } finally {
            inSetText = false;
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        onValueChangedListener = listener;
    }
}
