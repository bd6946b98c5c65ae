/*
 * Shows a short preview of one of four popup styles as an overlay at the top of the screen, chosen
 * by the intent action. Each style has its own view, made on first use and then reused, and its
 * own CountDownTimer that removes that view 3 seconds after it is added. A style whose view is
 * still attached is not shown again, so repeat requests within those 3 seconds are ignored, while
 * different styles can be on screen together. All four share mParam, which each show rebuilds, and
 * the check flag, set on each add and cleared when any timer finishes.
 */
package com.notification.edgenoty.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.notification.edgenoty.AppUtils;
import com.notification.edgenoty.Contains;
import com.notification.edgenoty.R;
import com.notification.edgenoty.widget.AppleNotiView;
import com.notification.edgenoty.widget.BigIconNotiView;
import com.notification.edgenoty.widget.BookmarkNotiView;
import com.notification.edgenoty.widget.SamsungNotiView;

public class ExampleService extends Service {
    /**
     * Fetched again on every start command, before any popup is added, so the timers' onFinish
     * callbacks can use it.
     */
    private WindowManager mWindowManager;
    /**
     * Shared by all four styles and rebuilt from scratch on each show.
     */
    private WindowManager.LayoutParams mParam;
    private BigIconNotiView bigIconNotiView = null;
    private AppleNotiView appleNotiView;
    private SamsungNotiView samsungNotiView;
    private BookmarkNotiView bookmarkNotiView;
    /**
     * One timer per style; each field holds the latest timer started for that style.
     */
    private CountDownTimer bigIconTimer;
    private CountDownTimer bookmarkTimer;
    private CountDownTimer appleTimer;
    private CountDownTimer samsungTimer;
    /**
     * True from an add until the next timer finishes; with two styles showing, the first finish
     * clears it while the other popup is still up.
     */
    private boolean check;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A null intent shows nothing, but the service stays sticky.
        if (intent == null) {
            return Service.START_STICKY;
        } else {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Contains.SAMSUNG:
                        createNotiSamsung();
                        break;
                    case Contains.APPLE:
                        createNotiApple();
                        break;
                    case Contains.BIGICON:
                        createNotiBigIcon();
                        break;
                    case Contains.BOOKMARK:
                        createNotiBookMark();
                        break;
                    // Unknown actions show nothing.
                    default:
                        break;
                }
            }
            return START_STICKY;
        }

    }

    private void createNotiApple() {
        if (appleNotiView == null) {
            appleNotiView = new AppleNotiView(this);
        }
        // A preview of this style still on screen is left to its own timer.
        if (appleNotiView.getParent() != null) {
            return;
        }

        // Looked up before the add so the timer callback can animate the same layout on the way
        // out.
        LinearLayout mainLayout = appleNotiView.findViewById(R.id.main);
        // Wrap-content window at the top, not focusable so key input stays with the app
        // underneath, and laid out in screen coordinates.
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        check = true;
        mWindowManager.addView(appleNotiView, mParam);
        AppUtils.animationUpToDown(mainLayout);

        // Runs 3000 ms with a tick every 1000 ms; ticks do nothing, and onFinish removes the view,
        // which clears its parent and lets the next request show it again.
        appleTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(mainLayout);
                mWindowManager.removeView(appleNotiView);
                check = false;
            }
        };
        appleTimer.start();
    }

    private void createNotiSamsung() {
        if (samsungNotiView == null) {
            samsungNotiView = new SamsungNotiView(this);
        }
        // Same guard as the other styles: an attached view means this preview is still up.
        if (samsungNotiView.getParent() != null) {
            return;
        }

        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        check = true;
        // This style has no entrance or exit animation, only the add and the timed removal.
        mWindowManager.addView(samsungNotiView, mParam);

        samsungTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mWindowManager.removeView(samsungNotiView);
                check = false;
            }
        };
        samsungTimer.start();
    }

    private void createNotiBigIcon() {
        if (bigIconNotiView == null) {
            bigIconNotiView = new BigIconNotiView(this);
        }
        if (bigIconNotiView.getParent() != null) {
            return;
        }
        RelativeLayout main = bigIconNotiView.findViewById(R.id.main);
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        check = true;
        mWindowManager.addView(bigIconNotiView, mParam);

        AppUtils.animationUpToDown(main);

        // Unlike the other timers, each tick checks the view field and cancels the countdown when
        // it is null, so onFinish would then not run.
        bigIconTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (bigIconNotiView == null) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(main);
                mWindowManager.removeView(bigIconNotiView);
                check = false;
            }
        };
        bigIconTimer.start();

    }

    private void createNotiBookMark() {
        if (bookmarkNotiView == null) {
            bookmarkNotiView = new BookmarkNotiView(this);
        }
        if (bookmarkNotiView.getParent() != null) {
            return;
        }
        // Title and content are looked up only so they can be animated together with the layout.
        TextView tvTitle = bookmarkNotiView.findViewById(R.id.tvTitle);
        TextView tvContent = bookmarkNotiView.findViewById(R.id.tvContent);
        LinearLayout main = bookmarkNotiView.findViewById(R.id.main);
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Logged at error level under the notidebug tag each time a bookmark preview is added.
        Log.e("notidebug", "createNotiBookMark: 1 ");
        check = true;
        mWindowManager.addView(bookmarkNotiView, mParam);
        // Enters right to left on the layout, content and title, but leaves down to up like the
        // Apple and big-icon styles.
        AppUtils.animationRightToLeft(main);
        AppUtils.animationRightToLeft(tvContent);
        AppUtils.animationRightToLeft(tvTitle);

        bookmarkTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(main);
                mWindowManager.removeView(bookmarkNotiView);
                check = false;
            }

        };

        bookmarkTimer.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
