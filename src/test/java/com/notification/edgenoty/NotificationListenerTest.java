/*
 * Runs NotificationListener as a Robolectric service and feeds it notifications through the
 * shadow's active list. Each test then checks the overlays the listener adds to the window
 * manager. Notifications are first added to the shadow's list, then handed to
 * onNotificationPosted, and the main looper is idled so posted UI work completes. Commands arrive
 * as broadcasts with the Contains action. The saved style and the edge-light flag decide what is
 * drawn, so each test sets them before posting.
 */
package com.notification.edgenoty;

import static com.notification.edgenoty.TestSupport.idle;
import static com.notification.edgenoty.TestSupport.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.notification.edgenoty.service.NotificationListener;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;
import com.notification.edgenoty.widget.AppleNotiView;
import com.notification.edgenoty.widget.BigIconNotiView;
import com.notification.edgenoty.widget.EffectLightView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private Context app;
    private NotificationListener listener;
    private int id;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Runs AsyncTask work inline on the calling thread, so the listener's background steps
        // finish inside idle() and the overlays can be checked right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        listener = Robolectric.buildService(NotificationListener.class).create().get();
    }

    /**
     * Registers a notification in the shadow's active list without telling the listener, and
     * returns its key. Pre-incrementing id gives each notification its own id and so its own key.
     * The large icon is assigned to the public field directly, so a null means no large icon.
     */
    private String add(String title, String text, Bitmap largeIcon) {
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.switch_on)
                .setContentTitle(title).setContentText(text).build();
        notification.largeIcon = largeIcon;
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        return shadow.addActiveNotification(app.getPackageName(), ++id, notification);
    }

    /**
     * Hands the last entry of the active list to onNotificationPosted, which is the notification
     * just added as long as the shadow keeps insertion order.
     */
    private String post(String title, String text, Bitmap largeIcon) {
        String key = add(title, text, largeIcon);
        StatusBarNotification[] active = listener.getActiveNotifications();
        listener.onNotificationPosted(active[active.length - 1]);
        idle();
        return key;
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * Reads the icon's bitmap width. Without a large icon the tests expect a width of 48, and with
     * a 7 by 9 large icon they expect 7, which shows which image was used.
     */
    private static int iconWidth(View overlay) {
        return ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.imIconNoti)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * A null command sends the bare action with no extras. The listener must then leave every
     * notification alone.
     */
    private void command(String command, String extraKey, String extraValue) {
        Intent intent = new Intent(Contains.NOTIFICATION_LISTENER_SERVICE);
        if (command != null) {
            intent.putExtra(Contains.COMMAND_NOTIFULL, command).putExtra(extraKey, extraValue);
        }
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * With BIGICON saved, the post must show one BigIconNotiView with the title, text and a
     * 48-pixel icon, which must go away after 3 seconds.
     */
    @Test
    public void newNotificationShowsInSavedStyleForThreeSeconds() {
        SharePreTypeMessage.getInstance(app).addType(Contains.BIGICON);
        post("Alice", "Hello", null);
        List<View> shown = overlays(listener);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof BigIconNotiView);
        assertEquals("Alice", text(shown.get(0), R.id.tvTitle));
        assertEquals("Hello", text(shown.get(0), R.id.tvContent));
        assertEquals(48, iconWidth(shown.get(0)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(overlays(listener).isEmpty());

        // The older notification is still active: the newly posted one is shown.
        post("Bob", "Photo", Bitmap.createBitmap(7, 9, Bitmap.Config.ARGB_8888));
        assertEquals("Bob", text(overlays(listener).get(0), R.id.tvTitle));
        assertEquals(7, iconWidth(overlays(listener).get(0)));
    }

    /**
     * APPLE with the edge light on must add two overlays, the style view first and the light
     * second. Both must leave together after 3 seconds.
     */
    @Test
    public void edgeLightShowsWithTheStyleAndGoesWithIt() throws Exception {
        SharePreTypeMessage.getInstance(app).addType(Contains.APPLE);
        SharePreEffect.getInstance(app).addEffect(true);
        post("Alice", "Hello", null);
        List<View> shown = overlays(listener);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0) instanceof AppleNotiView);
        assertTrue(shown.get(1) instanceof EffectLightView);
        ImageView light = shown.get(1).findViewById(R.id.imGIf);
        // Glide loads the GIF asynchronously, so this polls up to 100 times at 50 ms each, about 5
        // seconds in all, idling the looper between tries until the drawable becomes a
        // GifDrawable.
        for (int i = 0; i < 100 && !(light.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(light.getDrawable() instanceof GifDrawable);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(overlays(listener).isEmpty());
    }

    /**
     * With no style saved, a post must show nothing. Once SAMSUNG is saved, a second post shows
     * "Hello". A third post made while that one is still on screen must not replace it, even after
     * every notification is cancelled.
     */
    @Test
    public void nothingShowsWithoutStyleAndNoneWhileOneIsShowing() {
        post("Alice", "Hello", null);
        assertTrue(overlays(listener).isEmpty());

        SharePreTypeMessage.getInstance(app).addType(Contains.SAMSUNG);
        post("Alice", "Hello", null);
        listener.cancelAllNotifications();
        post("Bob", "Later", null);
        List<View> shown = overlays(listener);
        assertEquals(1, shown.size());
        assertEquals("Hello", text(shown.get(0), R.id.tvContent));
    }

    /**
     * Checks each broadcast command through the active count and the overlay shown.
     * CLEAR_All_NOTY_GROUP removes the key given in REMOVE_LIST_NOTY and leaves the shown overlay
     * as it was. CLEAR_NOTY removes the key given in ID_NOTY_REMOVE and shows the one notification
     * that remains. CLEAR_All_NOTY removes every notification and every overlay.
     */
    @Test
    public void broadcastCommandsCancelAndRefresh() {
        SharePreTypeMessage.getInstance(app).addType(Contains.BOOKMARK);
        String first = post("Alice", "Hello", null);
        String second = add("Bob", "Later", null);

        command(null, null, null);
        assertEquals(2, listener.getActiveNotifications().length);

        command(Contains.CLEAR_All_NOTY_GROUP, Contains.REMOVE_LIST_NOTY, first);
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals("Alice", text(overlays(listener).get(0), R.id.tvTitle));

        add("Carol", "Again", null);
        command(Contains.CLEAR_NOTY, Contains.ID_NOTY_REMOVE, second);
        assertEquals(1, listener.getActiveNotifications().length);
        List<View> shown = overlays(listener);
        assertEquals(1, shown.size());
        assertEquals("Carol", text(shown.get(0), R.id.tvTitle));

        command(Contains.CLEAR_All_NOTY, null, null);
        assertEquals(0, listener.getActiveNotifications().length);
        assertTrue(overlays(listener).isEmpty());
    }

    /**
     * Removal must send the listener's list broadcast. Its receipt is seen only through the
     * "onReceive: noti_debug" line logged under the noti_debug tag, so the test scans that tag's
     * logs.
     */
    @Test
    public void removedNotificationSendsTheListCommand() {
        listener.onNotificationRemoved(null);
        idle();
        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("noti_debug")) {
            received |= item.msg.equals("onReceive: noti_debug");
        }
        assertTrue(received);
    }

    /**
     * The static access flag must turn true on connect and bind, and false on disconnect and
     * unbind.
     */
    @Test
    public void accessFlagFollowsBindAndConnection() {
        listener.onListenerConnected();
        assertTrue(NotificationListener.isNotificationAccessEnabled);
        listener.onListenerDisconnected();
        assertFalse(NotificationListener.isNotificationAccessEnabled);
        listener.onBind(new Intent());
        assertTrue(NotificationListener.isNotificationAccessEnabled);
        listener.onUnbind(new Intent());
        assertFalse(NotificationListener.isNotificationAccessEnabled);
    }
}
