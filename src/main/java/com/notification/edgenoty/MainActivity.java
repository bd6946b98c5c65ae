/*
 * Main settings screen that asks for overlay and notification-listener access and turns taps on
 * switch images into stored settings and service commands. onCreate binds the views and checks
 * permissions. It then restores each switch from stored preferences, or from whether CornerService
 * is running, and starts NotificationListener. One click listener flips boolean flags kept beside
 * their images. The four notification styles exclude each other: choosing one stores the type and
 * starts ExampleService with it as the action. The border dialog stores a color and a radius and
 * pushes them to CornerService while the border switch is on.
 */
package com.notification.edgenoty;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.notification.edgenoty.service.CornerService;
import com.notification.edgenoty.service.ExampleService;
import com.notification.edgenoty.service.NotificationListener;
import com.notification.edgenoty.sharepre.SharePreColor;
import com.notification.edgenoty.sharepre.SharePreEffect;
import com.notification.edgenoty.sharepre.SharePreRadius;
import com.notification.edgenoty.sharepre.SharePreTypeMessage;

import company.librate.RateDialog;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is also the listener for the border-size SeekBar built in showDialogConer, so the
 * seek callbacks below run here.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * These images show their state only through their drawable, switch_on or switch_off. imConer
     * opens the border dialog.
     */
    private ImageView swSystemAlert, swNotification, swConer, imConer, swBigIcon, swBookmark, swSamsung, swApple , swEdgeLight;
    /**
     * Each flag mirrors its switch image and is flipped before the image changes. Turning one
     * style on clears the other three style flags.
     */
    private boolean isSwCorner, isBigIcon, isBookmark, isSamsung, isApple, isLight;
    private BottomSheetDialog dialogConer;
    /**
     * tvSize and imColor are reassigned each time the border dialog opens, so onProgressChanged
     * and onOk write into the dialog that was opened last.
     */
    private TextView tvSize;
    private ImageView imColor;
    private RateDialog rateDialog;
    private Dialog dialogNotification;
    private ProgressDialog progressDialog;

    /**
     * One listener serves all nine clickable views. initListen registers it, and it dispatches on
     * the view id.
     */
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.swSystemAlert:
                    // Below API 23 the overlay permission is granted at install, so a tap on this
                    // switch does nothing there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // Request code 2 makes onActivityResult poll for the overlay permission.
                        startActivityForResult(intent, 2);
                    }
                    break;
                case R.id.swNotification:
                    // Without access, the explanatory dialog is shown first. With access already
                    // on, the tap opens the listener settings directly.
                    if (!NotificationListener.isNotificationAccessEnabled) {
                        requestNotificationPermission();
                    } else {
                        // Request code 100 falls into the non-2 branch of onActivityResult, which
                        // redraws the notification switch from the flag.
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 100);
                    }
                    break;
                case R.id.swConer:
                    // onCreate restores isSwCorner from whether CornerService runs, so a tap on a
                    // shown border sends ACTION_STOP.
                    isSwCorner = !isSwCorner;
                    // Both branches send a command to the same CornerService; the intent action
                    // alone tells it to show or remove the border.
                    if (isSwCorner) {
                        intent = new Intent(MainActivity.this, CornerService.class);
                        intent.setAction(Contains.ACTION_START);
                        startService(intent);
                        swConer.setImageResource(R.drawable.switch_on);
                    } else {
                        intent = new Intent(MainActivity.this, CornerService.class);
                        intent.setAction(Contains.ACTION_STOP);
                        startService(intent);
                        swConer.setImageResource(R.drawable.switch_off);
                    }
                    break;
                // R.id.imSettingConer is the id bound to imConer.
                case R.id.imSettingConer:
                    showDialogConer();
                    break;
                case R.id.swBigIcon:
                    isBigIcon = !isBigIcon;
                    if (isBigIcon) {
                        // hien thong bao o dang big icon
                        SharePreTypeMessage.getInstance(MainActivity.this).addType(Contains.BIGICON);
                        swBigIcon.setImageResource(R.drawable.switch_on);
                        swBookmark.setImageResource(R.drawable.switch_off);
                        swApple.setImageResource(R.drawable.switch_off);
                        swSamsung.setImageResource(R.drawable.switch_off);
                        isBookmark = false; isApple = false; isSamsung = false;
                        // Class.toString returns "class " plus the full name, so the replace gives
                        // e.g. "com.notification.edgenoty.service.ExampleService". checkService
                        // then matches that name, ignoring case, against the running services.
                        if (checkService(ExampleService.class.toString().replace("class ", ""))) {
                            stopService(new Intent(MainActivity.this, ExampleService.class));
                        }
                        // ExampleService receives the chosen style as the intent action, here
                        // Contains.BIGICON, which is "bigicon".
                        intent = new Intent(MainActivity.this, ExampleService.class);
                        intent.setAction(Contains.BIGICON);
                        startService(intent);

                    } else {
                        SharePreTypeMessage.getInstance(MainActivity.this).removeType();
                        swBigIcon.setImageResource(R.drawable.switch_off);
                        if (!isBookmark && !isBigIcon && !isSamsung && !isBigIcon){
                            Toast.makeText(MainActivity.this, "You havs been turned off notificaion", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.swBookmark:
                    // These are the same steps as the big-icon case, with BOOKMARK stored, sent
                    // and made exclusive.
                    isBookmark = !isBookmark;
                    if (isBookmark) {
                        SharePreTypeMessage.getInstance(MainActivity.this).addType(Contains.BOOKMARK);
                        swBookmark.setImageResource(R.drawable.switch_on);
                        swBigIcon.setImageResource(R.drawable.switch_off);
                        swApple.setImageResource(R.drawable.switch_off);
                        swSamsung.setImageResource(R.drawable.switch_off);
                        isBigIcon = false; isApple = false; isSamsung = false;
                        if (checkService(ExampleService.class.toString().replace("class ", ""))) {
                            stopService(new Intent(MainActivity.this, ExampleService.class));
                        }
                        intent = new Intent(MainActivity.this, ExampleService.class);
                        intent.setAction(Contains.BOOKMARK);
                        startService(intent);

                    } else {
                        SharePreTypeMessage.getInstance(MainActivity.this).removeType();
                        swBookmark.setImageResource(R.drawable.switch_off);
                        if (!isBookmark && !isBigIcon && !isSamsung && !isBigIcon){
                            Toast.makeText(MainActivity.this, "You havs been turned off notificaion", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.swSamsung:
                    // These are the same steps as the big-icon case, with SAMSUNG stored, sent and
                    // made exclusive.
                    isSamsung = !isSamsung;
                    if (isSamsung) {
                        SharePreTypeMessage.getInstance(MainActivity.this).addType(Contains.SAMSUNG);
                        swSamsung.setImageResource(R.drawable.switch_on);
                        swBigIcon.setImageResource(R.drawable.switch_off);
                        swApple.setImageResource(R.drawable.switch_off);
                        swBookmark.setImageResource(R.drawable.switch_off);
                        isBookmark = false; isApple = false; isBigIcon = false;
                        if (checkService(ExampleService.class.toString().replace("class ", ""))) {
                            stopService(new Intent(MainActivity.this, ExampleService.class));
                        }
                        intent = new Intent(MainActivity.this, ExampleService.class);
                        intent.setAction(Contains.SAMSUNG);
                        startService(intent);

                    } else {
                        SharePreTypeMessage.getInstance(MainActivity.this).removeType();
                        swSamsung.setImageResource(R.drawable.switch_off);
                        if (!isBookmark && !isBigIcon && !isSamsung && !isBigIcon){
                            Toast.makeText(MainActivity.this, "You havs been turned off notificaion", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.swApple:
                    isApple = !isApple;
                    if (isApple) {
                        // Unlike the other three styles, this branch starts ExampleService without
                        // first stopping a running instance.
                        SharePreTypeMessage.getInstance(MainActivity.this).addType(Contains.APPLE);
                        swApple.setImageResource(R.drawable.switch_on);
                        swBigIcon.setImageResource(R.drawable.switch_off);
                        swSamsung.setImageResource(R.drawable.switch_off);
                        swBookmark.setImageResource(R.drawable.switch_off);
                        isBookmark = false; isSamsung = false; isBigIcon = false;
                        intent = new Intent(MainActivity.this, ExampleService.class);
                        intent.setAction(Contains.APPLE);
                        startService(intent);

                    } else {
                        SharePreTypeMessage.getInstance(MainActivity.this).removeType();
                        swApple.setImageResource(R.drawable.switch_off);
                        if (!isBookmark && !isBigIcon && !isSamsung && !isBigIcon){
                            Toast.makeText(MainActivity.this, "You havs been turned off notificaion", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.swEdgeLight:
                    // Edge light is independent of the four styles. It is only stored here, and no
                    // service is started.
                    isLight = !isLight;
                    if(isLight){
                        swEdgeLight.setImageResource(R.drawable.switch_on);
                        // The edge-light setting is stored through the application context.
                        // onCreate restores isLight from it.
                        SharePreEffect.getInstance(App.getContext()).addEffect(true);

                    }else{
                        swEdgeLight.setImageResource(R.drawable.switch_off);
                        SharePreEffect.getInstance(App.getContext()).addEffect(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The rate dialog is created first so that onBackPressed can always query it.
        rateDialog = new RateDialog(this, "", true);
        // checkOverlay may show a dialog at once. It touches no bound views, so it can run before
        // initView.
        checkOverlay();
        // initView must run before checkPermission and initListen, because both use the switch
        // fields.
        initView();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        checkPermission();
        initListen();


        // Only a stored type equal to one of the four style constants turns a style switch on. Any
        // other value leaves all four flags false.
        String type = SharePreTypeMessage.getInstance(App.getContext()).getType();
        switch (type) {
            case Contains.BIGICON:
                isBigIcon = true;
                swBigIcon.setImageResource(R.drawable.switch_on);
                break;
            case Contains.SAMSUNG:
                isSamsung = true;
                swSamsung.setImageResource(R.drawable.switch_on);
                break;
            case Contains.BOOKMARK:
                isBookmark = true;
                swBookmark.setImageResource(R.drawable.switch_on);
                break;
            case Contains.APPLE:
                isApple = true;
                swApple.setImageResource(R.drawable.switch_on);
                break;
        }
        // CornerService runs only while its border shows.
        isSwCorner = isMyServiceRunning(CornerService.class.toString().replace("class ", ""));
        if (isSwCorner) {
            swConer.setImageResource(R.drawable.switch_on);
        }
        // isLight and its image are restored from the stored edge-light effect.
        isLight = SharePreEffect.getInstance(App.getContext()).getEffect();
        if (isLight) {
            swEdgeLight.setImageResource(R.drawable.switch_on);
        }
        // NotificationListener is also started as an ordinary service. This class reads only its
        // static isNotificationAccessEnabled flag.
        startService(new Intent(this, NotificationListener.class));
    }

    /**
     * Sets the two permission images from the current state. The overlay switch follows
     * Settings.canDrawOverlays on API 23 and up and always shows on below that. The notification
     * switch follows NotificationListener's static flag.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                swSystemAlert.setImageResource(R.drawable.switch_on);
            } else {
                swSystemAlert.setImageResource(R.drawable.switch_off);
            }
        } else {
            swSystemAlert.setImageResource(R.drawable.switch_on);
        }

        if (!NotificationListener.isNotificationAccessEnabled) {
            swNotification.setImageResource(R.drawable.switch_off);
        } else {
            swNotification.setImageResource(R.drawable.switch_on);
        }
    }

    private void initView() {
        swSystemAlert = findViewById(R.id.swSystemAlert);
        swNotification = findViewById(R.id.swNotification);
        swConer = findViewById(R.id.swConer);
        imConer = findViewById(R.id.imSettingConer);
        swBigIcon = findViewById(R.id.swBigIcon);
        swBookmark = findViewById(R.id.swBookmark);
        swSamsung = findViewById(R.id.swSamsung);
        swApple = findViewById(R.id.swApple);
        swEdgeLight = findViewById(R.id.swEdgeLight);
    }

    private void initListen() {
        swConer.setOnClickListener(lsClick);
        swNotification.setOnClickListener(lsClick);
        swSystemAlert.setOnClickListener(lsClick);
        imConer.setOnClickListener(lsClick);
        swBigIcon.setOnClickListener(lsClick);
        swApple.setOnClickListener(lsClick);
        swSamsung.setOnClickListener(lsClick);
        swBookmark.setOnClickListener(lsClick);
        swEdgeLight.setOnClickListener(lsClick);
    }

    /**
     * On API 23 and up without overlay permission, this shows a non-cancelable dialog whose Yes
     * opens the overlay settings with request code 2. Notification access is then asked only after
     * onActivityResult handles that code. In every other case it goes straight to the
     * notification-access check.
     */
    private void checkOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this).setTitle("Notification").setCancelable(false).
                        setMessage("Application need manager overlay permission, you can turn on this permission ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 2);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // No only shows a toast; the permission stays off and the activity keeps
                        // running.
                        Toast.makeText(MainActivity.this, "Permission Obligatory", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            } else {
                if (!NotificationListener.isNotificationAccessEnabled) {
                    requestNotificationPermission();
                }
            }
        } else {
            if (!NotificationListener.isNotificationAccessEnabled) {
                requestNotificationPermission();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog: tvOk opens the notification listener settings with request
     * code 100, and tvFinish closes the activity. Each call builds a new Dialog and stores it in
     * dialogNotification.
     */
    private void requestNotificationPermission() {
        dialogNotification = new Dialog(this);
        dialogNotification.setCancelable(false);
        dialogNotification.setContentView(R.layout.dialog_permission);
        TextView tvOk = dialogNotification.findViewById(R.id.tvOk);
        TextView tvFinish = dialogNotification.findViewById(R.id.tvFinish);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 100);
                dialogNotification.dismiss();
            }
        });
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogNotification.show();
    }

    @Override
    public void onBackPressed() {
        // Back shows the rating dialog until RateDialog reports isRate; only then does the
        // activity close normally.
        if (!rateDialog.isRate()) {
            rateDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares a fully qualified class name, ignoring case, against every running service.
     * isMyServiceRunning below does the same with an exact compare. From Android 8 on,
     * getRunningServices lists only the caller's own services, which covers the services looked up
     * here.
     */
    public boolean checkService(String serviceName) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services with no cap.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String runningServiceName = service.service.getClassName().toUpperCase();
            if (runningServiceName.equals(serviceName.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean isMyServiceRunning(String serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a new bottom sheet on each call and loads the stored border color and radius into it.
     * The size bar reports to this activity: dragging updates tvSize, and releasing stores the
     * radius.
     */
    private void showDialogConer() {
        dialogConer = new BottomSheetDialog(this);
        dialogConer.setContentView(R.layout.dialog_coner);
        imColor = dialogConer.findViewById(R.id.imColor);
        imColor.setBackgroundColor(SharePreColor.getInstance(this).getColor());
        SeekBar sbSize = dialogConer.findViewById(R.id.sbSize);
        int sizeShare = SharePreRadius.getInstance(this).getRadius();
        // The progress is set before the listener is attached, so the stored value is not fed back
        // through onProgressChanged. The label is therefore set by hand just below.
        sbSize.setProgress(sizeShare);
        tvSize = dialogConer.findViewById(R.id.tvNumSize);
        tvSize.setText(sizeShare + "");
        sbSize.setOnSeekBarChangeListener(this);
        imColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = SharePreColor.getInstance(MainActivity.this).getColor();
                // The picker starts from the stored color. That matches imColor's background until
                // onOk changes both.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(MainActivity.this, color, onAmbilWarnaListener);
                dialog.show();
            }
        });

        dialogConer.show();
    }

    /**
     * Cancel keeps the old color. onOk shows and stores the new color. Only while the border
     * switch is on does it then push the change to CornerService.
     */
    private AmbilWarnaDialog.OnAmbilWarnaListener onAmbilWarnaListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
        @Override
        public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {

        }

        @Override
        public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
            imColor.setBackgroundColor(color);
            SharePreColor.getInstance(MainActivity.this).addColor(color);
            if (isSwCorner) {
                // The flag may say on while the service is no longer running. In that case
                // ACTION_START brings the border back with the new color instead of sending an
                // update.
                if (isMyServiceRunning(CornerService.class.toString().replace("class ", ""))) {
                    Intent intent = new Intent(MainActivity.this, CornerService.class);
                    intent.setAction(Contains.ACTION_CHANGE_CORNER);
                    startService(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, CornerService.class);
                    intent.setAction(Contains.ACTION_START);
                    startService(intent);
                }
            }
        }
    };

    /**
     * Request code 2 comes only from the overlay settings, which are opened only on API 23 and up.
     * Every other code, such as 100 from the listener settings, just redraws the notification
     * switch from NotificationListener's flag.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (!Settings.canDrawOverlays(this)) {
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                // Polls the permission every 1000 ms for up to 15000 ms. A grant seen on a tick,
                // say the third, cancels the timer and closes the spinner, so onFinish never runs.
                // Otherwise onFinish asks for overlay permission again, or moves on to
                // notification access if the grant arrived at the very end.
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            cancel();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            checkOverlay();
                        } else {
                            requestNotificationPermission();
                        }
                    }
                }.start();
            } else {
                // With the overlay permission already granted on return, this either goes on to
                // ask for notification access or just shows that switch on.
                if (!NotificationListener.isNotificationAccessEnabled) {
                    requestNotificationPermission();
                } else {
                    swNotification.setImageResource(R.drawable.switch_on);
                }
            }
        } else {
            if (!NotificationListener.isNotificationAccessEnabled) {
                swNotification.setImageResource(R.drawable.switch_off);
            } else {
                swNotification.setImageResource(R.drawable.switch_on);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // While dragging, only the label changes; the radius is stored when the touch ends.
        tvSize.setText(i + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The radius is stored on release, then applied to CornerService by the same rule as a new
        // color in onOk.
        SharePreRadius.getInstance(this).addRadius(seekBar.getProgress());
        if (isSwCorner) {
            if (isMyServiceRunning(CornerService.class.toString().replace("class ", ""))) {
                Intent intent = new Intent(MainActivity.this, CornerService.class);
                intent.setAction(Contains.ACTION_CHANGE_CORNER);
                startService(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, CornerService.class);
                intent.setAction(Contains.ACTION_START);
                startService(intent);
            }
        }
    }
}
