/*
 * A RelativeLayout holding layout_noti_bookmark; passing this as root makes the inflated views its
 * direct children.
 */
package com.notification.edgenoty.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.notification.edgenoty.R;

public class BookmarkNotiView extends RelativeLayout {
    public BookmarkNotiView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_noti_bookmark,this);
    }
}
