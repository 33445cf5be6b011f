// Stand-in for com.mukesh.OtpView (an OTP/PIN field library served only by JitPack): a 4-digit
// field whose digits are shown, or masked with the given character.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

public class OtpView extends AppCompatEditText {
    /**
     * Fixed at 4 digits whatever the layout sets, unlike the library's OtpView, which takes its
     * item count from attributes.
     */
    private static final int ITEM_COUNT = 4;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setMaskingChar("*");
    }

    public void setMaskingChar(String maskingChar) {
        if (maskingChar == null) {
            setTransformationMethod(null);
        } else {
            setTransformationMethod(new MaskTransformation(maskingChar.charAt(0)));
        }
    }

    private static class MaskTransformation extends ReplacementTransformationMethod {
        private static final char[] DIGITS = "0123456789".toCharArray();
        private final char[] masks = new char[DIGITS.length];

        MaskTransformation(char mask) {
            Arrays.fill(masks, mask);
        }

        @Override
        protected char[] getOriginal() {
            return DIGITS;
        }

        @Override
        protected char[] getReplacement() {
            return masks;
        }
    }
}
