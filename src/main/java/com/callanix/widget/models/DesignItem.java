/*
 * Holds one clock design's settings as plain public fields and turns its font name into a Typeface
 * as soon as it is built, so each instance costs one asset read.
 */
package com.callanix.widget.models;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One clock design of the resource arrays, with its font loaded from assets.
 */
public class DesignItem {

    public String designFont;
    public String designColor;
    public String designBackgroundPrefix;
    public String designImgMask;
    public String designImgPrefix;
    public boolean isLocked;
    public Typeface font;

    public DesignItem(Context context, String designFont, String designColor, String designBackgroundPrefix,
                      String designImgMask, String designImgPrefix, boolean isLocked) {
        this.designFont = designFont;
        this.designColor = designColor;
        this.designBackgroundPrefix = designBackgroundPrefix;
        this.designImgMask = designImgMask;
        this.designImgPrefix = designImgPrefix;
        this.isLocked = isLocked;
        // designFont must name a file in the app's assets, since Typeface.createFromAsset throws a
        // RuntimeException for a missing one.
        font = Typeface.createFromAsset(context.getAssets(), designFont);
    }
}
