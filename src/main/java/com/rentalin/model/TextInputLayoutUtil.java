/*
 * Null-tolerant helpers for reading a TextInputLayout's inner EditText. A missing layout or
 * EditText counts as absent for editTextNotNull, as empty for isLayoutTextEmpty and as the empty
 * string for getInputLayoutText.
 */
package com.rentalin.model;

import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputLayoutUtil {

    public static Boolean editTextNotNull(@Nullable TextInputLayout layout) {
        if(layout == null || layout.getEditText() == null){
            return false;
        }

        return true;
    }

    public static Boolean isLayoutTextEmpty(@Nullable TextInputLayout layout) {
        EditText et = layout == null ? null : layout.getEditText();
        if (et == null) {
            return true;
        } else {
            // Trims before measuring, so text made only of spaces counts as empty; "  " gives
            // length 0 and returns true.
            return layout.getEditText().getText().toString().trim().length() == 0;
        }
    }

    public static String getInputLayoutText(@Nullable TextInputLayout layout)
    {
        if (layout != null)
        {
            EditText text = layout.getEditText();
            if (text != null)
            {
                // Returns the raw text without trimming, unlike isLayoutTextEmpty.
                return text.getText().toString();
            }
        }
        return "";
    }
}
