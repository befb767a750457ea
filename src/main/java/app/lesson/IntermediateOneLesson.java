/*
 * Multiple-choice lessons of the first intermediate level, read from the ld4 table. Each row gives
 * a title, a sentence split into lines, a question, bar-separated options, the answer, image and
 * audio names, and three point values. loadAll builds one lesson per row through fromCursor and
 * stores the count under count_ld4. The user's choice is set from outside into userAnswer;
 * isPlayable requires it to be non-blank, and checkAnswer grades it and clears it when it is
 * wrong. Unlike the second beginner level, a blank answer that reaches checkAnswer is graded like
 * any other answer.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class IntermediateOneLesson extends Lesson {
    public String number;
    public String title;
    public ArrayList<String> sentenceWords;
    public String question;
    public ArrayList<String> options;
    public String answer;
    public String imageName;
    public String audioName;
    public String userAnswer = "";

    /**
     * Returns the text of the option whose key is the given single character, dropping the key and
     * its separator with substring(2). For example, options "A:Yes|B:No" with key "A" give "Yes".
     * Longer keys and keys with no match give an empty string, and an empty key matches the first
     * option.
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

    public static IntermediateOneLesson fromCursor(Context context, Cursor cursor)
    {
        IntermediateOneLesson lesson = new IntermediateOneLesson();
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        // The sentence is stored split on bars so that getSentence can rejoin the parts as
        // separate lines.
        lesson.setSentenceWords(cursor.getString(cursor.getColumnIndex("Sentence")));
        lesson.setQuestion(cursor.getString(cursor.getColumnIndex("Question")));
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
        Cursor c = db.rawQuery("SELECT Number, Title, Sentence, Question, Options, Answer, Image, Audio, point1, point2, point3 FROM ld4 ", null);
        if (c.moveToFirst()) {
            do {
                lessons.add(IntermediateOneLesson.fromCursor(context, c));
            } while (c.moveToNext());
        }
        c.close();

        AppPrefs.putInt(context, "count_ld4", lessons.size());

        return lessons;
    }

    @Override
    public boolean isPlayable() {
        return super.isPlayable() && userAnswer != null && !userAnswer.trim().equals("");
    }

    public String getQuestion() { return question; }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean checkAnswer(Context context) {
        // Only null is handled here; an empty answer goes on to the comparison and, against a
        // non-blank stored answer, sets the wrong state.
        if (userAnswer == null) {
            setUserAnswer("");
            return false;
        } else if (userAnswer.trim().toLowerCase().equals(getAnswer().trim().toLowerCase())) {
            getPoints().commitPoints(context);
            setState(Lesson.STATE_CORRECT);
            return true;
        } else {
            setState(Lesson.STATE_WRONG);
            // Clearing the answer makes isPlayable false until a new choice is set.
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
        return "Intermediate I";
    }

    @Override
    public String getLessonCode() {
        return "ld4";
    }

    @Override
    public String getHint() {
        return "";
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld4/" + imageName;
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

    public void setSentenceWords(String sentence) {
        // The bar is escaped because split takes a regex; a bare bar would split between every
        // character.
        String[] items = sentence.split("\\|");
        this.sentenceWords = new ArrayList<>(Arrays.asList(items));
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setOptions(String options) {
        String[] items = options.split("\\|");
        this.options = new ArrayList<>(Arrays.asList(items));
    }

    public String getUserAnswer() {
        return userAnswer == null ? "" : userAnswer.trim();
    }

    /**
     * The loop adds each part except the last followed by a line break, then the last part is
     * appended with no line break after it. For example, "Hello|World" gives Hello and World on
     * two lines, and a single part is returned as it is.
     */
    public String getSentence() {
        String sentence = "";
        for (int i = 0; i < sentenceWords.size()-1; ++i) {
            sentence += sentenceWords.get(i) + "\n";
        }
        sentence += sentenceWords.get(sentenceWords.size()-1);

        return sentence;
    }

    public void setImageName(String imageName) { this.imageName = imageName; }
}
