/*
 * Tests the lesson model classes on lesson 1 of each level, loaded from the bundled database as
 * the app loads it. ClozeSentence splits text into word and punctuation slots, picks the blanks
 * and checks filled answers. Points walks a stage counter that each reset advances, and
 * commitPoints saves the best tier under "point_<prefix>_<number>" in AppPrefs. Each level's
 * lesson class combines these into isPlayable, checkAnswer and a state of NONE, WRONG or CORRECT.
 */
package com.ralvivex.listening;

import android.database.sqlite.SQLiteDatabase;

import app.download.DatabaseHelper;
import app.lesson.AdvancedLesson;
import app.lesson.BeginnerOneLesson;
import app.lesson.BeginnerThreeLesson;
import app.lesson.BeginnerTwoLesson;
import app.lesson.ClozeSentence;
import app.lesson.IntermediateTwoLesson;
import app.lesson.IntermediateOneLesson;
import app.lesson.Lesson;
import app.lesson.Points;
import app.prefs.AppPrefs;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the lesson screens, on lesson 1 of each level as the app loads it. */
public class LessonRulesTest extends AppTestBase {

    /**
     * Reads through the shared DatabaseHelper instance, so every loadAll call here sees the same
     * bundled lesson rows.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app).getReadableDatabase();
    }

    /**
     * Reads a lesson's best saved points, 0 when nothing was ever saved. For example, "ld1_1"
     * reads "point_ld1_1".
     */
    private int saved(String key) {
        return AppPrefs.getInt(app, "point_" + key, 0);
    }

    /** Drops words into the blanks in order, as SentenceContainerLayout does (lower-cased). */
    private static void fill(ClozeSentence s, String... words) {
        // The i-th word goes into the slot at blankIndices.get(i). Passing fewer words than blanks
        // leaves the later blanks as they were, which the tests use to change only the first
        // blank.
        for (int i = 0; i < words.length; i++) {
            s.getSlots().get(s.blankIndices.get(i)).setPaddedText(words[i].toLowerCase());
        }
    }

    @Test
    public void clozeSentenceSplitsBlanksAndScores() {
        // tokenize splits punctuation into its own token but keeps an apostrophe inside a word;
        // tokenizeWords drops punctuation altogether.
        assertEquals(Arrays.asList("tall", ","), ClozeSentence.tokenize("tall,"));
        assertEquals(Arrays.asList("I", "."), ClozeSentence.tokenize("I."));
        assertEquals(Arrays.asList("don't"), ClozeSentence.tokenize("don't"));
        assertEquals(Arrays.asList("I", "too"), ClozeSentence.tokenizeWords("I,too."));
        // Default blanks: every word, no punctuation; a bad Blanks entry is skipped.
        ClozeSentence plain = new ClozeSentence("I, too.");
        // blankIndices index into words, which includes punctuation: "I" is slot 0 and "too" is
        // slot 2, while "," and "." are never blanks.
        assertEquals(Arrays.asList("I", ",", "too", "."), plain.words);
        assertEquals(Arrays.asList(0, 2), plain.blankIndices);
        // In "2,x" the 2 selects "tall", and the non-numeric x is ignored rather than failing the
        // constructor.
        assertEquals(Arrays.asList(2), new ClozeSentence("Tom is tall.", "2,x", false).blankIndices);

        // ld1: blanks from the Blanks column, options in the given order.
        ClozeSentence s = ((BeginnerOneLesson) BeginnerOneLesson.loadAll(app, db()).get(0)).getScoring();
        // The ld1 row blanks slots 2, 6 and 7 and adds the distractor "short" to the three right
        // words, keeping the options in the order given.
        assertEquals(Arrays.asList(2, 6, 7), s.blankIndices);
        assertEquals(Arrays.asList("tall", "am", "I", "short"), s.getAnswers());
        assertFalse(s.isComplete());
        assertFalse(s.isAnswerCorrect());
        fill(s, "tall", "am");
        assertFalse(s.isComplete());
        fill(s, "tall", "am", "I");
        assertTrue(s.isComplete());
        assertTrue(s.isAnswerCorrect());
        // Replaces only the first blank, so "am" and "I" stay and the sentence becomes wrong
        // again.
        fill(s, "short");
        assertFalse(s.isAnswerCorrect());
        fill(s, "tall");
        // Slot 0 is not a blank, yet changing it makes the answer wrong, so correctness compares
        // the whole slot list and not just the blanks.
        s.getSlots().get(0).text = "Tim";
        assertFalse(s.isAnswerCorrect());

        // ld3 mode: every word is a blank; the answers are the distinct lower-cased words.
        ClozeSentence m = new ClozeSentence("I see you, you see me.", false);
        ArrayList<String> answers = m.getAnswers();
        Collections.sort(answers);
        assertEquals(Arrays.asList("i", "me", "see", "you"), answers);
        assertFalse(m.isComplete());
        // Six blanks take four distinct answers; "you" and "see" are each used twice.
        fill(m, "i", "see", "you", "you", "see", "me");
        assertTrue(m.isAnswerCorrect());
    }

