/*
 * Listens for posted notifications and briefly shows the newest one as a popup window drawn over
 * other apps, in one of four styles chosen from a stored preference, optionally with a full-screen
 * light overlay behind or above it. Each post (while no popup is showing) or certain broadcast
 * commands starts a background task that copies every active notification into a list of models
 * and then, on the main thread, removes any popup still on screen and shows the newest model. The
 * popups share one layout-params field, the flag `check` and one three-second timer per style. A
 * timer's finish removes its popup and the light overlay and clears `check`. A private receiver
 * accepts string commands that cancel one or all notifications, after which the list is rebuilt.
 */
package com.notification.edgenoty.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.notification.edgenoty.App;
import com.notification.edgenoty.AppUtils;
import com.notification.edgenoty.Contains;
import com.notification.edgenoty.R;
import com.notification.edgenoty.data.NotiModel;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;
import com.notification.edgenoty.widget.AppleNotiView;
import com.notification.edgenoty.widget.BigIconNotiView;
import com.notification.edgenoty.widget.BookmarkNotiView;
import com.notification.edgenoty.widget.EffectLightView;
import com.notification.edgenoty.widget.SamsungNotiView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Runs as the system-bound notification listener; the window overlays it adds need the
 * draw-over-other-apps permission to be granted at run time.
 */
