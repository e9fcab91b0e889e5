package com.dorsavio.smartbatterydriver.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number typed into an EditText within [min, max]: an edit whose result falls outside
 * the range, or is not a number, is refused.
 */
public class MinMaxFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: refuse the edit
        }
        return "";
    }
}
