/*
 * Compound view that stacks a hint label above a Spinner, inflated from a layout and configured
 * from styled attributes for hint text, color, size and a string-array of entries. Focus changes
 * on the spinner run color animations on the hint. Choosing an item clears any error, and errors
 * are shown on a separate hidden TextView rather than on the spinner. Animators are built on first
 * use and then cached, so they keep the color and duration in effect at that moment. Tags set on
 * the layout are copied onto the spinner as well.
 */
package com.raldavex.sutitravel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class FloatLabelSpinner extends LinearLayout {
    private static final String TAG = "FloatLabelSpinner";
    private Context mContext;
    /**
     * Static, so it is shared by every instance; an animator keeps the duration it was built with.
     */
    private static long ANIMATION_DURATION = 400;
    private static int HINT_DEFAULT_SIZE = 13;
    /**
     * Fallback for the flsColor attribute, which becomes the focused hint color.
     */
    private int HINT_DEFAULT_COLOR=Color.parseColor("#2E8B57");
    /**
     * Color the hint starts with, before any focus change runs an animation.
     */
    private int HINT_DEFAULT_COLOR_DISABLED=Color.parseColor("#2E8B57");

    protected TextView mHintView;
    protected Spinner mSpinnerText;

    protected int previousIndex=-1;

    private int mHintColor;

    public FloatLabelSpinner(final Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * Inflation has to come before the findViewById calls, and every attribute must be read before
     * ta.recycle().
     */
    public FloatLabelSpinner(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.LEFT);
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.float_label_spinner, this, true);

        // With no attributes, as from the one-argument constructor, each read falls back: no hint
        // text, the default color and size, and no entries.
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.FloatLabelSpinner,0,0);
        final String hintText =  ta.getString(R.styleable.FloatLabelSpinner_flsHint);


        mHintColor=ta.getColor(R.styleable.FloatLabelSpinner_flsColor, HINT_DEFAULT_COLOR);

        // A given size comes in pixels; the default is in sp.
        float size=ta.getDimension(R.styleable.FloatLabelSpinner_flsHintSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, HINT_DEFAULT_SIZE, getResources().getDisplayMetrics()));

        // 0 means no flsEntries was given; the spinner then has no adapter until setSpinnerArray
        // is called.
        int arraySourceId = ta.getResourceId(R.styleable.FloatLabelSpinner_flsEntries, 0);
        ta.recycle();

        //Now that we have everything, set the text to hint view.
        mHintView = (TextView) findViewById(R.id.textview_float);
        mSpinnerText = (Spinner) findViewById(R.id.spinner_main);

        mHintView.setTextColor(HINT_DEFAULT_COLOR_DISABLED);
        mHintView.setText(hintText);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mHintView.setVisibility(View.VISIBLE);

        /**To populate the spinner with text*/
        if(arraySourceId!=0)
        {
            String[] textArray = getResources().getStringArray(arraySourceId);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.customspinnertext, R.id.customtext, textArray);
            mSpinnerText.setAdapter(adapter);
        }
        /**To clear the error once an item is selected*/
        mSpinnerText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * On selecting a spinner item
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Any selection, including one made in code, clears a previously shown error.
                setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        /**To set the focus change listener to the spinner*/
        mSpinnerText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus runs the remove animation; gaining focus runs the add animation and
                // makes sure the hint is visible, since the exit animation leaves it invisible.
                if (!hasFocus) {
                    getRemoveColorAnimation().start();
                } else {
                    getAddColorAnimation().start();
                    mHintView.setVisibility(View.VISIBLE);
                }
            }


        });

    }

    protected ValueAnimator getAddColorAnimation() {
        if (mAddColorAnimation == null) {
            // Both ends are mHintColor, so starting it sets the hint straight to that color. On
            // the first focus this replaces the initial disabled color, and it also overrides any
            // color given through setTextColor.
            mAddColorAnimation = ObjectAnimator.ofInt(mHintView, "textColor", mHintColor,mHintColor);
            mAddColorAnimation.setEvaluator(new ArgbEvaluator());
            mAddColorAnimation.setDuration(ANIMATION_DURATION);
        }
        return mAddColorAnimation;
    }

    protected ValueAnimator getRemoveColorAnimation() {
        if (mRemoveColorAnimation == null) {
            // This also ends on mHintColor, so after the first focus the hint keeps that color
            // when focus is lost.
            mRemoveColorAnimation = ObjectAnimator.ofInt(mHintView, "textColor",mHintColor,mHintColor);
            mRemoveColorAnimation.setEvaluator(new ArgbEvaluator());
            mRemoveColorAnimation.setDuration(ANIMATION_DURATION);
        }
        return mRemoveColorAnimation;
    }

    private AnimatorSet mEntranceAnimation = null;
    private AnimatorSet mExitAnimation = null;
    private ValueAnimator mAddColorAnimation = null;
    private ValueAnimator mRemoveColorAnimation = null;

    /**
     * Slides the hint 30 px down while fading it out, then makes it INVISIBLE so it still keeps
     * its space in the layout.
     */
    protected AnimatorSet getExitAnimation() {
        if (mExitAnimation == null) {
            mExitAnimation = new AnimatorSet();
            mExitAnimation.playTogether(
                    ObjectAnimator.ofFloat(mHintView, "translationY", 0, 30),
                    ObjectAnimator.ofFloat(mHintView, "alpha", 1, 0)
            );
            mExitAnimation.setDuration(ANIMATION_DURATION);
            mExitAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mHintView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return mExitAnimation;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Set on this layout only: the inner spinner, an AdapterView, refuses click listeners and
        // opens its list on a click.
        super.setOnClickListener(l);
    }

    @Override
    public void setTag(Object tag) {
        // Stored on both views so code holding either the spinner or this layout reads the same
        // tag.
        mSpinnerText.setTag(tag);
        super.setTag(tag);
    }

    @Override
    public void setTag(int key, Object tag) {
        mSpinnerText.setTag(key, tag);
        super.setTag(key, tag);
    }


    /**
     * Reverse of the exit animation: the hint becomes visible at the start, then slides up 30 px
     * and fades in.
     */
    protected AnimatorSet getEntranceAnimation() {
        if (mEntranceAnimation == null) {
            mEntranceAnimation = new AnimatorSet();
            mEntranceAnimation.playTogether(
                    ObjectAnimator.ofFloat(mHintView, "translationY", 30, 0),
                    ObjectAnimator.ofFloat(mHintView, "alpha", 0, 1)

            );
            mEntranceAnimation.setDuration(ANIMATION_DURATION);
            mEntranceAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mHintView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return mEntranceAnimation;
    }


    /**
     * Set the duration of animation to your liking
     *
     * @param duration in milliseconds
     */
    public void setAnimationDuration(long duration) {
        // Changes the duration for all instances, but only for animators not yet created.
        FloatLabelSpinner.ANIMATION_DURATION = duration;
    }

    /**
     * Set the hint text (append "*" if you want)
     *
     * @param hint
     */
    public void setHint(String hint) {
        mHintView.setText(hint);
    }

    /**
     * Set the hint text color
     *
     * @param color
     */
    public void setTextColor(ColorStateList color) {
        // Affects only the hint label; the next focus change recolors it to mHintColor.
        mHintView.setTextColor(color);
    }

    public void setTextColor(int color) {
        mHintView.setTextColor(color);
    }

    public void setSpinnerArray(String[] values)
    {
        // Replaces any adapter built from flsEntries.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.customspinnertext, R.id.customtext,values);
        mSpinnerText.setAdapter(adapter);
    }

    public void setTextSize(float size) {
        // This overload uses the TextView default unit of sp, while the constructor sets the size
        // in pixels.
        mHintView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        mHintView.setTextSize(unit, size);
    }

    public void setTypeface(Typeface tf, int style) {
        mHintView.setTypeface(tf, style);
    }

    public void setTypeface(Typeface tf) {
        mHintView.setTypeface(tf);
    }

    public void setError(String errorString) {
        // The error is shown on this hidden TextView; it is given focus first so TextView can show
        // the error popup, and null only clears the error.
        TextView errorView = (TextView) this.findViewById(R.id.tvInvisibleError);
        if (errorString != null) {
            errorView.requestFocus();
            errorView.setError(errorString);
        } else {
            errorView.setError(null);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
    }

    public void setKeyListener(KeyListener input) {
    }

    public void setText(CharSequence text) {
    }

    public void setText(String text) {
    }

}
