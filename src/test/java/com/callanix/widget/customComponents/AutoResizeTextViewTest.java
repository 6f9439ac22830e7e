/*
 * Checks that the AutoResizeTextView used for table values shrinks long text to fit and grows back
 * for short text. It inflates the real temperature row layout and then forces the view to an exact
 * 300×60 pixel box. It sets a long text and then a short one, comparing the text size with the
 * size given by the layout.
 */
package com.callanix.widget.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.callanix.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    private static void layOut(AutoResizeTextView view) {
        // EXACTLY specs pin the box, so the resize works against a known 300 px width whatever the
        // layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
    }

    @Test
    public void shrinksTextUntilItFitsItsLinesAndGrowsBackForShortText() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.temperature_table_item, null);
        AutoResizeTextView value = row.findViewById(R.id.tekstLabel2);
        // The size from the layout is the largest the view should return to.
        float given = value.getTextSize();

        value.setText("Llanfairpwllgwyngyllgogerychwyrndrobwll,GB");
        layOut(value);
        assertTrue(value.getTextSize() < given);
        // The whole string must fit one 300 px line at the reduced size.
        assertTrue(value.getPaint().measureText(value.getText().toString()) <= 300);

        value.setText("Oslo,NO");
        layOut(value);
        assertEquals(given, value.getTextSize(), 0);
    }
}
