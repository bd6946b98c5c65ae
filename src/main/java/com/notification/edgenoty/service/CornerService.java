/*
 * Keeps a full-screen border overlay drawn around the screen edges while the service runs.
 * onCreate builds one CornerView and finds its border ImageView. onStartCommand then adds that
 * view to the window manager, removes it and stops the service, or repaints it, depending on the
 * intent's action. Color and radius are read from the two preference singletons on each paint and
 * turned by changeCorner into a layered drawable set as the ImageView's background. The overlay
 * window is sized from the display height plus the navigation bar and offset by a value built from
 * both bar heights; onDestroy removes it again.
 */
package com.notification.edgenoty.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.notification.edgenoty.Contains;
import com.notification.edgenoty.R;
import com.notification.edgenoty.sharepre.SharePreColor;
import com.notification.edgenoty.sharepre.SharePreRadius;
import com.notification.edgenoty.widget.CornerView;

public class CornerService extends Service {

    /**
     * Obtained once in onCreate; every add and remove of cornerView goes through this instance.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParam;
    private CornerView cornerView;
    /**
     * Border image inside cornerView; changeCorner paints it by replacing its background.
     */
    private ImageView imBoder;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        cornerView = new CornerView(this);
        imBoder = cornerView.findViewById(R.id.imBoder);
        // The int overload of ImageView takes an alpha from 0 to 255, so this value is out of 255,
        // not a 0 to 1 fraction.
        imBoder.setAlpha(50);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // An action matching none of the cases does nothing, and the service still stays sticky.
        switch (intent.getAction()){
            case Contains.ACTION_START :
                createCorner();
                break;
            case Contains.ACTION_STOP :
                removeCorner();
                // A running service means a shown border, which is how MainActivity reads it.
                stopSelf();
                break;
            // Repaints in place from the stored color and radius without adding or removing the
            // window, so it works whether the border is shown or not.
            case Contains.ACTION_CHANGE_CORNER :
                int selectedColor = SharePreColor.getInstance(this).getColor();
                int px = SharePreRadius.getInstance(this).getRadius();
                changeCorner(imBoder, selectedColor, px);

                break;
        }

        return START_STICKY;
    }

    /**
     * cornerView is built once in onCreate and kept. It is removed only while it is added to the
     * window manager, which gives it a parent.
     */
    private void removeCorner() {
        if (mWindowManager != null && cornerView != null && cornerView.getParent() != null){
            mWindowManager.removeView(cornerView);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void createCorner() {
        int selectedColor = SharePreColor.getInstance(this).getColor();
        int px = SharePreRadius.getInstance(this).getRadius();
        changeCorner(imBoder, selectedColor, px);
        // A start while the border shows only repaints it.
        if (cornerView.getParent() != null) {
            return;
        }

        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParam.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParam.gravity = Gravity.LEFT;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;

        // Worked example: with a 126 px navigation bar and a 72 px status bar, extra is -1,
        // realheight is heightPixels + 126 and paddingTop is (126 - 71) / 2 = 27. With no
        // navigation bar and the same status bar, extra is 1 and paddingTop is (0 - 73) / 2 = -36,
        // since integer division rounds toward zero.
        int nabar = getNavigationBarHeight();
        int extra = nabar == 0 ? 1 : -1;
        int statusbar = getStatusBarHeight();

        // The window is made taller than the display metrics height by the navigation bar height,
        // so the border can reach over that strip too.
        int realheight = getResources().getDisplayMetrics().heightPixels + nabar;
        int paddingTop = (nabar - (statusbar + extra))/2;

        // Arguments are width, height, x, y, type, flags and format, so paddingTop is the y
        // offset. NOT_FOCUSABLE and NOT_TOUCHABLE send every touch and key to the windows below,
        // LAYOUT_NO_LIMITS lets the window extend past the screen, and KEEP_SCREEN_ON holds the
        // screen on while the border is shown.
        mParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, realheight, 0,
                paddingTop,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR,
                PixelFormat.TRANSPARENT);

        // The type given to the constructor is replaced here: from API 26 an app overlay must use
        // TYPE_APPLICATION_OVERLAY, and earlier versions get TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Adding gives cornerView a parent, which the guard above and removeCorner both test.
        mWindowManager.addView(cornerView, mParam);
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; getIdentifier returns 0 when it
     * is absent, which leaves the result at 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Counts the navigation bar only when the platform marks it as shown and its height dimension
     * exists; otherwise it returns 0, which makes createCorner use extra = 1.
     */
    private int getNavigationBarHeight() {
        boolean hasNav = getResources().getBoolean(getResources().getIdentifier("config_showNavigationBar", "bool", "android"));
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNav) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Example with px = 10: the color layer is inset -10 on every side, all four corners get a
     * radius of 20 because each pair in the array is one corner's x and y radius, and the stroke
     * is 10 px wide in the chosen color.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void changeCorner(View v, int selectedColor, int px) {
        LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.boder_corner);
        ld.setLayerInset(0 , -px , -px , -px ,-px); // -px: đẩy lớp màu ra ngoài mép
        GradientDrawable shape = (GradientDrawable) ld.findDrawableByLayerId(R.id.itemCorner); // lấy về cái shape mà vô bên drawables

        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{px * 2, px * 2, px * 2, px * 2, px * 2, px * 2, px * 2, px * 2}); // set cong cạnh của hình vuông màu
        shape.setStroke(px, selectedColor); // set độ dày viền ngoài
        v.setBackground(ld); // v là View truyền vào có tác dụng thay thành ảnh màu viền
    }

    @Override
    public void onDestroy() {
        // Removing here keeps the overlay from outliving the service once it is stopped.
        removeCorner();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

}
