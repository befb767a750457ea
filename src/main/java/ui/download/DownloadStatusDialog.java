/*
 * Shows a non-cancelable dialog with a progress indicator for a download. It is tracked in one
 * static field, so callers can update or close it without holding a reference. Showing a new
 * dialog dismisses the one before it. The static update and dismiss calls do nothing when no
 * dialog is current.
 */
package ui.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import app.download.AnalyticsLogger;
import com.ralvivex.listening.EngListeningApp;
import com.ralvivex.listening.R;
import com.ralvivex.listening.widget.ProgressIndicator;

public class DownloadStatusDialog extends Dialog {

    /**
     * At most one dialog is tracked. showDownloadStatus replaces it, and dismissDownloadStatus
     * clears it.
     */
    public static DownloadStatusDialog current;

    public ProgressIndicator progressIndicator;

    public static DownloadStatusDialog showDownloadStatus(Context context) {
        if (current != null) {
            current.dismiss();
        }

        current = new DownloadStatusDialog(context);

        EngListeningApp app = EngListeningApp.instance;
        if (app != null) {
            // The screen view is logged only when the application instance has been set.
            AnalyticsLogger.logScreenView(app, "Recommended App Selected");
        }
        current.show();
        return current;
    }

    public static void dismissDownloadStatus() {
        if (current == null) {
            return;
        }
        // current is cleared, so the dismissed dialog and its activity are not held.
        current.dismiss();
        current = null;
    }

    /**
     * Before any show, or after a dismiss, progress updates are ignored.
     */
    public static void updateProgress(float progress) {
        if (current == null) {
            return;
        }
        current.setProgress(progress);
    }

    public DownloadStatusDialog(Context context) {
        super(context);
    }

    /**
     * Any exception from the indicator is ignored, including a null indicator before onCreate has
     * run, so progress updates never throw.
     */
    public void setProgress(float progress) {
        try {
            progressIndicator.setProgress(progress);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_status);
        // The back key and touches outside do not close the dialog, so it closes only through
        // dismiss calls such as dismissDownloadStatus.
        setCancelable(false);

        progressIndicator = (ProgressIndicator) findViewById(R.id.pi_download_status);
    }
}
