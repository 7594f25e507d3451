package com.raldavex.sutitravel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edit field with a floating hint, the text counterpart of FloatLabelSpinner. The android:hint
 * of the XML is shown inside the empty field and, once there is text, in a small label above it.
 * Set _acceptOnlyChars to take letters and spaces only; set consumeTouch to send touches on the
 * field to this view's OnTouchListener (e.g. to open a date picker) instead of the keyboard.
 */
public class FloatLabelTextView extends LinearLayout {
    private static int HINT_DEFAULT_SIZE = 13;
    private int HINT_DEFAULT_COLOR = Color.parseColor("#2E8B57");

    protected TextView mHintView;
    public EditText mEditText;

    public boolean _acceptOnlyChars = false;
    public boolean consumeTouch = false;

    public FloatLabelTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.LEFT);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence hint = ta.getText(0);
        ta.recycle();

        mHintView = new TextView(context);
        mHintView.setTextColor(HINT_DEFAULT_COLOR);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, HINT_DEFAULT_SIZE);
        mHintView.setText(hint);
        mHintView.setVisibility(View.INVISIBLE);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setHint(hint);
        mEditText.setSingleLine(true);
        // Checks the flag on every edit, so setting it after inflation still takes effect. One
        // character that is not a letter or space drops the whole insertion.
        mEditText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (_acceptOnlyChars) {
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (!Character.isLetter(c) && c != ' ')
                            return "";
                    }
                }
                return null;
            }
        }});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the hint only while the field has text, since the empty field
                // shows the hint itself.
                mHintView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * With consumeTouch set, the inner field never sees a touch; the event goes to this view's
     * own OnTouchListener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return consumeTouch;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * null clears the field.
     */
    public void setText(String text) {
        mEditText.setText(text);
    }
}
