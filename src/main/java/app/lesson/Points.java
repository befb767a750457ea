/*
 * Holds three point values for successive attempt stages and the best score saved in AppPrefs
 * under "point_" plus the key. stage counts tries, and advanceStage adds one per attempt.
 * commitPoints picks the value for the current stage, saves it only if it beats the stored score,
 * then sets the stage back to 0, as reloadEarned also does.
 */
package app.lesson;

import android.content.Context;

import app.prefs.AppPrefs;

public class Points {
    public String key;
    public int point1;
    public int point2;
    public int point3;
    public int stage = 0;
    public int earned = 0;

    public Points(String key) {
        this.key = key;
    }

    public Points(String key, String point1, String point2, String point3) {
        this(key);
        setPoints(point1, point2, point3);
    }

    public int getStage() {
        return stage;
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    public int loadEarned(Context context) {
        earned = AppPrefs.getInt(context, "point_" + this.key, 0);
        return earned;
    }

    public final void saveEarned(Context context, int earned) {
        this.earned = earned;
        AppPrefs.putInt(context, "point_" + this.key, this.earned);
    }

    /**
     * An unparseable or null value leaves that field at its previous value, which is 0 for a new
     * object.
     */
    public void setPoints(String point1, String point2, String point3) {
        try {
            this.point1 = Integer.valueOf(point1);
        } catch (NumberFormatException ex) {
        }
        try {
            this.point2 = Integer.valueOf(point2);
        } catch (NumberFormatException ex) {
        }
        try {
            this.point3 = Integer.valueOf(point3);
        } catch (NumberFormatException ex) {
        }
    }

    public void advanceStage() {
        setStage(getStage() + 1);
    }

    public void reloadEarned(Context context) {
        // Unlike loadEarned, this also resets the stage.
        earned = AppPrefs.getInt(context, "point_" + this.key, 0);
        stage = 0;
    }

    public boolean hasEarned() {
        return earned > 0;
    }

    public void commitPoints(Context context) {
        int newPoints = 0;
        // Stage 0 earns nothing, and stages above 3 earn point3. With values 10, 5 and 2, a commit
        // at stage 2 gives 5, which is saved only if the stored score is below 5.
        if (stage == 1) {
            newPoints = point1;
        } else if (stage == 2) {
            newPoints = point2;
        } else if (stage >= 3) {
            newPoints = point3;
        }
        //only save new point if it's higher than current saved point
        if (newPoints > loadEarned(context)) {
            saveEarned(context, newPoints);
        }
        setStage(0);
    }

    @Override
    public String toString() {
        return String.valueOf(earned);
    }
}
