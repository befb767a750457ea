/*
 * Exercises the level lists and the six lesson screens through the intents the app starts, with
 * native graphics so that drag targets have real sizes. The helpers build activities from started
 * intents, click and then drain the looper, and read titles and home scores. answerFlow runs one
 * shared sequence against any screen, with lambdas that stand for that screen's answer control and
 * its wrong and right inputs. Other tests walk the next-lesson button through every level and
 * check that a rotation reloads the same lesson in place.
 */
package com.ralvivex.listening;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.common.base.billing.AdStatus;
import app.prefs.AppPrefs;

import com.ralvivex.listening.activity.*;
import com.ralvivex.listening.widget.ItemCellLayout;
import com.ralvivex.listening.widget.SentenceContainerLayout;
import com.ralvivex.listening.widget.UnderlineTextView;
import com.ralvivex.listening.widget.WordOptionView;
import com.ralvivex.listening.widget.WordsContainerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level list and the six lesson screens, through the app's wiring.
 * Native graphics measure text as a device does, so word chips and blanks have real widths.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonScreensTest extends AppTestBase {
    /**
     * Parallel to SCREENS: index i pairs level i+1's home cell with the activity that shows that
     * level's lessons.
     */
    private static final int[] CELLS = {R.id.icll_beginner1, R.id.icll_beginner2, R.id.icll_beginner3,
            R.id.icll_intermediate1, R.id.icll_intermediate2, R.id.icll_advanced};
    private static final Class<?>[] SCREENS = {Lesson1Activity.class, Lesson2Activity.class,
            Lesson3Activity.class, Lesson4Activity.class, Lesson5Activity.class, Lesson6Activity.class};

    /**
     * The unchecked cast relies on the caller assigning the result to the activity type that the
     * Intent's component names.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Intent sent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(sent.getComponent().getClassName()), sent).setup();
    }

    /** A lesson screen built from an intent like the one the list sends for that row. */
    private <T extends Activity> T open(Class<T> screen, int number) {
        // Number is zero-based: 0 opens the lesson titled "#1: ", and the next-lesson button then
        // moves to "#2: ".
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("Number", number)).setup().get();
    }

    private static void click(Activity a, int id) {
        // The assertion fails if the view has no click listener, since performClick returns true
        // only when a listener ran. The idle afterwards runs any work the listener posted.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The score the home screen's cell shows for a level, 0 when it shows the title instead. */
    private int homeScore(int cell) {
        // Builds a new home screen on each call, so the cell reflects the points saved at that
        // moment.
        ItemCellLayout c = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(cell);
        return c.scoreContainer.getVisibility() == View.VISIBLE ? Integer.parseInt(c.scoreText.getText().toString()) : 0;
    }

    @Test
    public void levelCellOpensItsListAndATapOpensThatLessonScreen() throws Exception {
        // Seeds points for lesson 2 of level 3, so only the row at i == 2, j == 1 shows its point
        // badge.
        AppPrefs.putInt(app, "point_ld3_2", 15);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            home.findViewById(CELLS[i]).performClick();
            Intent toList = nextStarted();
            assertEquals(LessonsListActivity.class.getName(), toList.getComponent().getClassName());
            assertEquals("ld" + (i + 1), toList.getStringExtra("prefix"));
            LessonsListActivity list = (LessonsListActivity) build(toList).get();
            ListView lv = list.listView;
            // Lays the adapter's rows out as children, so getChildAt returns real rows without a
            // window.
            shadowOf(lv).populateItems();
            assertEquals(5, lv.getCount());
            for (int j = 0; j < 5; j++) {
                View row = lv.getChildAt(j);
                assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith("#" + (j + 1) + ": "));
                assertEquals(i == 2 && j == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.ll_point).getVisibility());
            }
            AdStatus.adFree = i == 5; // the last level opens without the interstitial
            String rowTitle = ((TextView) lv.getChildAt(3).findViewById(R.id.tv_title)).getText().toString();
            // Row 3 must send Number 3, and the opened screen's title must equal that row's title,
            // for example "#4: ...".
            lv.performItemClick(lv.getChildAt(3), 3, 3);
            Intent toLesson = nextStarted();
            assertEquals(SCREENS[i].getName(), toLesson.getComponent().getClassName());
            assertEquals(3, toLesson.getIntExtra("Number", -1));
            assertEquals(rowTitle, title(build(toLesson).get()));
        }
    }

    /**
     * The shared flow of a lesson screen: nothing chosen keeps check off; play unlocks the answer;
     * a wrong answer shows the result and locks it until the next play; the right one (after two
     * plays: point2) plays the reward sound, shows the badge, saves the best points and raises the
     * home cell's score; "view the text" is on once scored, and after a new play only at the third.
     */
    private void answerFlow(LessonBaseActivity a, BooleanSupplier answerOn, Runnable wrong, Runnable right,
            int level, int points, TextView viewText) {
        assertEquals(0, homeScore(CELLS[level - 1]));
        // Builds the key the screen saves under, for example level 1 with Number 0 gives
        // "point_ld1_1".
        String pointKey = "point_ld" + level + "_" + (a.getIntent().getIntExtra("Number", 0) + 1);
        View check = a.findViewById(R.id.iv_check_answer_button);
        // Before the first play the answer control is off and the current lesson is not pending.
        assertFalse(answerOn.getAsBoolean());
        click(a, R.id.btn_audio_play);
        assertTrue(a.currentLesson.isPending());
        assertTrue(answerOn.getAsBoolean());
        assertFalse(check.isEnabled());

        wrong.run();
        assertTrue(check.isEnabled());
        click(a, R.id.iv_check_answer_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_check_result).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_point).getVisibility());
        assertFalse(answerOn.getAsBoolean());
        assertFalse(check.isEnabled());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(pointKey, 0));

        click(a, R.id.btn_audio_play);
        assertTrue(answerOn.getAsBoolean());
        // Keeps the lesson's player so the test can see that a correct check swaps in a different
        // player that is already playing.
        MediaPlayer lessonAudio = a.audioPlayer.player;
        right.run();
        assertTrue(check.isEnabled());
        click(a, R.id.iv_check_answer_button);
        assertNotSame(lessonAudio, a.audioPlayer.player);
        assertTrue(a.audioPlayer.player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_point).getVisibility());
        // The expected points come from each caller, which picks the tier for two plays on its
        // level: 6, 6, 10, 12, 15 or 20.
        assertEquals(points, PreferenceManager.getDefaultSharedPreferences(app).getInt(pointKey, 0));
        assertEquals(points, homeScore(CELLS[level - 1]));
        if (viewText == null)
            return;
        assertTrue(viewText.isEnabled());
        // After a correct answer, each new play locks "view the text" again until the third play.
        for (int plays = 1; plays <= 3; plays++) {
            click(a, R.id.btn_audio_play);
            assertEquals(plays == 3, viewText.isEnabled());
        }
    }

    /**
     * Drags the named word chips, at the size they are laid out with, onto the middle of the first
     * blanks: touch, drag started, drop.
     */
    private static void drop(View dragger, SentenceContainerLayout sentence, WordsContainerLayout words, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            WordOptionView chip = chip(words, texts[i]);
            UnderlineTextView blank = sentence.underlineViews.get(i);
            // The drop goes to the blank's horizontal centre and one and a half chip heights below
            // the blank's top, relative to the dragger. With the blank at (100, 200), width 80,
            // chip height 40 and the dragger at (0, 50), the drop lands at (140, 210).
            int w = blank.getWidth(), h = chip.getHeight();
            // The touch on the chip comes first so the app knows which chip is being dragged when
            // the drag events reach the dragger.
            chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            int[] b = new int[2], d = new int[2];
            blank.getLocationOnScreen(b);
            dragger.getLocationOnScreen(d);
            dragger.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
            dragger.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                    .setX(b[0] + w / 2 - d[0]).setY(b[1] + h * 3 / 2 - d[1]).build());
            idle();
        }
    }

    /**
     * Depth-first search through nested groups for a chip whose trimmed text matches, ignoring
     * case. It returns null when no chip matches.
     */
    private static WordOptionView chip(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof WordOptionView && ((WordOptionView) v).getText().toString().trim().equalsIgnoreCase(text))
                return (WordOptionView) v;
            if (v instanceof ViewGroup && chip((ViewGroup) v, text) != null)
                return chip((ViewGroup) v, text);
        }
        return null;
    }

    @Test
    public void lesson1DragsWordsIntoBlanks() {
        Lesson1Activity a = open(Lesson1Activity.class, 0);
        // The wrong drop fills all three blanks with "short", "am", "i". The right one then
        // replaces only the first blank with "tall", because the other two keep their words.
        answerFlow(a, () -> a.wordsContainer.touchEnabled,
                () -> drop(a.draggerLayout, a.sentenceContainer, a.wordsContainer, "short", "am", "i"),
                () -> drop(a.draggerLayout, a.sentenceContainer, a.wordsContainer, "tall"), 1, 6, null);
    }

    @Test
    public void lesson2PicksAToD() {
        Lesson2Activity a = open(Lesson2Activity.class, 0);
        // Choosing B is wrong and A is right; both radio buttons are clicked through their view
        // ids.
        answerFlow(a, () -> a.radioA.isEnabled(), () -> click(a, R.id.rb_answer_b), () -> click(a, R.id.rb_answer_a),
                2, 6, a.viewTextButton);
    }

    /** The right answer drops "is" into a short blank that lies between two filled ones. */
    @Test
    public void lesson3DragsEveryWord() {
        // Uses the second lesson, Number 1. The wrong drop fills four blanks, and the right one
        // overwrites only the first two with "it" and "is".
        Lesson3Activity a = open(Lesson3Activity.class, 1);
        answerFlow(a, () -> a.wordsContainer.touchEnabled,
                () -> drop(a.dragger, a.sentenceContainer, a.wordsContainer, "is", "it", "sunny", "today"),
                () -> drop(a.dragger, a.sentenceContainer, a.wordsContainer, "it", "is"), 3, 10, null);
    }

    @Test
    public void lesson4PicksByLabelOrButton() {
        Lesson4Activity a = open(Lesson4Activity.class, 0);
        // Tapping label A counts as choosing A, which is wrong; the radio button for B gives the
        // right answer.
        answerFlow(a, () -> a.radioA.isEnabled() && a.labelA.isEnabled(), () -> click(a, R.id.tv_label_a),
                () -> click(a, R.id.rb_answer_b), 4, 12, a.viewTextButton);
    }

    @Test
    public void lesson5TypesTheSentence() {
        Lesson5Activity a = open(Lesson5Activity.class, 0);
        // The right answer passes despite lower case and the added period, matching the model rule
        // that ignores case and punctuation.
        answerFlow(a, () -> a.answerEditText.isEnabled(), () -> a.answerEditText.setText("Nice to see you"),
                () -> a.answerEditText.setText("nice to meet you."), 5, 15, a.viewTextButton);
    }

    @Test
    public void lesson6AnswersThreeQuestions() {
        Lesson6Activity a = open(Lesson6Activity.class, 0);
        // The first two questions are checked inside this lambda with no badge shown; the third
        // choice, A, is checked by answerFlow, which completes the lesson.
        answerFlow(a, () -> a.answersGroup.buttonA.getEnabled(), () -> a.answersGroup.buttonA.performClick(), () -> {
            a.answersGroup.buttonB.performClick();
            click(a, R.id.iv_check_answer_button);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_point).getVisibility());
            click(a, R.id.iv_next_question_button);
            a.answersGroup.buttonC.performClick();
            click(a, R.id.iv_check_answer_button);
            click(a, R.id.iv_next_question_button);
            a.answersGroup.buttonA.performClick();
        }, 6, 20, a.viewTextButton);

        // Finishing on the first play unlocks the text, and the next question keeps it unlocked.
        Lesson6Activity b = open(Lesson6Activity.class, 1);
        click(b, R.id.btn_audio_play);
        View[] right = {b.answersGroup.buttonD, b.answersGroup.buttonB, b.answersGroup.buttonC};
        for (int q = 0; q < 3; q++) {
            if (q > 0)
                click(b, R.id.iv_next_question_button);
            right[q].performClick();
            click(b, R.id.iv_check_answer_button);
        }
        assertTrue(b.viewTextButton.isEnabled());
        click(b, R.id.iv_next_question_button);
        assertTrue(b.viewTextButton.isEnabled());
    }

    @Test
    public void nextLessonLoadsInPlaceThenTheLevelEndOpensTheNextLevel() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.icll_beginner1).performClick();
        Intent toList = nextStarted();
        LessonsListActivity list = (LessonsListActivity) build(toList).get();
        shadowOf(list.listView).populateItems();
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        Intent sent = nextStarted();
        for (int n = 0; n < 6; n++) {
            assertEquals(SCREENS[n].getName(), sent.getComponent().getClassName());
            assertEquals(0, sent.getIntExtra("Number", -1));
            Activity a = build(sent).get();
            for (int k = 1; k < 5; k++) {
                String before = title(a);
                click(a, R.id.iv_next_lesson_button);
                assertEquals(k, a.getIntent().getIntExtra("Number", -1));
                assertTrue(title(a).startsWith("#" + (k + 1) + ": "));
                assertNotEquals(before, title(a));
                assertFalse(a.isFinishing());
            }
            click(a, R.id.iv_next_lesson_button);
            assertTrue(a.isFinishing());
            if (n == 5) {
                // The last level ends with a cancelled result and no data, so home starts nothing
                // more.
                assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
                assertNull(shadowOf(a).getResultIntent());
                break;
            }
            assertEquals("ld" + (n + 2), shadowOf(a).getResultIntent().getStringExtra("prefix"));
            if (n == 0) {
                shadowOf(list).receiveResult(sent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                assertTrue(list.isFinishing());
                shadowOf(home).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            } else {
                shadowOf(home).receiveResult(sent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            sent = nextStarted();
        }
        assertNull(nextStarted());
    }

    @Test
    public void rotationReinflatesAndReloadsTheLessonInNumber() {
        for (Class<?> screen : SCREENS) {
            // Each screen starts in portrait, so the first change really rotates to landscape.
            RuntimeEnvironment.setQualifiers("port");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    screen.asSubclass(Activity.class), new Intent(app, screen).putExtra("Number", 0)).setup();
            Activity a = c.get();
            click(a, R.id.iv_next_lesson_button);
            String second = title(a);
            for (String q : new String[]{"+land", "+port"}) {
                View old = a.findViewById(R.id.tv_title);
                // Reads the counter before each change, so the check is relative to the value each
                // screen leaves behind.
                int countdown = AppPrefs.getInt(app, "rate_countdown", -1);
                RuntimeEnvironment.setQualifiers(q);
                c.configurationChange();
                // The same activity object survives the change, yet its views are re-inflated and
                // the lesson for Number 1 is reloaded, so the title stays "#2: ...".
                assertSame(a, c.get());
                assertEquals(countdown - 1, AppPrefs.getInt(app, "rate_countdown", -1)); // one load a turn
                assertNotSame(old, a.findViewById(R.id.tv_title));
                assertEquals(second, title(a));
                assertTrue(second.startsWith("#2: "));
            }
        }
    }
}
