/*
 * Drives the rounded-border overlay end to end under Robolectric: taps on the main screen's corner
 * switch and settings sheet, then checks the service Intents those taps queue and the overlay
 * views CornerService adds to the shadow window manager. Tests pull started services off one
 * shared queue in order, so each test first consumes the NotificationListener start that every
 * MainActivity launch queues before it can read its own Intents. Saved colour and radius go
 * through the SharePre singletons, which TestSupport.reset clears before each test.
 */
package com.notification.edgenoty;

import static com.notification.edgenoty.TestSupport.click;
import static com.notification.edgenoty.TestSupport.nextService;
import static com.notification.edgenoty.TestSupport.nextServiceAfterListener;
import static com.notification.edgenoty.TestSupport.overlays;
import static com.notification.edgenoty.TestSupport.press;
import static com.notification.edgenoty.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.notification.edgenoty.service.CornerService;
import com.notification.edgenoty.sharepre.SharePreColor;
import com.notification.edgenoty.sharepre.SharePreRadius;
import com.notification.edgenoty.widget.CornerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CornerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The stroke of the border's itemCorner shape, as width and colour. */
    private static int[] stroke(View cornerView) {
        // The casts fail with a ClassCastException if the border's background is not a
        // LayerDrawable holding a GradientDrawable layer, which makes the test fail instead of
        // reading a wrong stroke.
        LayerDrawable border = (LayerDrawable) cornerView.findViewById(R.id.imBoder).getBackground();
        ShadowGradientDrawable shape = Shadow.extract(border.findDrawableByLayerId(R.id.itemCorner));
        return new int[]{shape.getStrokeWidth(), shape.getStrokeColor()};
    }

    private static void markCornerServiceRunning() {
        // Replaces the shadow ActivityManager's running-service list with CornerService alone.
        // Anything that asks the ActivityManager which services run then sees the border as
        // already active.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), CornerService.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    /**
     * Walks the view tree depth first and appends SeekBars in layout order, so the colour picker's
     * bars come back as its first, second and third channel.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * With red and radius 25 saved first, the started border must draw exactly those values. A
     * second tap on the switch must queue ACTION_STOP, and delivering it must leave no overlay.
     */
    @Test
    public void cornerSwitchAddsTheSavedBorderAndRemovesIt() {
        SharePreColor.getInstance(App.getContext()).addColor(Color.RED);
        SharePreRadius.getInstance(App.getContext()).addRadius(25);
        MainActivity activity = start();
        click(activity, R.id.swConer);
        Intent startIntent = nextServiceAfterListener();
        assertEquals(CornerService.class.getName(), startIntent.getComponent().getClassName());
        assertEquals(Contains.ACTION_START, startIntent.getAction());

        // The service is built with the switch's own Intent, so the border shown comes from the
        // exact request the activity queued.
        ServiceController<CornerService> controller = Robolectric.buildService(CornerService.class, startIntent).create().startCommand(0, 1);
        List<View> shown = overlays(controller.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof CornerView);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, shown.get(0).getLayoutParams().width);
        int[] stroke = stroke(shown.get(0));
        assertEquals(25, stroke[0]);
        assertEquals(Color.RED, stroke[1]);

        click(activity, R.id.swConer);
        Intent stop = nextService();
        assertEquals(Contains.ACTION_STOP, stop.getAction());
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(overlays(controller.get()).isEmpty());
    }

    /**
     * Starts with ACTION_STOP while nothing is shown, so stopping an absent border must not throw.
     * Two ACTION_START commands in a row must still leave one overlay, and destroy must take it
     * down.
     */
    @Test
    public void cornerServiceAddsTheBorderOnceAndRemovesOnlyWhatIsShown() {
        Intent start = new Intent(Contains.ACTION_START);
        ServiceController<CornerService> controller = Robolectric.buildService(CornerService.class,
                new Intent(Contains.ACTION_STOP)).create().startCommand(0, 1);
        controller.withIntent(start).startCommand(0, 2).startCommand(0, 3);
        assertEquals(1, overlays(controller.get()).size());
        controller.destroy();
        assertTrue(overlays(controller.get()).isEmpty());
    }

    /**
     * Marks the service as running before launch, so the switch must open already on. A released
     * size bar must then queue ACTION_CHANGE_CORNER instead of a start, and the next tap must turn
     * it off.
     */
    @Test
    public void reopenedScreenFollowsTheRunningCornerService() {
        markCornerServiceRunning();
        MainActivity activity = start();
        assertEquals(R.drawable.switch_on, TestSupport.imageOf(activity, R.id.swConer));
        // Discards the NotificationListener start so the following reads return this test's own
        // Intents.
        nextService();
        click(activity, R.id.imSettingConer);
        SeekBar size = ShadowDialog.getLatestDialog().findViewById(R.id.sbSize);
        activity.onStopTrackingTouch(size);
        assertEquals(Contains.ACTION_CHANGE_CORNER, nextService().getAction());
        click(activity, R.id.swConer);
        assertEquals(Contains.ACTION_STOP, nextService().getAction());
    }

    /**
     * With nothing saved, the sheet must show black and a radius of 40. Releasing the bar at 60
     * saves it but sends nothing while the service is not running. Once the service runs, a
     * release at 15 must reach it and repaint the stroke at width 15.
     */
    @Test
    public void settingsSheetShowsSavedRadiusAndReleaseSavesItAndRepaints() {
        MainActivity activity = start();
        click(activity, R.id.imSettingConer);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals(Color.BLACK, ((ColorDrawable) sheet.findViewById(R.id.imColor).getBackground()).getColor());
        SeekBar size = sheet.findViewById(R.id.sbSize);
        TextView label = sheet.findViewById(R.id.tvNumSize);
        assertEquals(40, size.getProgress());
        assertEquals("40", label.getText().toString());

        size.setProgress(60);
        // The label follows the bar during the drag itself, before the release saves anything.
        assertEquals("60", label.getText().toString());
        activity.onStopTrackingTouch(size);
        assertEquals(60, SharePreRadius.getInstance(activity).getRadius());
        // The second read of the queue is null, which shows that releasing the bar while the
        // border is off queued no service Intent.
        assertNull(nextServiceAfterListener());

        click(activity, R.id.swConer);
        CornerService service = Robolectric.buildService(CornerService.class, nextService()).create().startCommand(0, 1).get();
        markCornerServiceRunning();
        size.setProgress(15);
        activity.onStopTrackingTouch(size);
        Intent change = nextService();
        assertEquals(Contains.ACTION_CHANGE_CORNER, change.getAction());
        service.onStartCommand(change, 0, 2);
        assertEquals(15, stroke(overlays(service).get(0))[0]);
    }

    /**
     * The picker must open on the saved rgb(10, 20, 30), one bar per channel. Cancel must discard
     * a moved bar and send nothing. OK must save the new colour, repaint the swatch and queue
     * ACTION_START.
     */
    @Test
    public void colourPickerOpensOnSavedColourAndOkSavesIt() {
        SharePreColor.getInstance(App.getContext()).addColor(Color.rgb(10, 20, 30));
        MainActivity activity = start();
        click(activity, R.id.swConer);
        nextServiceAfterListener();
        click(activity, R.id.imSettingConer);
        View swatch = ShadowDialog.getLatestDialog().findViewById(R.id.imColor);
        swatch.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<SeekBar> channels = seekBars(picker.getWindow().getDecorView(), new ArrayList<SeekBar>());
        assertEquals(3, channels.size());
        assertEquals(10, channels.get(0).getProgress());
        assertEquals(20, channels.get(1).getProgress());
        assertEquals(30, channels.get(2).getProgress());
        // Moving the first channel to 200 before pressing cancel checks that the moved bar alone
        // changes nothing.
        channels.get(0).setProgress(200);
        press(picker, Dialog.BUTTON_NEGATIVE);
        assertEquals(Color.rgb(10, 20, 30), SharePreColor.getInstance(activity).getColor());
        assertNull(nextService());

        swatch.performClick();
        picker = ShadowDialog.getLatestDialog();
        seekBars(picker.getWindow().getDecorView(), new ArrayList<SeekBar>()).get(0).setProgress(200);
        press(picker, Dialog.BUTTON_POSITIVE);
        assertEquals(Color.rgb(200, 20, 30), SharePreColor.getInstance(activity).getColor());
        assertEquals(Color.rgb(200, 20, 30), ((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals(Contains.ACTION_START, nextService().getAction());
    }
}
