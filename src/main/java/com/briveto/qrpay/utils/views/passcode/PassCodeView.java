/*
 * Builds its whole layout in code: a row of four oval dots and a four-row keypad of TextViews,
 * both added to this vertical LinearLayout. Key clicks go to append or erase, which change the
 * StringBuilder passCode and then call onTextChanged; that method redraws the dots and reports the
 * text. The dots depend on three pieces of state: passCode length, isError and keyTextColor, so
 * every setter that touches one of them calls updateDots. updateKeys recolours the labels and dims
 * them while the view is disabled.
 */
package com.briveto.qrpay.utils.views.passcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briveto.qrpay.R;

/**
 * A 4-digit PIN entry with its own keypad: a row of dots that fill as digits are typed, and keys
 * 1-9, 0 and erase. Every change of the entered text goes to the {@link TextChangeListener}.
 * Written in Java so that Kotlin callers can use both keyTextColor / passCodeText and
 * setKeyTextColor() / getPassCodeText().
 */
public class PassCodeView extends LinearLayout {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final int DIGIT_COUNT = 4;
    private static final String ERASE_KEY = "\u2190";

    /**
     * Holds the entered digits; it never grows past DIGIT_COUNT because append stops at that
     * length.
     */
    private final StringBuilder passCode = new StringBuilder();
    /**
     * Dot i is filled when i < passCode.length(): with "12" entered, dots 0 and 1 are filled and
     * dots 2 and 3 show only their outline.
     */
    private final View[] dots = new View[DIGIT_COUNT];
    private final LinearLayout keypad;
    private TextChangeListener textChangeListener;
    /**
     * Starts as white; it colours the key labels, and the dots when there is no error.
     */
    private int keyTextColor = Color.WHITE;
    /**
     * While true, updateDots paints all four dots solid in colorTextError, whatever passCode
     * holds.
     */
    private boolean isError = false;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout dotsRow = new LinearLayout(context);
        dotsRow.setGravity(Gravity.CENTER);
        // Each dot is 14 dp square with 10 dp on either side, so the row is 4 × 34 = 136 dp wide.
        int dotSize = dp(14);
        for (int i = 0; i < DIGIT_COUNT; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMargins(dp(10), 0, dp(10), 0);
            dotsRow.addView(dot, params);
            dots[i] = dot;
        }
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsParams.bottomMargin = dp(24);
        addView(dotsRow, dotsParams);

        keypad = new LinearLayout(context);
        keypad.setOrientation(VERTICAL);
        // The empty string makes a blank, disabled cell, so 0 sits under 8 in the middle column.
        String[][] keys = {
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {"", "0", ERASE_KEY}
        };
        for (String[] row : keys) {
            LinearLayout keyRow = new LinearLayout(context);
            for (String key : row) {
                // Fixed 80 × 64 dp keys make each row 240 dp wide and the keypad 256 dp tall.
                keyRow.addView(createKey(context, key), new LayoutParams(dp(80), dp(64)));
            }
            keypad.addView(keyRow);
        }
        addView(keypad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Both run once here, so the labels and the outlined dots get keyTextColor before any
        // setter is called.
        updateKeys();
        updateDots();
    }

    private TextView createKey(Context context, final String key) {
        TextView keyView = new TextView(context);
        keyView.setGravity(Gravity.CENTER);
        keyView.setText(key);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        if (key.isEmpty()) {
            keyView.setEnabled(false);
            return keyView;
        }
        TypedValue ripple = new TypedValue();
        // The borderless ripple is used only when the theme defines it; otherwise the key has no
        // background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true)) {
            keyView.setBackgroundResource(ripple.resourceId);
        }
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the PassCodeView's isEnabled, so setEnabled(false) on the whole view
                // blocks input even though each key stays enabled.
                if (!isEnabled()) return;
                if (ERASE_KEY.equals(key)) {
                    erase();
                } else {
                    append(key);
                }
            }
        });
        return keyView;
    }

    private void append(String digit) {
        // The first key after an error starts a new entry
        isError = false;
        // A fifth digit is ignored and the listener is not told. The dots are still redrawn, so a
        // red error state clears.
        if (passCode.length() >= DIGIT_COUNT) {
            updateDots();
            return;
        }
        passCode.append(digit);
        onTextChanged();
    }

    private void erase() {
        isError = false;
        // Erasing when nothing is entered likewise only redraws the dots.
        if (passCode.length() == 0) {
            updateDots();
            return;
        }
        passCode.deleteCharAt(passCode.length() - 1);
        onTextChanged();
    }

    private void onTextChanged() {
        updateDots();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(passCode.toString());
        }
    }

    private void updateDots() {
        // A fresh GradientDrawable is made for each dot on every redraw. The stroke is always
        // drawn; the fill only for entered digits or in error.
        int errorColor = ContextCompat.getColor(getContext(), R.color.colorTextError);
        for (int i = 0; i < DIGIT_COUNT; i++) {
            int color = isError ? errorColor : keyTextColor;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(dp(2), color);
            shape.setColor(isError || i < passCode.length() ? color : Color.TRANSPARENT);
            dots[i].setBackground(shape);
        }
    }

    private void updateKeys() {
        // setEnabled may run from the super constructor, before the keypad exists
        if (keypad == null) return;
        for (int i = 0; i < keypad.getChildCount(); i++) {
            LinearLayout keyRow = (LinearLayout) keypad.getChildAt(i);
            for (int j = 0; j < keyRow.getChildCount(); j++) {
                TextView keyView = (TextView) keyRow.getChildAt(j);
                keyView.setTextColor(keyTextColor);
                keyView.setAlpha(isEnabled() ? 1f : 0.5f);
            }
        }
    }

    /**
     * Converts dp to pixels using the display density, rounded: at density 2, dp(14) is 28.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    /**
     * Colour of the key labels and of the dots.
     */
    public void setKeyTextColor(int color) {
        keyTextColor = color;
        updateKeys();
        updateDots();
    }

    public String getPassCodeText() {
        return passCode.toString();
    }

    /**
     * Clears the entered digits and the error state.
     */
    public void reset() {
        isError = false;
        passCode.setLength(0);
        // Reports the empty text even when nothing had been entered.
        onTextChanged();
    }

    /**
     * With true, the entered digits are cleared and the dots turn red until the next key press, so
     * the PIN can be typed again; false only drops the red state.
     */
    public void setError(boolean error) {
        isError = error;
        // With an empty entry there is nothing to clear, so only the dots change colour and the
        // listener hears nothing.
        if (error && passCode.length() > 0) {
            passCode.setLength(0);
            // isError is already set, so this redraw shows the error dots and the listener
            // receives the empty string.
            onTextChanged();
        } else {
            updateDots();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // updateKeys sets the label alpha to 0.5 while disabled; the keys' own enabled flags are
        // left unchanged.
        super.setEnabled(enabled);
        updateKeys();
    }
}
