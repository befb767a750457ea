/*
 * Uses the same countdown scheme as the purchase reminder, but stores it through AppPrefs under
 * its own key and starts at 60. A missing value stores 60 without showing a dialog, a value above
 * 1 is lowered by one, 1 shows the rate dialog and resets the count to 80, and 0 never shows it
 * again. Example: the first call stores 60 and the 61st call shows the dialog. After that, each
 * dialog comes 80 calls after the previous one, unless the user picks rate or no.
 */
package app.download;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPrefs;

import com.ralvivex.listening.R;

/*
    Show rate app dialog to the user.
 */
public class RateReminder {
    public static void remindRate(final Application application, final Context context) {

        int readCount = AppPrefs.getInt(context, "rate_countdown", -1);
        if (readCount < 0) {
            // Init the countdown before the dialog is shown.
            AppPrefs.putInt(context, "rate_countdown", 60);
        } else if (readCount == 1) {
            AnalyticsLogger.logActionEvent(application, "Show Rate Dialog", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.rate_app_01);

            builder.setPositiveButton(R.string.rate_app_02, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPrefs.putInt(context, "rate_countdown", 0);

                    AnalyticsLogger.logActionEvent(application, "Rate App", "Yes");

                    try {
                        // Opens the store listing through the market scheme; if no app handles
                        // that scheme, the catch opens the same listing as a web page instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvivex.listening")));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvivex.listening")));
                    }
                }
            });

            builder.setNeutralButton(R.string.rate_app_04, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logActionEvent(application, "Rate App", "Later");

                    AppPrefs.putInt(context, "rate_countdown", 80);
                }
            });

            builder.setNegativeButton(R.string.rate_app_03, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logActionEvent(application, "Rate App", "No");

                    AppPrefs.putInt(context, "rate_countdown", 0);
                }
            });

            builder.show();

            // Next counting cycle.
            AppPrefs.putInt(context, "rate_countdown", 80);
        } else if (readCount > 0) {
            --readCount;
            AppPrefs.putInt(context, "rate_countdown", readCount);
        } else  { // readCount = 0
            // Do nothing.
        }
    }
}
