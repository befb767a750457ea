/*
 * Sends events to the analytics object held by the application, changing each space in an event
 * name to an underscore.
 */
package app.download;

import android.app.Application;
import android.os.Bundle;

import com.ralvivex.listening.EngListeningApp;

public class AnalyticsLogger {
    /**
     * app must be an EngListeningApp, or the cast throws. For example, the event name "Lesson
     * Opened" is logged as "Lesson_Opened".
     */
    public static void logActionEvent(Application app, String eventName, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("Action", action);
        // Firebase accepts only letters, digits and underscores in an event name.
        ((EngListeningApp) app).getAnalytics().logEvent(eventName.replace(' ', '_'), bundle);
    }

    /**
     * Logs a view_item event with item_category "screen", so screen views share one event name.
     */
    public static void logScreenView(Application app, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "screen");
        bundle.putString("item_name", itemName);
        ((EngListeningApp) app).getAnalytics().logEvent("view_item", bundle);
    }
}
