/*
 * Holds the fields read from one active notification as a plain mutable bean: each field is set on
 * its own through a setter, with no constructor arguments and no checks, so an unset field keeps
 * its Java default (null, 0 or false). Getters are only present for time, name, title and
 * imaBitmap.
 */
package com.notification.edgenoty.data;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * One active notification as NotificationListener reads it.
 */
public class NotiModel {
    private PendingIntent pendingIntent;
    private long time;
    private String tagNoty;
    private String pakage;
    private String idGroupNoti;
    private int idNoty;
    private String keyNoty;
    private String name;
    private RemoteViews remoteView;
    private String title;
    private byte[] imaBitmap;
    private boolean groupNoty;

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTagNoty(String tagNoty) {
        this.tagNoty = tagNoty;
    }

    public void setPakage(String pakage) {
        this.pakage = pakage;
    }

    public void setIdGroupNoti(String idGroupNoti) {
        this.idGroupNoti = idGroupNoti;
    }

    public void setIdNoty(int idNoty) {
        this.idNoty = idNoty;
    }

    public void setKeyNoty(String keyNoty) {
        this.keyNoty = keyNoty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteView(RemoteViews remoteView) {
        this.remoteView = remoteView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getImaBitmap() {
        return imaBitmap;
    }

    /**
     * Stores the caller's array reference as it is, so later changes made to that array through
     * the caller's reference show through getImaBitmap.
     */
    public void setImaBitmap(byte[] imaBitmap) {
        this.imaBitmap = imaBitmap;
    }

    public void setGroupNoty(boolean groupNoty) {
        this.groupNoty = groupNoty;
    }
}
