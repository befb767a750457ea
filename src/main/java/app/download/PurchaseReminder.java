/*
 * Counts calls in a stored preference and shows a purchase dialog every so many calls until the
 * user buys or declines. A missing value, read as -1, is set to 80 without showing anything. Each
 * later call lowers it by one. At 1 the dialog appears and the count restarts at 80, and 0 turns
 * the reminder off. Example: the first call stores 80, the next 79 calls bring it down to 1, and
 * the 81st call shows the dialog.
 */
package app.download;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.ralvivex.listening.R;

/*
    Show "Purchase App" dialog to ask user to purchase.
 */
public class PurchaseReminder {
    public static void remindPurchase(final Application application, final Context context, final Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int readCount = sharedPreferences.getInt("purchase_countdown", -1);
        if (readCount < 0) {
            // Init the countdown before the dialog is shown.
            sharedPreferences.edit().putInt("purchase_countdown", 80).apply();
        } else if (readCount == 1) {
            AnalyticsLogger.logActionEvent(application, "Show Purchase Dialog", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.purchase_app_01);

            builder.setPositiveButton(R.string.purchase_app_02, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Zero stops all further reminders, and the positive choice then opens the
                    // supplied intent.
                    sharedPreferences.edit().putInt("purchase_countdown", 0).apply();

                    AnalyticsLogger.logActionEvent(application, "Purchase App", "Yes");

                    context.startActivity(intent);
                }
            });

            builder.setNeutralButton(R.string.purchase_app_04, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logActionEvent(application, "Purchase App", "Later");

                    // Keeps the next reminder a full 80 calls away.
                    sharedPreferences.edit().putInt("purchase_countdown", 80).apply();
                }
            });

            builder.setNegativeButton(R.string.purchase_app_03, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logActionEvent(application, "Purchase App", "No");

                    // Zero turns the reminder off, just as buying does.
                    sharedPreferences.edit().putInt("purchase_countdown", 0).apply();
                }
            });

            builder.show();

            // Next counting cycle.
            sharedPreferences.edit().putInt("purchase_countdown", 80).apply();
        } else if (readCount > 0) {
            --readCount;
            sharedPreferences.edit().putInt("purchase_countdown", readCount).apply();
        } else  { // readCount = 0
            // Do nothing.
        }
    }
}
