package com.cyrelio.XThrusterLite.Fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps at most a number of decimal places in a number field: two by default, as the slopes are
 * sent in hundredths.
 */
public class SlopTextWatcher implements TextWatcher {
    private final EditText editText;
    private int digits = 2;

    public SlopTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public SlopTextWatcher setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int dot = s.toString().indexOf('.');
        if (dot >= 0 && s.length() - dot - 1 > digits) {
            s.delete(dot + digits + 1, s.length());
            editText.setSelection(s.length());
        }
    }
}
