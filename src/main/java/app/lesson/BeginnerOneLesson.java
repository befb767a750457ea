/*
 * A cloze lesson of the first beginner level, built from rows of the ld1 table. loadAll runs one
 * query, turns each row into a lesson through fromCursor, and records the row count in AppPrefs.
 * fromCursor fills the fields, passes the three point columns to createPoints and calls
 * reloadEarned on the result, builds the ClozeSentence from the sentence, blanks and words
 * columns, then loads the bookmark, so each lesson is ready before the list is returned.
 * Playability and grading go through the ClozeSentence.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;

public class BeginnerOneLesson extends Lesson {
    public String number;
    public String author;
    public String imageName;
    public String audioName;
    public ClozeSentence scoring;

    /**
     * Columns are looked up by name, so the select list in loadAll must include every column read
     * here.
     */
    public static BeginnerOneLesson fromCursor(Context context, Cursor cursor) {
        BeginnerOneLesson lesson = new BeginnerOneLesson();
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
        String sentence = cursor.getString(cursor.getColumnIndex("Sentence"));
        String words = cursor.getString(cursor.getColumnIndex("Words"));
        lesson.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudioName(cursor.getString(cursor.getColumnIndex("Audio")));
        lesson.createPoints(cursor.getString(cursor.getColumnIndex("point1")),
                cursor.getString(cursor.getColumnIndex("point2")),
                cursor.getString(cursor.getColumnIndex("point3")))
                .reloadEarned(context);
        lesson.createScoring(sentence,
                cursor.getString(cursor.getColumnIndex("Blanks")),
                words, false);
        lesson.loadBookmark(context);
        return lesson;
    }

    public static ArrayList<Lesson> loadAll(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        // The cursor is walked from the first row; an empty table skips the loop and stores a
        // count of 0.
        Cursor c = db.rawQuery("SELECT Number, Author, Sentence, Words, Image, Audio, point1, point2, point3, Blanks FROM ld1 ", null);
        if (c.moveToFirst()) {
            do {
                lessons.add(BeginnerOneLesson.fromCursor(context, c));
            } while (c.moveToNext());
        }
        c.close();

        // The count is written on every load, so it follows the current table size.
        AppPrefs.putInt(context, "count_ld1", lessons.size());
        return lessons;
    }

    public ClozeSentence createScoring(String sentence, String blanks, String words, boolean withMemorizeMode) {
        this.scoring = new ClozeSentence(sentence, blanks, words, withMemorizeMode);
        return scoring;
    }

    public ClozeSentence getScoring() {
        return scoring;
    }

    @Override
    public boolean isPlayable() {
        // Both the inherited condition and a complete cloze are required; getScoring is set for
        // every lesson made by fromCursor.
        return super.isPlayable() && getScoring().isComplete();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * The ClozeSentence judges the answer; this method only maps its verdict to a state and
     * commits points on success, so a wrong answer leaves points untouched.
     */
    public boolean checkAnswer(Context context) {
        if (getScoring().isAnswerCorrect()) {
            setState(Lesson.STATE_CORRECT);
            getPoints().commitPoints(context);
            return true;
        } else {
            setState(Lesson.STATE_WRONG);
            return false;
        }
    }

    @Override
    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    @Override
    public String getLevelName() {
        return "Beginner I";
    }

    @Override
    public String getLessonCode() {
        return "ld1";
    }

    @Override
    public String getHint() {
        // The solved sentence is shown only after points have been earned; otherwise the hint is
        // empty.
        if (scoring == null || !getPoints().hasEarned()) {
            return "";
        } else {
            return scoring.toString();
        }
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld1/" + imageName;
    }

    @Override
    public String getLabel() {
        // Uses the trimmed number; for example, a number of " 7 " and an author of "Author" give
        // "#7: Author".
        return "#" + getNumber() + ": " + getAuthor();
    }

    @Override
    public String getNumber() {
        return number.trim();
    }

    public String getAuthor() {
        return author;
    }
}
