/*
 * Attaches itself to the EditText; after each edit it strips spaces and puts one before the 4th
 * and 8th digit, so 13800138000 reads 138 0013 8000.
 */
package com.valrarix.live2d.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入格式化: groups the digits 3-4-4 as they are typed, "138 0013 8000".
 */
public class PhoneFormatUtils implements TextWatcher {

    /**
     * Set while this watcher rewrites the text, since s.replace fires afterTextChanged again; the
     * flag makes that nested call return at once.
     */
    private boolean formatting = false;

    public PhoneFormatUtils(EditText editText) {
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Replacing only when the text differs also keeps an already grouped text from being
        // rewritten.
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
