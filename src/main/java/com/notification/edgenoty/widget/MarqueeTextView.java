/*
 * A text view that reports focus unless stopped, so marquee scrolling keeps running without real
 * focus; stopScroll and start toggle this, and detaching stops it.
 */
package com.notification.edgenoty.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {
    private boolean isStop = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // While not stopped this always reports true; once stopped it returns the view's actual
        // focus state.
        return isStop ? super.isFocused() : true;
    }

    public void stopScroll() {
        isStop = true;
    }

    public void start() {
        isStop = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching sets the stop flag, so a reattached view scrolls again only after start is
        // called.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
