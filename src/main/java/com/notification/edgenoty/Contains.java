/*
 * String constants shared across the app as action names, keys and stored type values.
 * MainActivity, for example, sends ACTION_START, ACTION_STOP and ACTION_CHANGE_CORNER to
 * CornerService, and it compares the stored style against BIGICON, APPLE, BOOKMARK and SAMSUNG.
 */
package com.notification.edgenoty;

public class Contains {
    public static final String DATA = "data";
    public static final String LIST_NOTY = "list_notify0s9";
    public static final String PACKAGE_NOTYFULL = "packager_notify0s9";
    public static final String CLEAR_NOTY = "clear_notify0s9";
    public static final String CLEAR_All_NOTY = "clear_all_notify0s9";
    public static final String CLEAR_All_NOTY_GROUP = "clear_all_notify0s9_group";
    public static final String COMMAND_NOTIFULL = "comman_notify0s9";
    public static final String REMOVE_LIST_NOTY = "remove_list_noti";
    public static final String ACTION_START = "actionstart";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_CHANGE_CORNER = "actionchangecorner";
    public static final String RADIUS_CORNER = "radius_corner";
    public static final String COLOR_CORNER = "color_corner";
    /**
     * This value is computed when the class is first loaded, so App.getContext() must already
     * return a context at that point. For a package name p the value is p + ".noty".
     */
    public static final String PACKAGE = App.getContext().getPackageName() + ".noty";
    /**
     * Built from PACKAGE, so for package p this is p + ".noty.BIND_RC_CONTROL_SERVICE".
     * NOTIFICATION_LISTENER_SERVICE is built the same way.
     */
    public static final String BIND_RC = PACKAGE + ".BIND_RC_CONTROL_SERVICE";
    public static final String LOAD_NOTY = "load_noty";
    public static final String EFFECT = "effect";
    public static final String NOTIFICATION_LISTENER_SERVICE = PACKAGE + ".NOTIFICATION_LISTENER_SERVICE";
    public static final String BIGICON = "bigicon";
    public static final String APPLE = "apple";
    public static final String TYPE_NOTI = "typenoti";
    public static final String BOOKMARK = "bookmark";
    public static final String SAMSUNG = "samsung";
    public static final String ID_NOTY_REMOVE = "idNotyRemove";
}
