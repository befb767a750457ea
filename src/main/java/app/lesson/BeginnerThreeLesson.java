/*
 * Lessons of the third beginner level, loaded from the ld3 table in the same way as the other
 * levels. loadAll queries the table, builds each lesson with fromCursor, and stores the row count
 * under count_ld3. Unlike the first level, the ClozeSentence is built from the sentence column
 * alone, and the hint depends on isScored rather than on earned points. A lesson is playable only
 * when its cloze is complete and the inherited check passes.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;

public class BeginnerThreeLesson extends Lesson {
    public String number;
    public String author;
    public String imageName;
    public String audioName;
    public ClozeSentence scoring;

    public static BeginnerThreeLesson fromCursor(Context context, Cursor cursor) {
        BeginnerThreeLesson lesson = new BeginnerThreeLesson();
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
        String sentence = cursor.getString(cursor.getColumnIndex("Sentence"));
        lesson.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudioName(cursor.getString(cursor.getColumnIndex("Audio")));
        lesson.createPoints(cursor.getString(cursor.getColumnIndex("point1")),
                cursor.getString(cursor.getColumnIndex("point2")),
                cursor.getString(cursor.getColumnIndex("point3"))).reloadEarned(context);
        lesson.createScoring(sentence, false);
        lesson.loadBookmark(context);
        return lesson;
    }

    public static ArrayList<Lesson> loadAll(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT Number, Author, Sentence, Image, Audio, point1, point2, point3 FROM ld3 ", null);
        if (c.moveToFirst()) {
            do {
                lessons.add(BeginnerThreeLesson.fromCursor(context, c));
            } while (c.moveToNext());
        }
        c.close();

        AppPrefs.putInt(context, "count_ld3", lessons.size());

        return lessons;
    }

    public ClozeSentence createScoring(String sentence, boolean withMemorizeMode) {
        this.scoring = new ClozeSentence(sentence, withMemorizeMode);
        return scoring;
    }

    public ClozeSentence getScoring() { return scoring; }

    @Override
    public boolean isPlayable() {
        // The cloze check runs first, so getScoring must already be set, which fromCursor does.
        return getScoring().isComplete() && super.isPlayable();
    }

    public void setNumber(String number) { this.number = number; }

    public void setAuthor(String author) { this.author = author; }

    public void setImageName(String imageName) { this.imageName = imageName; }

    public boolean checkAnswer(Context context) {
        // Points are committed before the state is set, the reverse of the first level's order.
        if (getScoring().isAnswerCorrect()) {
            getPoints().commitPoints(context);
            setState(Lesson.STATE_CORRECT);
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
        return "Beginner III";
    }

    @Override
    public String getLessonCode() {
        return "ld3";
    }

    @Override
    public String getHint() {
        // The hint stays empty until the lesson counts as scored.
        if (scoring == null || !isScored()) {
            return "";
        } else {
            return scoring.toString();
        }
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld3/" + imageName;
    }

    @Override
    public String getLabel() {
        // Uses the raw number and author, so any spaces around the number appear in the label,
        // while getNumber returns it trimmed; for example, " 7 " gives "# 7 : Author".
        return "#" + number + ": " + author;
    }

    @Override
    public String getNumber() { return number.trim(); }
}
