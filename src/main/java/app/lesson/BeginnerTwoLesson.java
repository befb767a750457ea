/*
 * Multiple-choice lessons of the second beginner level, loaded from the ld2 table. loadAll queries
 * the table, fromCursor builds each lesson with its options, answer, points and bookmark, and the
 * row count is stored under count_ld2. The user's choice is set from outside into userAnswer.
 * isPlayable needs it to be non-blank, and checkAnswer compares it with the stored answer. A wrong
 * answer clears userAnswer, so the lesson stops being playable until a new choice is made.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class BeginnerTwoLesson extends Lesson {
    public String number;
    public String title;
    public String picture;
    public ArrayList<String> options;
    public String answer;
    public String imageName;
    public String audioName;
    public String userAnswer = "";

    /**
     * Looks up an option's text by its one-character key; each stored option starts with the key
     * and one separator character, which substring(2) drops. Example: options "A:Dog|B:Cat" with
     * key "B" give "Cat". A key longer than one character after trimming, or a key with no match,
     * gives an empty string. An empty key matches the first option, since every string starts with
     * the empty string.
     */
    public String findOption(String option)
    {
        if (option.trim().length() > 1) {
            return "";
        } else {
            for (String o : options)
                if (o.startsWith(option)) {
                    return o.substring(2);
                }
            return "";
        }
    }

    /**
     * Each column is found by name, so every column read here must be in the select list of
     * loadAll.
     */
    public static BeginnerTwoLesson fromCursor(Context context, Cursor cursor)
    {
        BeginnerTwoLesson lesson = new BeginnerTwoLesson();
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        lesson.setPicture(cursor.getString(cursor.getColumnIndex("Picture")));
        lesson.setOptions(cursor.getString(cursor.getColumnIndex("Options")));
        lesson.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
        lesson.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudioName(cursor.getString(cursor.getColumnIndex("Audio")));
        lesson.createPoints(cursor.getString(cursor.getColumnIndex("point1")),
            cursor.getString(cursor.getColumnIndex("point2")),
            cursor.getString(cursor.getColumnIndex("point3"))).reloadEarned(context);
        lesson.loadBookmark(context);

        return lesson;
    }

    public static ArrayList<Lesson> loadAll(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT Number, Title, Picture, Options, Answer, Image, Audio, point1, point2, point3 FROM ld2 ", null);
        if (c.moveToFirst()) {
            do {
                lessons.add(BeginnerTwoLesson.fromCursor(context, c));
            } while (c.moveToNext());
        }
        c.close();

        AppPrefs.putInt(context, "count_ld2", lessons.size());

        return lessons;
    }

    @Override
    public boolean isPlayable() {
        // A null or blank answer keeps the lesson from being played.
        return super.isPlayable() && userAnswer != null && !userAnswer.trim().equals("");
    }

    public void setUserAnswer(String userAnswer) { this.userAnswer = userAnswer; }

    public boolean checkAnswer(Context context) {
        // A blank answer is not graded; the state is left unchanged, and the answer is only
        // normalised to an empty string.
        if (userAnswer == null || userAnswer.trim().equals("")) {
            setUserAnswer("");
            return false;
        } else if (userAnswer.trim().toLowerCase().equals(getAnswer().trim().toLowerCase())) {
            getPoints().commitPoints(context);
            setState(Lesson.STATE_CORRECT);
            return true;
        } else {
            setState(Lesson.STATE_WRONG);
            // Clearing the answer makes isPlayable false, which forces a new choice before another
            // check.
            setUserAnswer("");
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
        return "Beginner II";
    }

    @Override
    public String getLessonCode() {
        return "ld2";
    }

    @Override
    public String getHint() {
        // This level never gives a hint.
        return "";
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld2/" + imageName;
    }

    @Override
    public String getLabel() {
        return "#" + number + ": " + title;
    }

    @Override
    public String getNumber() {
        return number.trim();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Uses the same asset folder as getImagePath, but is built from the Picture column rather than
     * the Image column.
     */
    public String getPictureUrl() {
        return "file:///android_asset/lessonimages/ld2/" + picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setOptions(String options) {
        // split takes a regex, so the bar is escaped; an unescaped bar matches the empty string
        // and would split the text into single characters. split also drops trailing empty items.
        String[] items = options.split("\\|");
        this.options = new ArrayList<>(Arrays.asList(items));
    }

    public String getUserAnswer() {
        // The result is never null and is always trimmed.
        return userAnswer == null ? "" : userAnswer.trim();
    }

    public void setImageName(String imageName) { this.imageName = imageName; }
}
