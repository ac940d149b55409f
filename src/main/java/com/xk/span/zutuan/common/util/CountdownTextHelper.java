/*
 * Colours each digit and colon of a countdown string with its own one-character span and leaves
 * every other character in the TextView's own colour.
 */
package com.xk.span.zutuan.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.xk.span.zutuan.R;

public class CountdownTextHelper {

    /**
     * Sets text on textView with its digits and colons in the countdown colour.
     */
    public void showCountdown(Context context, String text, TextView textView) {
        SpannableString span = new SpannableString(text);
        int color = ContextCompat.getColor(context, R.color.countdown_time);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For "12:05 left", spans cover indices 0 to 4; the space and letters stay uncoloured.
            if (Character.isDigit(c) || c == ':') {
                span.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }
}
