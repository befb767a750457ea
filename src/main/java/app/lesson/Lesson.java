/*
 * Base for playable lessons: subclasses supply the code, number and display data. This class keeps
 * the answer state, the Points object and a bookmark flag stored in AppPrefs under a key made from
 * the lesson code and number. createPoints must run before any method that calls getPoints(),
 * because those use points directly. reset advances the points stage and returns the state to
 * none, which is what makes isPlayable and isPending true.
 */
package app.lesson;

import android.content.Context;

import app.prefs.AppPrefs;

import java.io.Serializable;

public abstract class Lesson implements Serializable {

    public static int STATE_CORRECT = 1;
    public static int STATE_WRONG = 0;
    public static int STATE_NONE = -1;
    public int state = STATE_NONE;
    public Points points;
    public boolean bookmarked;

    public abstract String getLabel();

    public abstract String getLessonCode();

    public abstract String getNumber();

    public abstract String getLevelName();

    public abstract String getImagePath();

    public abstract String getAudioName();

    public abstract String getHint();

    public boolean isFirstLesson() {
        return getNumber().trim().equals("1");
    }

    public boolean isEarlyLesson() {
        return (getNumber().trim().equals("1") || getNumber().trim().equals("2") || getNumber().trim().equals("3"));
    }

    public void setState(int state) {
        this.state = state;
    }

    public Points createPoints(String point1, String point2, String point3) {
        // Uses the subclass number, so that must be set first; the same key also names the stored
        // score.
        points = new Points(getLessonCode() + "_" + getNumber(), point1, point2, point3);
        return points;
    }

    public boolean isScored() {
        return points != null && points.hasEarned();
    }

    public boolean isPending() {
        // Stage 0 means the lesson has not been started since the last reload, so it only becomes
        // pending after reset.
        return getPoints().getStage() > 0 && getState() == STATE_NONE;
    }

    public void loadBookmark(Context context) {
        bookmarked = AppPrefs.getBoolean(context, "bookmark_" + getLessonCode() + "_" + getNumber(), false);
        // Loading the bookmark also clears the answer state.
        state = STATE_NONE;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void saveBookmark(Context context, boolean bookmark) {
        bookmarked = bookmark;
        AppPrefs.putBoolean(context, "bookmark_" + getLessonCode() + "_" + getNumber(), bookmarked);
    }

    public Points getPoints() {
        return points;
    }

    /**
     * Returns the attempt stage, not the earned score.
     */
    public int getPointCount() {
        return getPoints().getStage();
    }

    public int getState() {
        return state;
    }

    public String getPointsText() {
        return (points != null ? points.toString() : "0");
    }

    public boolean isPlayable() {
        return getPoints().getStage() > 0 && getState() == STATE_NONE;
    }

    public void reset() {
        getPoints().advanceStage();
        setState(STATE_NONE);
    }
}
