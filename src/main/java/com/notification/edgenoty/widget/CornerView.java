/*
 * A RelativeLayout filled from layout_corner; with only a Context constructor, it is built in
 * code.
 */
package com.notification.edgenoty.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.notification.edgenoty.R;

public class CornerView extends RelativeLayout {
    public CornerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_corner,this);
    }
}
