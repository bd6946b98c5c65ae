/*
 * Checks two custom views on their own, outside any activity flow: the bold font DiscoverView
 * loads from assets, and MarqueeTextView's focus, which it holds while scrolling and drops when
 * stopped or detached.
 */
package com.notification.edgenoty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.notification.edgenoty.widget.DiscoverView;
import com.notification.edgenoty.widget.MarqueeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The shadow typeface records the asset path it was created from as its family name, so the
     * path is compared directly.
     */
    @Test
    public void discoverViewUsesTheBoldFontAsset() {
        Typeface font = new DiscoverView(RuntimeEnvironment.getApplication()).getTypeface();
        ShadowTypeface shadow = Shadow.extract(font);
        assertEquals("fonts/POPPINS-BOLD.TTF", shadow.getFontDescription().getFamilyName());
    }

    /**
     * A marquee needs focus to scroll, so focus stands for scrolling here. It must be gained on
     * attach, lost on stopScroll, regained on start and lost again when the view leaves the
     * window.
     */
    @Test
    public void marqueeKeepsScrollingUntilStoppedOrDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MarqueeTextView marquee = new MarqueeTextView(activity);
        root.addView(marquee);
        assertTrue(marquee.isFocused());
        marquee.stopScroll();
        assertFalse(marquee.isFocused());
        marquee.start();
        assertTrue(marquee.isFocused());

        root.removeView(marquee);
        assertFalse(marquee.isFocused());
    }
}
