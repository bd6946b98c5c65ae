/*
 * Inflates layout_effectlight into this RelativeLayout, then has Glide load the comp drawable into
 * its imGIf image view.
 */
package com.notification.edgenoty.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.notification.edgenoty.R;

public class EffectLightView extends RelativeLayout {
    public EffectLightView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_effectlight, this);
        ImageView imGIf = findViewById(R.id.imGIf);
        // Glide.with(this) binds the request to the lifecycle of whatever activity or fragment
        // hosts this view.
        Glide.with(this).load(R.drawable.comp).into(imGIf);
    }
}
