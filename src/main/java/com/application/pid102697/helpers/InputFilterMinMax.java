/*
 * Restricts a text field to integers between two bounds given in either order. filter builds the
 * text as it would look after the edit, then accepts it by returning null or rejects it by
 * returning an empty string. Besides in-range values, it accepts a lone "-" when min is negative,
 * and positive prefixes that more digits could still bring into range.
 */
package com.application.pid102697.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The replaced span dest[dstart, dend) is removed first, then source is inserted at
            // dstart. For example, dest "12" with dstart 1, dend 2 and source "5" gives "1" and
            // then "15".
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());

            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());

			if(newVal.equalsIgnoreCase("-") && min < 0) return null;

            // Empty text, non-numeric text or a value beyond int range throws here and is rejected
            // through the catch.
            int input = Integer.parseInt(newVal);

            if (isInRange(min, max, input))
                return null;
            // a positive value below the range may still be the first digits of one inside it,
            // e.g. "1" on the way to "15" when the minimum is 10
            for (long low = input * 10L, span = 9; input > 0 && low <= Math.max(min, max); low *= 10, span = span * 10 + 9)
                if (low + span >= Math.min(min, max)) return null;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Either argument may be the smaller bound and both ends are inclusive, so (99, 10, 10) is
        // true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
