package com.notification.edgenoty;

import com.notification.edgenoty.service.NotificationListener;
import com.notification.edgenoty.sharepre.SharePreColor;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreRadius;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;

import java.lang.reflect.Field;

/** Static state outlives a Robolectric test: each test starts from a clean one. */
public final class TestState {
    private TestState() {
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{SharePreColor.class, SharePreEffect.class, SharePreRadius.class,
                SharePreTypeMessage.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        NotificationListener.isNotificationAccessEnabled = false;
    }
}
