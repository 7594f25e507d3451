package com.raldavex.sutitravel;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads one font from the app's assets and sets it on every TextView (so also Buttons and
 * EditTexts) under a given view, walking nested layouts. Views added later keep their own font.
 */
public class FontChangeCrawler {

    private Typeface typeface;

    /**
     * assetFontPath is relative to the assets folder, e.g. "dinmedium.ttf".
     */
    public FontChangeCrawler(AssetManager assets, String assetFontPath) {
        typeface = Typeface.createFromAsset(assets, assetFontPath);
    }

    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
