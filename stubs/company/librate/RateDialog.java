/*
 * Stand-in for the rate-prompt library, which no registry serves here: a plain prompt that asks
 * the user to rate the app and remembers in preferences once they chose to.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class RateDialog {
    private static final String PREFS = "rate_dialog";
    private static final String KEY_RATED = "rated";
    private final Context context;
    private final String message;
    private final boolean cancelable;

    public RateDialog(Context context, String message, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return prefs().getBoolean(KEY_RATED, false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage(message == null || message.isEmpty() ? "Do you like this app? Please rate it." : message)
                .setCancelable(cancelable)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(KEY_RATED, true).apply();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
