/*
 * Turns each row of the ld6 table into a lesson with three questions. loadAll runs the query and
 * builds each lesson through fromCursor, which fills the fields, splits the option strings, sets
 * up Points keyed by lesson code and number, and reads the bookmark. questionIndex picks the
 * current question, and advanceQuestion cycles it 0, 1, 2. checkAnswer compares the input with the
 * answer character at that index and records 1 or 0 in results. When all three results are right,
 * the points for the current stage are committed and the state becomes correct; three wrong
 * results mark it wrong and clear the results, while reset and clearIncorrectResults prepare a
 * retry.
 */
package app.lesson;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class AdvancedLesson extends Lesson {

    public String number;
    public String title;
    public String sentence;
    public String question1;
    public ArrayList<String> options1;
    public String question2;
    public ArrayList<String> options2;
    public String question3;
    public ArrayList<String> options3;
    public String answer;
    public String imageName;
    public String audioName;
    /**
     * Current question, 0 to 2; it indexes results and selects which question, option list and
     * answer character apply.
     */
    public int questionIndex = 0;
    /**
     * Outcome per question: -1 means unanswered, 0 wrong, 1 right.
     */
    public int[] results = new int[]{-1,-1,-1};

    public static AdvancedLesson fromCursor(Context context, Cursor cursor) {
        AdvancedLesson lesson = new AdvancedLesson();
        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        lesson.setSentence(cursor.getString(cursor.getColumnIndex("Sentence")));
        lesson.setQuestion1(cursor.getString(cursor.getColumnIndex("Question1")));
        lesson.setOptions1(cursor.getString(cursor.getColumnIndex("Option1")));
        lesson.setQuestion2(cursor.getString(cursor.getColumnIndex("Question2")));
        lesson.setOptions2(cursor.getString(cursor.getColumnIndex("Option2")));
        lesson.setQuestion3(cursor.getString(cursor.getColumnIndex("Question3")));
        lesson.setOptions3(cursor.getString(cursor.getColumnIndex("Option3")));
        lesson.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
        lesson.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudioName(cursor.getString(cursor.getColumnIndex("Audio")));
        // setNumber must run before createPoints, because the points key is built from
        // getNumber(); reloadEarned then loads the stored score and puts the stage back to 0.
        lesson.createPoints(cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3"))).reloadEarned(context);
        lesson.loadBookmark(context);

        return lesson;
    }

    public static ArrayList<Lesson> loadAll(Context context, SQLiteDatabase databaseReader) {
        ArrayList<Lesson> output = new ArrayList<>();
        String query = "SELECT Number, Title, Sentence, Question1, Option1, Question2, Option2, Question3, Option3, Answer, Image, Audio, point1, point2, point3 FROM ld6 ";
        Cursor cursor = databaseReader.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                AdvancedLesson lesson = fromCursor(context, cursor);
                output.add(lesson);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Stores how many rows were loaded under count_ld6; an empty table stores 0.
        AppPrefs.putInt(context, "count_ld6", output.size());
        return output;
    }

    @Override
    public String getImagePath() {
        return "file:///android_asset/lessonimages/ld6/" + imageName;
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
        return "Advanced";
    }

    @Override
    public String getNumber() {
        // Trimmed here, so the points and bookmark keys do not carry stray whitespace from the
        // column.
        return number.trim();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getLabel() {
        // Uses the raw number, so whitespace that getNumber strips still shows in the label.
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
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    public void setQuestion3(String question3) {
        this.question3 = question3;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String getHint() {
        return "";
    }

    @Override
    public String getLessonCode() {
        return "ld6";
    }

    /**
     * Returns the text of the current question's option that starts with choice, dropping its
     * first two characters; for options "a cat|b dog" and choice "b" the result is "dog". Matching
     * is case-sensitive. A choice longer than one character after trimming gives "", and an empty
     * choice matches the first option.
     */
    public String findOption(String choice) {
        if (choice.trim().length() > 1) {
            return "";
        }
        ArrayList<String> options = new ArrayList<>();
        // An index outside 0 to 2 leaves the list empty, so nothing matches and "" is returned.
        if (questionIndex == 0) {
            options.addAll(options1);
        } else if (questionIndex == 1) {
            options.addAll(options2);
        } else if (questionIndex == 2) {
            options.addAll(options3);
        }
        for (String option : options) {
            if (option.startsWith(choice)) {
                return option.substring(2);
            }
        }
        return "";
    }

    public int getResult(int index) {
        // Out-of-range indices read as -1, the same as unanswered.
        if (index >= 0 && index < 3) {
            return results[index];
        }
        return -1;
    }

    public void setResult(int index, int result) {
        if (index >= 0 && index < 3) {
            results[index] = result;
        }
    }

    /**
     * Wraps from the third question back to the first, so repeated calls give 0, 1, 2, 0.
     */
    public void advanceQuestion() {
        if (questionIndex >= 2) {
            questionIndex = 0;
        } else {
            questionIndex++;
        }
    }

    /**
     * After the base load, a lesson whose three results are all right is cleared back to
     * unanswered so it can be played again; partial results are kept.
     */
    @Override
    public void loadBookmark(Context context) {
        super.loadBookmark(context);

        if (getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1) {
            setResult(0, -1);
            setResult(1, -1);
            setResult(2, -1);
        }
    }

    /**
     * answer holds one character per question, so for "bca" question 1 expects "c"; the comparison
     * trims and ignores case. A null input returns false without touching results.
     */
    public boolean checkAnswer(Context context, String input) {
        if (input == null) {
            return false;
        }
        String answer = "";
        if (questionIndex == 0) {
            answer = this.answer.trim().substring(0, 1);
        } else if (questionIndex == 1) {
            answer = this.answer.trim().substring(1, 2);
        } else if (questionIndex == 2) {
            answer = this.answer.trim().substring(2, 3);
        }
        if (input.trim().toLowerCase().equals(answer.trim().toLowerCase())) {
            setResult(questionIndex, 1);
            // Points are committed only when this answer makes all three results right; a mix of
            // right and wrong leaves the state unchanged.
            if (getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1) {
                getPoints().commitPoints(context);
                setState(Lesson.STATE_CORRECT);
            }
            return true;
        } else {
            setResult(questionIndex, 0);
            // Only three wrong results end the lesson as wrong; the results are then cleared so
            // the next attempt starts unanswered.
            if (getResult(0) == 0 && getResult(1) == 0 && getResult(2) == 0) {
                setState(Lesson.STATE_WRONG);
                setResult(0, -1);
                setResult(1, -1);
                setResult(2, -1);
            }
            return false;
        }
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Unlike checkAnswer, an index outside 0 to 2 returns the whole answer string.
     */
    public String getCurrentAnswerChar() {
        String answer = this.answer;
        if (questionIndex == 0) {
            answer = this.answer.trim().substring(0, 1);
        } else if (questionIndex == 1) {
            answer = this.answer.trim().substring(1, 2);
        } else if (questionIndex == 2) {
            answer = this.answer.trim().substring(2, 3);
        }
        return answer;
    }

    public String getCurrentQuestion() {
        String question = "";
        if (questionIndex == 0) {
            question = this.question1;
        } else if (questionIndex == 1) {
            question = this.question2;
        } else if (questionIndex == 2) {
            question = this.question3;
        }
        return question;
    }

    public void setOptions1(String options1) {
        // The column holds the options pipe-separated, so "a cat|b dog" becomes two entries.
        String[] split = options1.split("\\|");
        this.options1 = new ArrayList<>(Arrays.asList(split));
    }

    public void setOptions2(String options2) {
        String[] split = options2.split("\\|");
        this.options2 = new ArrayList<>(Arrays.asList(split));
    }

    public void setOptions3(String options3) {
        String[] split = options3.split("\\|");
        this.options3 = new ArrayList<>(Arrays.asList(split));
    }

    @Override
    public void reset() {
        super.reset();
        clearIncorrectResults();
    }

    /**
     * A fully correct lesson is cleared entirely; otherwise only wrong results go back to -1, so
     * right answers stay and the retry covers just the missed questions.
     */
    public void clearIncorrectResults() {
        if (getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1) {
            setResult(0, -1);
            setResult(1, -1);
            setResult(2, -1);
        } else {
            if (getResult(0) == 0) {
                setResult(0, -1);
            }
            if (getResult(1) == 0) {
                setResult(1, -1);
            }
            if (getResult(2) == 0) {
                setResult(2, -1);
            }
        }
    }

    public boolean isAllCorrect() {
        return (getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1);
    }

    public boolean isCurrentCorrect() {
        return (getResult(questionIndex) == 1);
    }

    public boolean isCurrentWrong() {
        return (getResult(questionIndex) == 0);
    }

    @Override
    public boolean isPending() {
        // Adds to the base condition (stage above 0, state none) that the current question has no
        // result yet.
        return super.isPending() && getResult(questionIndex) == -1;
    }
}
