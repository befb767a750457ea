/*
 * Checks the app's custom widgets by hosting each one in a throwaway activity, drawing it into an
 * ARGB bitmap with native graphics, and asserting on exact pixel colours, drawable resource ids
 * and listener calls. The helpers form a pipeline: host lays a view out at a given size, draw
 * renders it, and any or has scan the pixels. Further tests cover the Picasso resource handler, a
 * lesson image loaded through the list adapter, and the manifest's backup agent.
 */
package com.ralvivex.listening;

import android.app.Activity;
import android.app.backup.BackupAgent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.lesson.ClozeSentence;
import com.ralvivex.listening.activity.LessonsListActivity;
import com.ralvivex.listening.activity.MainActivity;
import com.ralvivex.listening.widget.*;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import image.resource.ResourceRequestHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends AppTestBase {
    /**
     * Finding this exact colour in a drawing is what marks the score cloud as painted.
     */
    private static final int CLOUD = 0xffe65100;
    /** Text of MenuItemCell (#6d833f) on white: red below green, blue below red. */
    private static final IntPredicate INK =
            c -> Color.red(c) < Color.green(c) && Color.blue(c) < Color.red(c);

    /**
     * An empty attribute set, so every view is inflated with its defaults.
     */
    private static AttributeSet attrs() {
        return Robolectric.buildAttributeSet().build();
    }

    /**
     * Width and height become layout params, so -2 means WRAP_CONTENT. Idling lets layout finish,
     * which gives the view a non-zero size before draw is called.
     */
    private static <V extends View> V host(V view, int width, int height) {
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(view, new ViewGroup.LayoutParams(width, height));
        idle();
        return view;
    }

    /**
     * Uses the view's current laid-out size, so a view that was never hosted has to be laid out by
     * hand first.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Rows run from top inclusive to bottom exclusive, every column is checked, and the scan
     * returns at the first match.
     */
    private static boolean any(Bitmap b, int top, int bottom, IntPredicate p) {
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (p.test(b.getPixel(x, y))) return true;
        return false;
    }

    /**
     * Requires exact ARGB equality, so antialiased edge pixels never count.
     */
    private static boolean has(Bitmap b, int colour) {
        return any(b, 0, b.getHeight(), c -> c == colour);
    }

    /**
     * Reads the resource id the drawable was created from, so the assertions compare ids rather
     * than pixels.
     */
    private static int image(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuItemCellDrawsIconPrefixAndTitleOrScoreCloud() {
        MenuItemCell cell = host(new MenuItemCell(app, attrs()), 200, 240);
        cell.setTitlePrefix("Level");
        cell.setTitle("Title");
        // 64x64 icon centred in 200x240: rows 88..152; prefix above, title or cloud below.
        Bitmap plain = draw(cell);
        assertTrue(has(plain, 0xff81c784));
        assertTrue(any(plain, 0, 88, INK));
        assertTrue(any(plain, 152, 240, INK));
        assertFalse(has(plain, CLOUD));

        // Setting a score replaces the title below the icon with the cloud, so ink disappears from
        // rows 152 to 240.
        cell.setScore(7);
        Bitmap scored = draw(cell);
        assertTrue(has(scored, CLOUD));
        assertFalse(any(scored, 152, 240, INK));
    }

    @Test
    public void progressScrollerDrawsProgressAndReportsTouchedFraction() {
        ProgressScroller bar = new ProgressScroller(app);
        // 220 pixels wide with 10 pixels of padding on each side leaves a 200-pixel track from
        // x=10 to x=210. Progress 0.25 fills it to x=60, so x=20 is filled and x=100 is not.
        bar.setPadding(10, 0, 10, 0);
        host(bar, 220, 20);
        bar.setProgress(0.25f);
        Bitmap b = draw(bar);
        assertEquals(0xff558b2f, b.getPixel(20, 10));
        assertEquals(0xffd7e4bb, b.getPixel(100, 10));

        List<Float> got = new ArrayList<>();
        bar.setOnProgressScrollListener(got::add);
        // Each row is an action and an x, with y fixed at 10. The fractions are (x-10)/200: x=60
        // gives 0.25, x=66 gives 0.28 and x=80 gives 0.35, the last measured against the
        // previously reported 0.25.
        for (float[] t : new float[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_DOWN, 60},
                {MotionEvent.ACTION_MOVE, 66}, {MotionEvent.ACTION_MOVE, 80}})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) t[0], t[1], 10, 0));
        // Runs any callbacks posted on the main looper before the collected list is checked.
        idle();
        // padding: nothing; 0.25; 0.28 is under 5% of the track; 0.35
        assertEquals(Arrays.asList(0.25f, 0.35f), got);
    }

    @Test
    public void pointBadgeAndProgressIndicatorDrawInTheirColours() {
        Bitmap badge = draw(host(new PointBadgeView(app, attrs()), -2, 85));
        assertTrue(has(badge, 0xffe65100));
        assertTrue(has(badge, Color.WHITE));

        // A 100-pixel bar at 0.42 fills up to about x=42, so x=30 has the fill colour and x=60 is
        // fully transparent (0).
        ProgressIndicator indicator = host(new ProgressIndicator(app), 100, 10);
        indicator.setProgress(0.42f);
        Bitmap bar = draw(indicator);
        assertEquals(0xff8bc34a, bar.getPixel(30, 5));
        assertEquals(0, bar.getPixel(60, 5));
    }

    @Test
    public void answersGroupSelectsOneEnabledOptionAndNotifies() {
        AnswersRadioGroup group = new AnswersRadioGroup(app, attrs());
        int[] notified = {0};
        group.setOnAnswerSelectedListener(() -> notified[0]++);
        // Each accepted click notifies once, and C's index is 2, so B returns to its normal image
        // once C is chosen.
        group.buttonB.performClick();
        group.buttonC.performClick();
        assertEquals(2, group.getCheckedIndex());
        assertEquals(2, notified[0]);
        assertEquals(R.drawable.answer_option_button_bg_normal1, image(group.buttonB.imageView));
        assertEquals(R.drawable.answer_option_button_bg_selected1, image(group.buttonC.imageView));

        // A click on a disabled option changes neither the selection nor the count.
        group.setOptionEnabled(0, false);
        group.buttonA.performClick();
        assertEquals(2, group.getCheckedIndex());
        assertEquals(2, notified[0]);

        // Disabling the whole group keeps C checked but switches its image to the disabled one.
        group.setEnabled(false);
        assertTrue(group.buttonC.getChecked());
        assertEquals(R.drawable.answer_option_button_bg_disabled1, image(group.buttonC.imageView));
    }

    @Test
    public void scrollDisplayerPicksTheArrowOverlappingMost() {
        ScrollDisplayerLayout sd = new ScrollDisplayerLayout(app, attrs());
        sd.setOrientation(LinearLayout.VERTICAL);
        host(sd, 64, 300); // up arrow rows 0..48, down arrow rows 252..300
        int[] at = new int[2];
        sd.getLocationOnScreen(at);
        // The rectangle is in screen coordinates. Rows 0 to 30 overlap only the up arrow, which
        // gives 1.
        assertEquals(1, sd.updateArrows(new Rect(at[0], at[1], at[0] + 64, at[1] + 30)));
        assertEquals(R.drawable.scroll_displayer_up_matched, image(sd.upArrow));
        // Rows 40 to 300 overlap the up arrow by 8 rows and the down arrow by 48, so the larger
        // overlap wins and the result is -1.
        assertEquals(-1, sd.updateArrows(new Rect(at[0], at[1] + 40, at[0] + 64, at[1] + 300)));
        assertEquals(R.drawable.scroll_displayer_down_matched, image(sd.downArrow));
        // Rows 100 to 200 touch neither arrow, so the result is 0 and the up arrow returns to its
        // plain drawable.
        assertEquals(0, sd.updateArrows(new Rect(at[0], at[1] + 100, at[0] + 64, at[1] + 200)));
        assertEquals(R.drawable.scroll_displayer_up, image(sd.upArrow));
    }

    @Test
    public void sentenceAndWordsWrapIntoRowsWhenNarrow() {
        // The index list has three entries, which matches the three underline views expected
        // below.
        ClozeSentence entry = new ClozeSentence("Tom is tall, and so am I.", "2,6,7", "tall,am,I,short", false);
        SentenceContainerLayout sentence = new SentenceContainerLayout(app, attrs());
        // The first argument acts as the available width. At 2000 the first child holds a single
        // row, and at 200 it wraps into several.
        sentence.loadEntry(2000, entry);
        assertEquals(1, ((ViewGroup) sentence.getChildAt(0)).getChildCount());
        sentence.loadEntry(200, entry);
        assertTrue(((ViewGroup) sentence.getChildAt(0)).getChildCount() > 1);
        assertEquals(3, sentence.underlineViews.size());
        UnderlineTextView blank = sentence.underlineViews.get(0);
        // The blank was never attached to a window, so it is laid out by hand at its measured size
        // before being drawn.
        blank.layout(0, 0, blank.getMeasuredWidth(), blank.getMeasuredHeight());
        Bitmap b = draw(blank); // the blank's text starts with a space: only the underline is here
        assertEquals(0xff74864d, b.getPixel(1, b.getHeight() - 2));

        WordsContainerLayout words = new WordsContainerLayout(app, attrs());
        words.loadEntry(2000, entry);
        assertEquals(1, words.getChildCount());
        words.loadEntry(200, entry);
        assertTrue(words.getChildCount() > 1);
    }

    @Test
    public void appPicassoResourceHandlerDecodesSampledDownAndByUri() throws Exception {
        // getRequestHandlers is not public, so it is reached by reflection. The loop keeps the
        // last ResourceRequestHandler it finds, and handler stays null if none is registered.
        Method handlers = Picasso.class.getDeclaredMethod("getRequestHandlers");
        handlers.setAccessible(true);
        ResourceRequestHandler handler = null;
        for (Object h : (List<?>) handlers.invoke(Picasso.get()))
            if (h instanceof ResourceRequestHandler) handler = (ResourceRequestHandler) h;

        Request sized = new Request.Builder(R.drawable.unknown_land).resize(32, 18).build();
        assertTrue(handler.canHandleRequest(sized));
        Bitmap b = handler.load(sized, 0).getBitmap(); // 128x72 halved twice
        assertEquals(32, b.getWidth());
        assertEquals(18, b.getHeight());

        // A resource URI by type and name with no resize decodes at the full 128-pixel width.
        Request named = new Request.Builder(Uri.parse(
                "android.resource://" + app.getPackageName() + "/drawable/unknown_land")).build();
        assertTrue(handler.canHandleRequest(named));
        assertEquals(128, handler.load(named, 0).getBitmap().getWidth());
    }

    @Test
    public void lessonImageLoadsIntoListRowThroughPicasso() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the beginner cell starts the lesson list. Its intent is replayed into the new
        // activity so that activity receives the same extras.
        home.findViewById(R.id.icll_beginner1).performClick();
        Intent intent = nextStarted();
        LessonsListActivity list = Robolectric.buildActivity(LessonsListActivity.class, intent).setup().get();
        Picasso.get().invalidate("file:///android_asset/lessonimages/ld1/ld1.png"); // load, not cache
        ImageView image = list.adapter.getView(0, null, list.listView).findViewById(R.id.iv_image);
        Bitmap expected = BitmapFactory.decodeStream(app.getAssets().open("lessonimages/ld1/ld1.png"));
        // Picasso decodes off the main thread, so each round advances the paused looper by 500 ms
        // and sleeps 50 ms of real time. It gives up after 20 rounds or stops as soon as the image
        // matches.
        for (int i = 0; i < 20 && !shows(image, expected); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(shows(image, expected));
    }

    private static boolean shows(ImageView v, Bitmap expected) {
        // sameAs compares the bitmaps' size, config and pixel data.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(expected);
    }

    @Test
    public void manifestBackupAgentIsCreated() throws Exception {
        // Reads the agent class name from the manifest, and building the agent by that name proves
        // the class exists and extends BackupAgent.
        String name = app.getApplicationInfo().backupAgentName;
        assertEquals(EngListeningBackupAgent.class.getName(), name);
        BackupAgent agent = Robolectric.buildBackupAgent(
                Class.forName(name).asSubclass(BackupAgent.class)).create().get();
        assertEquals(app.getPackageName(), agent.getPackageName());
    }
}
