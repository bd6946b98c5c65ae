/*
 * A TextView that, whichever of its three constructors runs, replaces its typeface with the
 * Poppins Bold font file bundled in the app's assets.
 */
package com.notification.edgenoty.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class DiscoverView extends TextView {
    public DiscoverView(Context context) {
        super(context);
        setTypeface(context);
    }

    public DiscoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public DiscoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context);
    }

    /**
     * Reads the font file from assets each time a view is built; the one-argument setTypeface call
     * below is TextView's own method, not this overload.
     */
    private void setTypeface(Context context){
        Typeface font= Typeface.createFromAsset(context.getAssets(), "fonts/POPPINS-BOLD.TTF");
        setTypeface(font);
    }
}