@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {

    private WindowManager mWindowManager;
    private SamsungNotiView samsungNotiView;
    private BookmarkNotiView bookmarkNotiView;
    private AppleNotiView appleNotiView;
    private BigIconNotiView bigIconNotiView = null;
    private NotyReceiver notiReceiver;
    /**
     * Static so other classes can read whether the listener is bound or connected; set true in
     * onBind and onListenerConnected, false in onUnbind and onListenerDisconnected.
     */
    public static boolean isNotificationAccessEnabled;
    private Context mContext;
    private IBinder mBinder;
    private int keyNotiPre = -1;
    /**
     * Reassigned by every popup builder, so it only ever describes the most recently added popup.
     */
    private WindowManager.LayoutParams mParam;
    private WindowManager.LayoutParams paramsLight;
    /**
     * Recreated by each createLightEffect call; the removal checks elsewhere only reach the
     * instance stored here last.
     */
    private EffectLightView effectLightView;

    @Override
    public IBinder onBind(Intent intent) {
        // Marking access as enabled on bind lets the rest of the app see the state before
        // onListenerConnected arrives.
        isNotificationAccessEnabled = true;
        return super.onBind(intent);
    }

    /**
     * Builds a new light-effect view and adds it as a full-screen, non-touchable, non-focusable
     * overlay so input still reaches the app underneath.
     */
    private void createLightEffect() {
        paramsLight = new WindowManager.LayoutParams();
        effectLightView = new EffectLightView(this);
        paramsLight.width = WindowManager.LayoutParams.MATCH_PARENT;
        paramsLight.height = WindowManager.LayoutParams.MATCH_PARENT;
        paramsLight.gravity = Gravity.LEFT;
        paramsLight.format = PixelFormat.TRANSLUCENT;
        paramsLight.type = WindowManager.LayoutParams.TYPE_PHONE;

        // Full-screen overlay stretched over the navigation bar, shifted vertically by half the bar difference
        int bottomNav = getNavigationBarHeight();
        // The plus or minus one depends on whether a navigation bar exists. Example with a 48 px
        // bar and a 24 px status bar: bottomSb = 24 - 1 = 23. With no bar: bottomSb = 24 + 1 = 25.
        int bottomSb = getStatusBarHeight() + (bottomNav == 0 ? 1 : -1);
        // Continuing the example: with the bar y = 48 - 23 = 25, so the window is placed at y / 2
        // = 12 after integer division; without a bar y = 0 - 25 = -25 and y / 2 = -12, because
        // Java truncates toward zero.
        int y = bottomNav - bottomSb;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // Height is the display height plus the bar height, so on a 2000 px display with a 48 px
        // bar the window is 2048 px tall and covers the bar area too.
        paramsLight = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, heightPixels + bottomNav, 0, y / 2, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        // Android 8.0 and later refuse the old phone and system-error window types for apps, so
        // the overlay type is chosen here and overrides the type passed to the constructor above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsLight.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            paramsLight.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Throws if the draw-over-apps permission is missing; nothing here catches that.
        mWindowManager.addView(effectLightView, paramsLight);
    }

    /**
     * Looks up the platform dimension by name; getIdentifier returns 0 when no such resource
     * exists, and the height then stays 0.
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
     * Returns the platform navigation bar height only when the platform config says a bar is shown
     * and the dimension resource exists; otherwise 0, which createLightEffect treats as no bar.
     */
    private int getNavigationBarHeight() {
        boolean hasNav = getResources().getBoolean(getResources().getIdentifier("config_showNavigationBar", "bool", "android"));
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNav) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Shows the title and text of the model in a top-aligned popup that slides down, then slides
     * it up and removes it after three seconds.
     */
    private void createNotiApple(NotiModel model) {
        if (appleNotiView == null) {
            appleNotiView = new AppleNotiView(this);
        }

        // The view is created once and reused, so each call overwrites the same child views with
        // the new model's content.
        final ImageView imIconNoti = appleNotiView.findViewById(R.id.imIconNoti);
        final TextView tvTitle = appleNotiView.findViewById(R.id.tvTitle);
        final TextView tvContent = appleNotiView.findViewById(R.id.tvContent);
        final LinearLayout main = appleNotiView.findViewById(R.id.main);
        // Decodes the JPEG bytes stored by the background task; the model must carry those bytes
        // for the icon to be set.
        imIconNoti.setImageBitmap(BitmapFactory.decodeByteArray(model.getImaBitmap(), 0, model.getImaBitmap().length));
        tvTitle.setText(model.getTitle());
        tvContent.setText(model.getName());
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key events and the back button keep going to the app underneath;
        // layout-in-screen lets the popup position against the full screen.
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Set before adding the window so that onNotificationPosted stops starting new tasks while
        // this popup is up.
        check = true;
        mWindowManager.addView(appleNotiView, mParam);
        AppUtils.animationUpToDown(main);
        // Only onFinish matters: it fires once after 3000 ms, while the 1000 ms ticks do nothing.
        appleTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(main);
                // The removal runs right after the exit animation is started, so the window may go
                // away before that animation is seen.
                mWindowManager.removeView(appleNotiView);
                // A window token exists only while the view is attached, and removing an
                // unattached view throws, so the light overlay is removed only if it is still
                // showing.
                if (effectLightView != null && effectLightView.getWindowToken() != null) {
                    mWindowManager.removeView(effectLightView);
                }
                // The only place `check` is cleared for this style; a cancelled timer never
                // reaches it.
                check = false;
            }
        };
        appleTimer.start();
    }

    /**
     * Bookmark style: same content and window setup as the Apple popup, but the container and both
     * texts slide in from the right.
     */
    private void createNotiBookMark(NotiModel model) {

        if (bookmarkNotiView == null) {
            bookmarkNotiView = new BookmarkNotiView(this);
        }

        final ImageView imIconNoti = bookmarkNotiView.findViewById(R.id.imIconNoti);
        final TextView tvTitle = bookmarkNotiView.findViewById(R.id.tvTitle);
        final TextView tvContent = bookmarkNotiView.findViewById(R.id.tvContent);
        final LinearLayout main = bookmarkNotiView.findViewById(R.id.main);
        imIconNoti.setImageBitmap(BitmapFactory.decodeByteArray(model.getImaBitmap(), 0, model.getImaBitmap().length));
        tvTitle.setText(model.getTitle());
        tvContent.setText(model.getName());

        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        Log.e("noti_debug", "createNotiBookMark: 1 ");
        check = true;
        mWindowManager.addView(bookmarkNotiView, mParam);
        // The container and each text view get their own animation so the texts move in along with
        // the frame.
        AppUtils.animationRightToLeft(main);
        AppUtils.animationRightToLeft(tvContent);
        AppUtils.animationRightToLeft(tvTitle);
        // The timer is started in the same expression and the started instance is stored, so
        // onPostExecute can cancel it.
        bookmarkTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(main);
                mWindowManager.removeView(bookmarkNotiView);
                if (effectLightView != null && effectLightView.getWindowToken() != null) {
                    mWindowManager.removeView(effectLightView);
                }
                check = false;
            }
        }.start();
    }

    /**
     * Samsung style shows only the notification text and icon, with no title and no entry or exit
     * animation.
     */
    private void createNotiSamsung(NotiModel model) {
        if (samsungNotiView == null) {
            samsungNotiView = new SamsungNotiView(this);
        }


        final ImageView imIconNoti = samsungNotiView.findViewById(R.id.imIconNoti);
        final TextView tvContent = samsungNotiView.findViewById(R.id.tvContent);
        imIconNoti.setImageBitmap(BitmapFactory.decodeByteArray(model.getImaBitmap(), 0, model.getImaBitmap().length));
        tvContent.setText(model.getName());
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        check = true;
        mWindowManager.addView(samsungNotiView, mParam);

        samsungTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Removed without an animation, unlike the other three styles.
                mWindowManager.removeView(samsungNotiView);
                if (effectLightView != null && effectLightView.getWindowToken() != null) {
                    mWindowManager.removeView(effectLightView);
                }
                check = false;
            }
        };
        samsungTimer.start();

    }

    /**
     * Big-icon style: title, text and icon in a layout that slides down on entry and up on exit.
     */
    private void createNotiBigIcon(NotiModel model) {
        if (bigIconNotiView == null) {
            bigIconNotiView = new BigIconNotiView(this);
        }

        ImageView imIconNoti = bigIconNotiView.findViewById(R.id.imIconNoti);
        TextView tvContent = bigIconNotiView.findViewById(R.id.tvContent);
        final RelativeLayout main = bigIconNotiView.findViewById(R.id.main);
        imIconNoti.setImageBitmap(BitmapFactory.decodeByteArray(model.getImaBitmap(), 0, model.getImaBitmap().length));
        tvContent.setText(model.getName());
        TextView tvTitle = bigIconNotiView.findViewById(R.id.tvTitle);
        tvTitle.setText(model.getTitle());
        mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParam.gravity = Gravity.TOP;
        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        check = true;
        mWindowManager.addView(bigIconNotiView, mParam);
        AppUtils.animationUpToDown(main);

        // Stored in a field so a newer task can cancel it before its onFinish tries to remove a
        // view already taken off screen.
        bigIconTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Each tick checks that the popup view still exists and cancels the countdown
                // otherwise, so onFinish is skipped.
                if (bigIconNotiView == null) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                AppUtils.animationDownToUp(main);
                mWindowManager.removeView(bigIconNotiView);
                if (effectLightView != null && effectLightView.getWindowToken() != null) {
                    mWindowManager.removeView(effectLightView);
                }
                check = false;
            }
        };
        bigIconTimer.start();

    }

    /**
     * Clears the shared access flag when the system unbinds the listener.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isNotificationAccessEnabled = false;
        return super.onUnbind(intent);
    }

    /**
     * Gets the window manager used by every overlay method and registers the command receiver;
     * both must exist before any notification or broadcast is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mContext = getApplicationContext();
        notiReceiver = new NotyReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver only sees intents carrying this one action string.
        filter.addAction(Contains.NOTIFICATION_LISTENER_SERVICE);
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the receiver is exported: only senders holding the app's signature
            // permission reach it.
            registerReceiver(notiReceiver, filter, getPackageName() + ".permission.NOTIFY_COMMAND", null);
        }

    }

    /**
     * Reads all active notifications off the main thread and hands the resulting models to
     * onPostExecute, which runs on the main thread and owns all window changes.
     */
    private class NotiAsysTask extends AsyncTask<Void, Void, ArrayList<NotiModel>> {
        @Override
        protected ArrayList<NotiModel> doInBackground(Void... voids) {
            // Each task fills its own list, so a later task cannot clear it while it is shown.
            ArrayList<NotiModel> models = new ArrayList<>();
            try {
                // Returns every notification still active, including the one just posted.
                StatusBarNotification[] statusBarNotifications = getActiveNotifications();
                for (StatusBarNotification sbn : statusBarNotifications) {
                    NotiModel notiModel = new NotiModel();
                    // Copies the tap intent, post time, tag, package and group key so other
                    // screens can act on the entry later.
                    notiModel.setPendingIntent(sbn.getNotification().contentIntent);
                    notiModel.setTime(sbn.getPostTime());
                    notiModel.setTagNoty(sbn.getTag());
                    notiModel.setPakage(sbn.getPackageName());
                    notiModel.setIdGroupNoti(sbn.getGroupKey());
                    // Before Lollipop a notification is identified by its numeric id, later by its
                    // string key; the receiver below uses the same split when cancelling.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        notiModel.setIdNoty(sbn.getId());
                    } else {
                        notiModel.setKeyNoty(sbn.getKey());
                    }

                    // Extraction failures here only leave the text fields empty; the rest of the
                    // model is still built.
                    try {
                        if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
                            // Uses the standard text extra when present; otherwise the custom
                            // RemoteViews content is kept so the entry can still be shown, and the
                            // name stays unset.
                            if (sbn.getNotification().extras.get("android.text") != null) {
                                notiModel.setName(sbn.getNotification().extras.get("android.text").toString());
                            } else {
                                RemoteViews contentView = sbn.getNotification().contentView;
                                if (contentView != null) {
                                    notiModel.setRemoteView(contentView);
                                }
                            }
                            if (sbn.getNotification().extras.get("android.title") != null) {
                                notiModel.setTitle(sbn.getNotification().extras.get("android.title").toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A context for the posting package is needed because the small-icon value is
                    // a resource id inside that package, not this app.
                    Context context = null;
                    try {
                        context = getApplicationContext().createPackageContext(sbn.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Drawable iconDraw = context.getResources().getDrawable(sbn.getNotification().icon);
                    // The large icon is preferred when present; only otherwise is the small-icon
                    // drawable converted.
                    if (sbn.getNotification().largeIcon != null) {
                        Bitmap icon = sbn.getNotification().largeIcon;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // JPEG at quality 5 (scale 0 to 100) keeps the byte array small at the
                        // cost of detail and drops any transparency.
                        icon.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                        byte[] imB = stream.toByteArray();
                        notiModel.setImaBitmap(imB);
                    } else {
                        // Fall back to the small icon, rendered into a bitmap if needed
                        try {
                            Bitmap bm = null;
                            // A bitmap drawable already holds pixels; any other drawable (for
                            // example a vector) is drawn into a new bitmap at its intrinsic size.
                            if (iconDraw instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDraw;
                                bm = bitmapDrawable.getBitmap();
                            } else {
                                // A drawable with no intrinsic size reports -1, which makes
                                // createBitmap throw; the catch below then leaves the model
                                // without image bytes.
                                bm = Bitmap.createBitmap(iconDraw.getIntrinsicWidth(), iconDraw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bm);
                                iconDraw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                iconDraw.draw(canvas);
                            }
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                            byte[] imB = stream.toByteArray();
                            notiModel.setImaBitmap(imB);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Goes by the text of the group key: a key containing "null" marks the entry
                    // as ungrouped, any other key as grouped.
                    if (!sbn.getGroupKey().contains("null")) {
                        notiModel.setGroupNoty(true);
                    } else {
                        notiModel.setGroupNoty(false);
                    }
                    // Models are kept in the order getActiveNotifications returned them;
                    // onPostExecute picks by time, not position.
                    models.add(notiModel);
                }
            } catch (Exception e) {

            }


            // Any exception in the outer loop ends it silently, so the list holds only the
            // notifications handled before the failure; an empty list shows nothing.
            return models;
        }

        @Override
        protected void onPostExecute(ArrayList<NotiModel> models) {
            super.onPostExecute(models);
            // Each style's popup is taken off screen and its timer cancelled first, so only one
            // popup is visible and no old onFinish later removes a view that is no longer
            // attached.
            if (bigIconNotiView != null && bigIconNotiView.getWindowToken() != null) {
                mWindowManager.removeView(bigIconNotiView);
                if (bigIconTimer != null) {
                    bigIconTimer.cancel();
                }

            }

            // The light overlay is removed here too; a new one is added below only if the effect
            // preference is on.
            if (effectLightView != null && effectLightView.getWindowToken() != null) {
                mWindowManager.removeView(effectLightView);
            }

            if (bookmarkNotiView != null && bookmarkNotiView.getWindowToken() != null) {
                mWindowManager.removeView(bookmarkNotiView);
                if (bookmarkTimer != null) {
                    bookmarkTimer.cancel();
                }
            }

            if (appleNotiView != null && appleNotiView.getWindowToken() != null) {
                mWindowManager.removeView(appleNotiView);
                if (appleTimer != null) {
                    appleTimer.cancel();
                }
            }
            if (samsungNotiView != null && samsungNotiView.getWindowToken() != null) {
                mWindowManager.removeView(samsungNotiView);
                if (samsungTimer != null) {
                    samsungTimer.cancel();
                }
            }
            // With no active notifications the old popups are still cleared but nothing new
            // appears.
            if (models.isEmpty()) {
                return;
            }
            // The newest is the one just posted, or after a command the newest one left.
            NotiModel newest = models.get(0);
            // Strictly greater replaces, so on equal times the earlier list entry wins. Example:
            // times 100, 300, 300 give the entry at index 1.
            for (NotiModel model : models) {
                if (model.getTime() > newest.getTime()) {
                    newest = model;
                }
            }
            // The style preference is read on each run, so a change applies to the next
            // notification; a value matching none of the four cases shows nothing.
            String type = SharePreTypeMessage.getInstance(App.getContext()).getType();
            switch (type) {
                case Contains.BIGICON:
                    // For three styles the light overlay is added before the popup; the Apple case
                    // below adds it after its popup.
                    if (SharePreEffect.getInstance(App.getContext()).getEffect()) {
                        createLightEffect();
                    }
                    createNotiBigIcon(newest);
                    break;
                case Contains.APPLE:
                    createNotiApple(newest);
                    if (SharePreEffect.getInstance(App.getContext()).getEffect()) {
                        createLightEffect();
                    }
                    break;
                case Contains.SAMSUNG:
                    if (SharePreEffect.getInstance(App.getContext()).getEffect()) {
                        createLightEffect();
                    }
                    createNotiSamsung(newest);
                    break;
                case Contains.BOOKMARK:
                    if (SharePreEffect.getInstance(App.getContext()).getEffect()) {
                        createLightEffect();
                    }
                    createNotiBookMark(newest);
                    break;
            }

        }
    }

    /**
     * Returns the view's top edge in screen coordinates, taken from the y slot of
     * getLocationOnScreen.
     */
    public int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * One timer per style so onPostExecute can cancel exactly the popup it removes.
     */
    private CountDownTimer bigIconTimer;
    private CountDownTimer samsungTimer;
    private CountDownTimer bookmarkTimer;
    private CountDownTimer appleTimer;
    /**
     * True from the moment a popup is added until that popup's timer finishes; while true, new
     * posts do not start a refresh.
     */
    private boolean check;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; the receiver is bound to this service
        // instance.
        unregisterReceiver(notiReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Posts that arrive while a popup is up are not shown on their own; the next refresh still
        // shows the newest entry, since it reads every active notification.
        if (!check) {
            new NotiAsysTask().execute();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            Log.e("noti_debug", "onNotificationRemoved");
            Intent i = new Intent(Contains.NOTIFICATION_LISTENER_SERVICE);
            i.putExtra(Contains.COMMAND_NOTIFULL, Contains.LIST_NOTY);
            sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the command extra as a case-insensitive string; an intent without it is ignored.
     */
    class NotyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra(Contains.COMMAND_NOTIFULL) == null) {
                return;
            }
            // Clears one notification: by key on Lollipop and later, or by parsing the id string
            // on older versions, then refreshes the popup.
            if (intent.getStringExtra(Contains.COMMAND_NOTIFULL).equalsIgnoreCase(Contains.CLEAR_NOTY)) {
                String pakager = intent.getStringExtra(Contains.PACKAGE_NOTYFULL);
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // A missing or non-numeric id makes parseInt throw, which the catch below
                        // turns into an early return.
                        int id = Integer.parseInt(intent.getStringExtra(Contains.ID_NOTY_REMOVE));
                        cancelNotification(pakager, null, id);
                    } else {
                        cancelNotification(intent.getStringExtra(Contains.ID_NOTY_REMOVE));
                    }
                } catch (Exception e) {
                    // Returning here also skips the refresh, so a failed cancel leaves the screen
                    // unchanged.
                    return;
                }
                new NotiAsysTask().execute();
            } else if (intent.getStringExtra(Contains.COMMAND_NOTIFULL).equalsIgnoreCase(Contains.LIST_NOTY)) {
                // The list command is only logged; no task is started for it.
                Log.d("noti_debug", "onReceive: noti_debug");
            } else if (intent.getStringExtra(Contains.COMMAND_NOTIFULL).equalsIgnoreCase(Contains.CLEAR_All_NOTY)) {
                // Cancels every clearable notification and refreshes; the refresh clears the
                // current popup and shows whatever is still active.
                cancelAllNotifications();
                new NotiAsysTask().execute();
            } else if (intent.getStringExtra(Contains.COMMAND_NOTIFULL).equalsIgnoreCase(Contains.CLEAR_All_NOTY_GROUP)) {
                String pakager = intent.getStringExtra(Contains.PACKAGE_NOTYFULL);
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        int id = Integer.parseInt(intent.getStringExtra(Contains.REMOVE_LIST_NOTY));
                        cancelNotification(pakager, null, id);
                    } else {
                        cancelNotification(intent.getStringExtra(Contains.REMOVE_LIST_NOTY));
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    private void registerScreenStateOffReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void onListenerConnected() {
        // Keeps the static flag in step with the system's connection callbacks, which can arrive
        // separately from bind and unbind.
        isNotificationAccessEnabled = true;
    }

    @Override
    public void onListenerDisconnected() {
        isNotificationAccessEnabled = false;
    }
}
