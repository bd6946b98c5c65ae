/*
 * Checks MainActivity's switches, permission flow and dialogs by tapping views and then reading
 * the dialogs, toasts, activity-for-result requests and started services that Robolectric records.
 * Overlay permission is faked through ShadowSettings and notification access through
 * NotificationListener's static flag, and results come back by calling onActivityResult with
 * request code 2 for overlays and 100 for notification access. Style choices are read back from
 * SharePreTypeMessage, and each chosen style starts an ExampleService preview that is checked in
 * its own test. TestSupport.reset runs first so that saved choices and the access flag never carry
 * over from another test.
 */
package com.notification.edgenoty;

import static com.notification.edgenoty.TestSupport.click;
import static com.notification.edgenoty.TestSupport.imageOf;
import static com.notification.edgenoty.TestSupport.nextService;
import static com.notification.edgenoty.TestSupport.nextServiceAfterListener;
import static com.notification.edgenoty.TestSupport.overlays;
import static com.notification.edgenoty.TestSupport.press;
import static com.notification.edgenoty.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.notification.edgenoty.service.ExampleService;
import com.notification.edgenoty.service.NotificationListener;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;
import com.notification.edgenoty.widget.AppleNotiView;
import com.notification.edgenoty.widget.BigIconNotiView;
import com.notification.edgenoty.widget.BookmarkNotiView;
import com.notification.edgenoty.widget.SamsungNotiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The listener-settings action is written out as its literal string, and the tests compare the
     * started activity's action against it.
     */
    private static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Without overlay permission, a launch must show the AlertDialog asking for it with a "Yes"
     * button. The first service it starts must be NotificationListener.
     */
    @Test
    public void startShowsSettingsAndAsksForOverlayPermission() {
        MainActivity activity = start();

        assertTrue(activity.getApplication() instanceof App);
        assertNotNull(activity.findViewById(R.id.swSystemAlert));
        assertNotNull(activity.findViewById(R.id.swEdgeLight));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Yes", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(NotificationListener.class.getName(), nextService().getComponent().getClassName());
    }

    /**
     * The overlay switch must ask for ACTION_MANAGE_OVERLAY_PERMISSION under request code 2.
     * Returning with the permission granted must then open the notification-access dialog, whose
     * tvOk view this test finds.
     */
    @Test
    public void overlaySwitchOpensSettingsAndGrantGoesOnToNotificationAccess() {
        MainActivity activity = start();
        click(activity, R.id.swSystemAlert);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(2, request.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
    }

    /**
     * Returning under code 2 with the permission still denied shows a ProgressDialog. After 16
     * seconds of looper time that dialog must be gone and the permission AlertDialog shown again.
     */
    @Test
    public void overlayStillDeniedPollsThenAsksAgain() {
        MainActivity activity = start();
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        // Advancing the main looper's clock runs the delayed posts the activity queued, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(progress.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof AlertDialog);
        assertTrue(again.isShowing());
    }

    /**
     * Without access, the switch opens a dialog: tvOk must request listener settings under code
     * 100 and close the dialog, and tvFinish must finish the activity.
     */
    @Test
    public void notificationSwitchWithoutAccessAsksThenOpensSettingsOrFinishes() {
        MainActivity activity = start();
        click(activity, R.id.swNotification);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvOk).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LISTENER_SETTINGS, request.intent.getAction());
        assertEquals(100, request.requestCode);
        assertFalse(dialog.isShowing());

        click(activity, R.id.swNotification);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * With access already granted the switch goes straight to listener settings with no dialog. On
     * return under code 100 the switch image must follow the flag as it stands then, here false,
     * so it shows off.
     */
    @Test
    public void notificationSwitchWithAccessOpensSettingsAndFollowsTheFlagOnReturn() {
        NotificationListener.isNotificationAccessEnabled = true;
        MainActivity activity = start();
        assertEquals(R.drawable.switch_on, imageOf(activity, R.id.swNotification));
        click(activity, R.id.swNotification);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LISTENER_SETTINGS, request.intent.getAction());
        assertEquals(100, request.requestCode);

        NotificationListener.isNotificationAccessEnabled = false;
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(R.drawable.switch_off, imageOf(activity, R.id.swNotification));
    }

    /**
     * The four style switches act as one choice. Turning one on saves its constant, switches the
     * others off and queues an ExampleService preview whose action is that constant. Turning the
     * chosen one off again saves an empty type and shows the toast. A fresh launch must show the
     * saved type's switch as on.
     */
    @Test
    public void styleSwitchesKeepOneOnSaveItAndStartItsPreview() {
        MainActivity activity = start();
        click(activity, R.id.swBigIcon);
        assertEquals(Contains.BIGICON, SharePreTypeMessage.getInstance(activity).getType());
        assertEquals(R.drawable.switch_on, imageOf(activity, R.id.swBigIcon));
        Intent preview = nextServiceAfterListener();
        assertEquals(ExampleService.class.getName(), preview.getComponent().getClassName());
        assertEquals(Contains.BIGICON, preview.getAction());

        click(activity, R.id.swApple);
        assertEquals(Contains.APPLE, SharePreTypeMessage.getInstance(activity).getType());
        assertEquals(R.drawable.switch_off, imageOf(activity, R.id.swBigIcon));
        assertEquals(R.drawable.switch_on, imageOf(activity, R.id.swApple));

        click(activity, R.id.swApple);
        assertEquals("", SharePreTypeMessage.getInstance(activity).getType());
        assertEquals(R.drawable.switch_off, imageOf(activity, R.id.swApple));
        // Compares against the toast's exact text, character for character.
        assertEquals("You havs been turned off notificaion", ShadowToast.getTextOfLatestToast());

        SharePreTypeMessage.getInstance(activity).addType(Contains.BOOKMARK);
        assertEquals(R.drawable.switch_on, imageOf(start(), R.id.swBookmark));
    }

    /**
     * Each preview action must show its matching view class as one application overlay, which must
     * go away after 3 seconds of looper time.
     */
    @Test
    public void previewShowsEachStyleForThreeSeconds() {
        // The two arrays are parallel: each action at index i must produce the view class at the
        // same index.
        String[] actions = {Contains.BIGICON, Contains.BOOKMARK, Contains.SAMSUNG, Contains.APPLE};
        Class<?>[] views = {BigIconNotiView.class, BookmarkNotiView.class, SamsungNotiView.class, AppleNotiView.class};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleService.class).setAction(actions[i]);
            // A second request while the preview shows leaves that one to its timer.
            ExampleService service = Robolectric.buildService(ExampleService.class, intent).create()
                    .startCommand(0, 1).startCommand(0, 2).get();
            List<View> shown = overlays(service);
            assertEquals(1, shown.size());
            assertTrue(views[i].isInstance(shown.get(0)));
            assertTrue(((WindowManager.LayoutParams) shown.get(0).getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(overlays(service).isEmpty());
        }
    }

    /**
     * Each tap flips the saved edge-light flag, and the switch image must follow the saved value.
     */
    @Test
    public void edgeLightSwitchSavesItsFlag() {
        MainActivity activity = start();
        click(activity, R.id.swEdgeLight);
        assertTrue(SharePreEffect.getInstance(activity).getEffect());
        assertEquals(R.drawable.switch_on, imageOf(activity, R.id.swEdgeLight));
        click(activity, R.id.swEdgeLight);
        assertFalse(SharePreEffect.getInstance(activity).getEffect());
    }

    /**
     * The first back press must show the rate dialog instead of finishing. Once the positive
     * button has been pressed, a later back press must finish the activity.
     */
    @Test
    public void backShowsRateDialogUntilRated() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The rate dialog is a platform AlertDialog, not the support one imported above, so it is
        // cast by its full name.
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        press(rate, Dialog.BUTTON_POSITIVE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
