/*
 * Test helpers shared by the three activity and service test classes: state reset, activity
 * launch, clicks that drain the main looper, and readers for images, overlays and the
 * started-service queue. The readers pull from Robolectric's shadows, and nextService consumes one
 * entry each time, so callers must read Intents in the order they were started.
 */
package com.notification.edgenoty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.notification.edgenoty.service.NotificationListener;
import com.notification.edgenoty.sharepre.SharePreColor;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreRadius;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the tests. Static state outlives a Robolectric test: each test resets it first. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Clears the static "instance" field of each SharePre singleton through reflection, so the
     * next getInstance call builds a fresh object in this test's application instead of reusing
     * one cached by an earlier test. If a field has another name, getDeclaredField throws and the
     * calling setUp fails.
     */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{SharePreColor.class, SharePreEffect.class, SharePreRadius.class,
                SharePreTypeMessage.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        NotificationListener.isNotificationAccessEnabled = false;
    }

    /**
     * setup() runs the activity through create, start and resume, so its views and first dialogs
     * exist on return.
     */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the resource id the ImageView's drawable was inflated from, which lets tests compare
     * it against R.drawable.switch_on or switch_off.
     */
    public static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click runs whatever the click handler posted to the main looper before the
     * test checks the result.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks a button of a platform AlertDialog: its click handler runs from a posted message. */
    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** The app's own overlay views on the window manager, without activities' and dialogs' windows. */
    public static List<View> overlays(Context context) {
        // Keeps only views whose class lives in the app's package. This drops the platform windows
        // that activities and dialogs add to the same shadow window manager.
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> own = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view.getClass().getName().startsWith("com.notification.edgenoty.")) {
                own.add(view);
            }
        }
        return own;
    }

    /** The next started service after the NotificationListener that every start launches. */
    public static Intent nextServiceAfterListener() {
        nextService();
        return nextService();
    }

    /**
     * Returns the next Intent from Robolectric's started-service queue, or null once the queue is
     * empty. The assertNull checks in the tests rely on that null.
     */
    public static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
