package com.callanix.widget.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to MIN_TEXT_SIZE pixels, until
 * the text fits its width in at most its maximum number of lines (one when none is set).
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size given by the layout attributes, in pixels, caps every later fit. It is read
        // once here because setTextSize in onLayout changes what getTextSize returns.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text may need another size, so layout runs again and onLayout refits it from
        // maxTextSize.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText().length() == 0)
            return;
        int maxLines = getMaxLines() > 0 ? getMaxLines() : 1;
        // A copy, so that trying sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel at a time and stops at MIN_TEXT_SIZE even if the text still needs
        // too many lines. For example, text given at 20px that first fits at 17px takes three
        // steps.
        while (size > MIN_TEXT_SIZE && lineCount(paint, size, width) > maxLines)
            size--;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int lineCount(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().getLineCount();
    }
}
