/*
 * Builds each widget on a set-up Activity under native graphics. It checks that the dropdown keeps
 * its label after setMaxChars with a limit equal to the label's length. It also checks that an
 * RsUiButton built from border and fill attributes draws its border colour inside the border
 * width.
 */
package com.lansaren.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.lansaren.android.ui.view.RsFilterDropdownView;
import com.lansaren.android.ui.view.RsUiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shared widgets as a screen uses them: a filter's dropdown label and a bordered button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RsUiWidgetsTest {

    @Test
    public void dropdownKeepsItsLabelWhenItsLengthChanges() {
        RsFilterDropdownView dropdown = new RsFilterDropdownView(Robolectric.buildActivity(Activity.class).setup().get());
        // "Price" has 5 characters, the same as the limit set next, so the whole label is expected
        // back.
        dropdown.setText("Price");
        dropdown.setMaxChars(5);
        assertEquals("Price", dropdown.getText());
    }

    @Test
    public void buttonShowsItsWholeBorder() {
        // The attribute set is built in code, so the border width and colours come from these
        // values, not from a layout file.
        RsUiButton button = new RsUiButton(Robolectric.buildActivity(Activity.class).setup().get(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.rsBorderWidth, "8px")
                        .addAttribute(R.attr.rsBorderColor, "#FF0000")
                        .addAttribute(R.attr.rsFillColor, "#0000FF")
                        .build());
        // Exact 100 by 40 measure specs plus a layout at the origin give the pixel check fixed
        // coordinates; y 20 is the vertical middle.
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 100, 40);
        Bitmap shown = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        // Real pixel values read back from this bitmap depend on the class running in native
        // graphics mode.
        button.draw(new Canvas(shown));
        // 6 px in from the left edge lies inside the 8 px border.
        assertEquals(Color.RED, shown.getPixel(6, 20));
    }
}
