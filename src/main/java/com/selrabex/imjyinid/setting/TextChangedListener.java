package com.selrabex.imjyinid.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input filters for account fields.
 */
public class TextChangedListener {

    /**
     * Account names and passwords take no Chinese characters: any typed or pasted is removed, as
     * the verification-code fields of the login screens do.
     */
    public static void StringWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (i >= s.length()) continue;
                    char c = s.charAt(i);
                    if (c >= 0x4e00 && c <= 0x9fff) {
                        s.delete(i, i + 1);
                    }
                }
            }
        });
    }
}
