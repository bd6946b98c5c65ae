/*
 * Static helpers that each play a one-shot TranslateAnimation on a view: a 500-pixel horizontal
 * slide over 400 ms, or a shorter vertical slide over 300 ms. Only the drawing moves, not the
 * layout, and fill-after is not set, so the view snaps back to its place when the animation ends.
 */
package com.notification.edgenoty;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AppUtils {
    public static void animationLeftToRight(View view) {
        TranslateAnimation taHorizontalMenu = new TranslateAnimation(0, 500, 0, 0);
        taHorizontalMenu.setDuration(400);
        taHorizontalMenu.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(taHorizontalMenu);
    }

    public static void animationRightToLeft(View view) {
        TranslateAnimation taHorizontalMenu = new TranslateAnimation(500, 0, 0, 0);
        taHorizontalMenu.setDuration(400);
        taHorizontalMenu.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(taHorizontalMenu);
    }

    public static void animationUpToDown(View view) {
        // The vertical slides are not mirror images: this one runs from 50 px above to 20 px
        // below, and the one below runs from 30 px below to 50 px above.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -50, 20);
        anim.setDuration(300);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(anim);
    }

    public static void animationDownToUp(View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 30, -50);
        anim.setDuration(300);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(anim);
    }
}
