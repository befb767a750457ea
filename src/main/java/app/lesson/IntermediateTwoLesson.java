/*
 * Models one lesson of the ld5 table, in which the learner types the whole sentence. loadAll reads
 * every ld5 row through fromCursor, which fills the fields, the points and the bookmark.
 * setSentence splits the sentence into the words list. checkAnswer tokenizes the typed answer the
 * same way and compares it piece by piece, ignoring case. A match commits the points and sets
 * STATE_CORRECT; any mismatch sets STATE_WRONG.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;

/**
 * The learner types the whole sentence, which is checked word by word against it.
 */
public class IntermediateTwoLesson extends Lesson {

    public String number;
    public String title;
    public String sentence;
    public String imageName;
    public String audioName;
    public String answer = "";
    public ArrayList<String> words = new ArrayList<>();

    public static IntermediateTwoLesson fromCursor(Context context, Cursor cursor) {
        IntermediateTwoLesson lesson = new IntermediateTwoLesson();
        // Columns are looked up by name, so every query that feeds fromCursor must select Number,
        // Title, Sentence, Image, Audio and point1 to point3.
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        // setSentence also rebuilds the words list that checkAnswer compares against.
        lesson.setSentence(cursor.getString(cursor.getColumnIndex("Sentence")));
        lesson.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudioName(cursor.getString(cursor.getColumnIndex("Audio")));
        // reloadEarned loads the saved best score and starts the stage at 0.
        lesson.createPoints(cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3"))).reloadEarned(context);
        lesson.loadBookmark(context);

        return lesson;
    }

    public static ArrayList<Lesson> loadAll(Context context, SQLiteDatabase databaseReader) {
        ArrayList<Lesson> output = new ArrayList<>();
        // There is no ORDER BY, so the list follows whatever row order SQLite returns.
        String query = "SELECT Number, Title, Sentence, Image, Audio, point1, point2, point3 FROM ld5 ";
        Cursor cursor = databaseReader.rawQuery(query, null);
        // An empty table gives an empty list and a stored count of 0.
        if (cursor.moveToFirst()) {
            do {
                IntermediateTwoLesson lesson = fromCursor(context, cursor);
                output.add(lesson);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Records how many rows were loaded, under "count_ld5".
        AppPrefs.putInt(context, "count_ld5", output.size());
        return output;
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld5/" + imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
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
        return "Intermediate II";
    }

    @Override
    public String getNumber() {
        // Trimmed here, but getLabel uses the untrimmed number.
        return number.trim();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getLabel() {
        // For example, number " 3" and title "Cat" give "# 3: Cat".
        return "#" + number + ": " + title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
        // Punctuation is dropped from words, so the learner's punctuation is never checked. A null
        // sentence throws here.
        String[] split = sentence.split(" ");
        // Cleared first, so calling setSentence again replaces the words instead of appending to
        // them.
        words.clear();
        for (int i = 0; i < split.length; i++) {
            ArrayList<String> pieces = ClozeSentence.tokenizeWords(split[i]);
            words.addAll(pieces);
        }
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String getHint() {
        return "";
    }

    public boolean checkAnswer(Context context) {
        String input = getAnswer();
        if (input == null) {
            return false;
        }
        String[] split = input.trim().split(" ");
        ArrayList<String> answerWords = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            // The answer is tokenized exactly as the sentence was, so both lists hold comparable
            // pieces.
            ArrayList<String> pieces = ClozeSentence.tokenizeWords(split[i]);
            answerWords.addAll(pieces);
        }
        try {
            // Extra typed words run past words, which throws and counts as wrong.
            for (int i = 0; i < Math.max(words.size(), answerWords.size()); i++) {
                String word = words.get(i);
                String answer = answerWords.get(i);
                // Both sides are trimmed and lower-cased, so "Cat" matches "cat".
                if (!word.trim().toLowerCase().equals(answer.trim().toLowerCase())) {
                    setState(Lesson.STATE_WRONG);
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            setState(Lesson.STATE_WRONG);
            return false;
        }
        // Points are committed before the state is set, and commitPoints returns the stage to 0.
        getPoints().commitPoints(context);
        setState(Lesson.STATE_CORRECT);
        return true;
    }

    @Override
    public String getLessonCode() {
        // The same code names the table, the image folder and the "count_ld5" key.
        return "ld5";
    }

    @Override
    public boolean isPlayable() {
        // The lesson is also unplayable until something non-blank has been typed.
        return super.isPlayable() && answer != null && !answer.trim().equals("");
    }
}