    @Test
    public void pointsAwardTheStageTierAndKeepTheBest() {
        Lesson lesson = BeginnerOneLesson.loadAll(app, db()).get(0);
        Points p = lesson.getPoints();
        // A fresh lesson is at stage 0, and committing at stage 0 saves nothing.
        assertEquals(0, p.getStage());
        p.commitPoints(app);
        assertEquals(0, saved("ld1_1"));
        // reset advances the stage by one (0 to 1) and clears the state back to NONE.
        lesson.setState(Lesson.STATE_WRONG);
        lesson.reset();
        assertEquals(1, p.getStage());
        assertEquals(Lesson.STATE_NONE, lesson.getState());

        // For ld1, stage 4 pays 3, stage 2 pays 6 and stage 1 pays 10. Stage 3 pays something no
        // higher than 10, since the saved value stays 10: the saved value is the best so far, and
        // each commit sets the stage back to 0.
        int[] stages = {4, 2, 1, 3};
        int[] best = {3, 6, 10, 10};
        for (int i = 0; i < stages.length; i++) {
            p.setStage(stages[i]);
            p.commitPoints(app);
            assertEquals(best[i], saved("ld1_1"));
            assertEquals(0, p.getStage());
        }
        // A fresh load reads the saved best back, so the lesson reports itself as scored with "10"
        // as its points text.
        Lesson again = BeginnerOneLesson.loadAll(app, db()).get(0);
        assertTrue(again.isScored());
        assertEquals("10", again.getPointsText());
    }

    @Test
    public void clozeLessonsCheckTheFilledSentence() {
        BeginnerOneLesson one = (BeginnerOneLesson) BeginnerOneLesson.loadAll(app, db()).get(0);
        // This reset is the first play, stage 1. Filling all blanks makes the lesson playable, and
        // a wrong check locks it until the next reset.
        one.reset();
        assertFalse(one.isPlayable());
        fill(one.getScoring(), "short", "am", "I");
        assertTrue(one.isPlayable());
        assertFalse(one.checkAnswer(app));
        assertEquals(Lesson.STATE_WRONG, one.getState());
        assertFalse(one.isPlayable());
        assertEquals(0, saved("ld1_1"));
        one.reset();
        // reset does not clear the blanks: "am" and "I" remain, so refilling only the first blank
        // makes the sentence right. Two resets put the stage at 2, which pays 6.
        fill(one.getScoring(), "tall");
        assertTrue(one.checkAnswer(app));
        assertEquals(Lesson.STATE_CORRECT, one.getState());
        assertEquals(6, saved("ld1_1"));

        BeginnerThreeLesson three = (BeginnerThreeLesson) BeginnerThreeLesson.loadAll(app, db()).get(0);
        assertFalse(three.isPlayable());
        // Filling the blanks before any reset is not enough; the lesson becomes playable only
        // after reset, which keeps the words already placed.
        fill(three.getScoring(), "I", "drink", "tea", "every", "morning");
        assertFalse(three.isPlayable());
        three.reset();
        assertTrue(three.isPlayable());
        assertFalse(three.checkAnswer(app));
        assertEquals(Lesson.STATE_WRONG, three.getState());
        three.reset();
        // Overwrites the first three blanks and keeps the last two from the earlier attempt; after
        // two resets the answer saves 10 for ld3.
        fill(three.getScoring(), "I", "drink", "milk");
        assertTrue(three.checkAnswer(app));
        assertEquals(Lesson.STATE_CORRECT, three.getState());
        assertEquals(10, saved("ld3_1"));
    }

