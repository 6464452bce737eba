package com.sm.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A TextView showing a number with two decimals ("1234.50") that counts up from 0 to the value
 * when its MagicScrollView first shows it. Until then, and after counting, the text is the value
 * itself.
 */
public class MagicTextView extends TextView {

    private static final int STEPS = 20;
    private static final int STEP_MS = 50;

    private final DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private double value;
    private int locHeight;
    private boolean counted;
    private int step;

    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            step++;
            if (step >= STEPS) {
                setText(format.format(value));
            } else {
                setText(format.format(value * step / STEPS));
                postDelayed(this, STEP_MS);
            }
        }
    };

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(double value) {
        this.value = value;
        removeCallbacks(counter);
        counted = false;
        setText(format.format(value));
    }

    /**
     * The view's y in the window, as measured by the caller.
     */
    public void setLocHeight(int locHeight) {
        this.locHeight = locHeight;
    }

    public int getLocHeight() {
        return locHeight;
    }

    /**
     * Starts counting up once per value.
     */
    void start() {
        if (counted) {
            return;
        }
        counted = true;
        step = 0;
        setText(format.format(0));
        post(counter);
    }
}
