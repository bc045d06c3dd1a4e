/*
 * A numeric text field that checks its value against a max and a min when it loses focus, and
 * reports every edit. setRegion stores the bounds, forces number input and installs both
 * listeners. Results go to the change listener, which may be set before or after setRegion.
 */
package com.vellevan.wallet.buy.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

public class RegionNumberEditText extends AppCompatEditText {

    /**
     * A bound of 0 turns off the check on that side.
     */
    private int                  max;
    private int                  min;
    private OnNumberChangeListener changeListener;

    public RegionNumberEditText(Context context) {
        super(context);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Note the order: max first, then min. Each call installs a new text watcher on top of the
     * earlier ones, so a second call makes onNumberChange fire twice per edit; the focus listener
     * is replaced instead.
     */
    public RegionNumberEditText setRegion(int maxNum, int minNum) {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        this.max = maxNum;
        this.min = minNum;
        setTextWatcher();
        return this;
    }

    public void setChangeListener(OnNumberChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setTextWatcher() {
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Bounds are checked only when focus leaves; typing never triggers them.
                if (!hasFocus) {
                    try {
                        String s = getText().toString();
                        // Empty or non-numeric text throws NumberFormatException here and is
                        // ignored; a number of any length is compared with the bounds.
                        double num = Double.parseDouble(s);
                        // With max 100, the text "150" calls onAboveMaxNumber and stops; with max
                        // 0 no upper check runs.
                        if (num > max && max != 0) {
                            if (changeListener != null) changeListener.onAboveMaxNumber();
                            return;
                        }
                        if (num < min && min != 0) {
                            // Moves the cursor to the end of the text before reporting a value
                            // below min, for example "5" with min 10.
                            setSelection(getText().length());
                            if (changeListener != null) changeListener.onBlowMinNumber();
                            return;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reports the raw text, including empty or out-of-range text; the
                // bounds are not applied here.
                if (changeListener != null) changeListener.onNumberChange(s.toString());
            }
        });
    }

    public interface OnNumberChangeListener {
        void onAboveMaxNumber();

        void onBlowMinNumber();

        void onNumberChange(String number);
    }
}