    @Test
    public void choiceLessonsCheckTheChosenOption() {
        BeginnerTwoLesson two = (BeginnerTwoLesson) BeginnerTwoLesson.loadAll(app, db()).get(0);
        two.reset();
        assertFalse(two.isPlayable());
        // A blank-only answer is not checked at all: the state stays NONE and the stage stays at 1
        // from the reset above.
        two.setUserAnswer("  ");
        assertFalse(two.checkAnswer(app));
        assertEquals(Lesson.STATE_NONE, two.getState());
        assertEquals(1, two.getPoints().getStage());
        two.setUserAnswer("B");
        assertTrue(two.isPlayable());
        assertFalse(two.checkAnswer(app));
        assertEquals(Lesson.STATE_WRONG, two.getState());
        // A wrong choice is cleared, so the user has to pick again after the next play.
        assertEquals("", two.getUserAnswer());
        two.reset();
        // Surrounding spaces and letter case are ignored, so " a " matches option A. Two resets
        // give stage 2, worth 6 here.
        two.setUserAnswer(" a ");
        assertTrue(two.checkAnswer(app));
        assertEquals(Lesson.STATE_CORRECT, two.getState());
        assertEquals(6, saved("ld2_1"));

        IntermediateOneLesson four = (IntermediateOneLesson) IntermediateOneLesson.loadAll(app, db()).get(0);
        four.reset();
        // With a null answer, the first check leaves the state NONE and a second check marks it
        // WRONG. The reset that follows is the second play, and at stage 2 this level pays 12.
        four.setUserAnswer(null);
        assertFalse(four.isPlayable());
        assertFalse(four.checkAnswer(app));
        assertEquals(Lesson.STATE_NONE, four.getState());
        assertFalse(four.checkAnswer(app));
        assertEquals(Lesson.STATE_WRONG, four.getState());
        four.reset();
        four.setUserAnswer("B");
        assertTrue(four.isPlayable());
        assertTrue(four.checkAnswer(app));
        assertEquals(Lesson.STATE_CORRECT, four.getState());
        assertEquals(12, saved("ld4_1"));
    }

    @Test
    public void typedSentenceIsCheckedWordByWord() {
        IntermediateTwoLesson five = (IntermediateTwoLesson) IntermediateTwoLesson.loadAll(app, db()).get(0);
        five.reset();
        assertFalse(five.isPlayable());
        five.setAnswer(null);
        assertFalse(five.checkAnswer(app));
        assertEquals(Lesson.STATE_NONE, five.getState());
        // These cover a misspelled word, a missing word and an extra word; each is rejected, and
        // each reset after it advances the stage.
        for (String wrong : new String[]{"Nice to meat you.", "Nice to meet", "Nice to meet you too."}) {
            five.setAnswer(wrong);
            assertTrue(five.isPending());
            assertTrue(five.isPlayable());
            assertFalse(wrong, five.checkAnswer(app));
            assertEquals(Lesson.STATE_WRONG, five.getState());
            five.reset();
        }
        // Case, commas, surrounding spaces and the final period are ignored. After four resets ld5
        // pays 8.
        five.setAnswer(" nice, TO meet you ");
        assertTrue(five.checkAnswer(app));
        assertEquals(Lesson.STATE_CORRECT, five.getState());
        assertEquals(8, saved("ld5_1"));
    }

    @Test
    public void advancedLessonScoresThreeQuestions() {
        // A freshly loaded advanced lesson is not pending until reset; a null answer is rejected
        // without using up the question.
        AdvancedLesson six = (AdvancedLesson) AdvancedLesson.loadAll(app, db()).get(0);
        assertFalse(six.isPending());
        six.reset();
        assertTrue(six.isPending());
        assertFalse(six.checkAnswer(app, null));
        assertTrue(six.checkAnswer(app, "B"));
        assertFalse(six.isPending());
        six.advanceQuestion();
        assertTrue(six.isPending());
        assertFalse(six.checkAnswer(app, "a"));
        six.advanceQuestion();
        assertTrue(six.checkAnswer(app, "a"));
        // results holds one entry per question: 1 for right and 0 for wrong. A run with any wrong
        // answer leaves the state NONE and saves nothing.
        assertArrayEquals(new int[]{1, 0, 1}, six.results);
        assertEquals(Lesson.STATE_NONE, six.getState());
        assertEquals(0, saved("ld6_1"));

        six.reset();
        // reset keeps the right answers and reopens the wrong question as -1; from there,
        // advanceQuestion moves the index to question 0.
        assertArrayEquals(new int[]{1, -1, 1}, six.results);
        six.advanceQuestion();
        assertEquals(0, six.questionIndex);
        six.advanceQuestion();
        // Answering only the reopened question with "c" makes all three right, which sets CORRECT
        // and saves 20.
        assertTrue(six.checkAnswer(app, "c"));
        assertEquals(Lesson.STATE_CORRECT, six.getState());
        assertEquals(20, saved("ld6_1"));

        six.reset();
        // A reset after a fully correct run reopens every question.
        assertArrayEquals(new int[]{-1, -1, -1}, six.results);
        for (int i = 0; i < 3; i++) {
            assertFalse(six.checkAnswer(app, "d"));
            six.advanceQuestion();
        }
        assertEquals(Lesson.STATE_WRONG, six.getState());
        // When every answer in a run is wrong, results stay -1, the state becomes WRONG and the
        // best of 20 already saved is kept.
        assertArrayEquals(new int[]{-1, -1, -1}, six.results);
        assertEquals(20, saved("ld6_1"));
    }
}
