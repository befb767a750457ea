/*
 * Drives the app in Robolectric to check three things: starring lessons in the toolbar fills the
 * bookmarks screen, the FAQ page's JavaScript bridge opens a mail chooser, and each menu-page
 * entry starts its target. The helpers form one chain. A click makes the app start an Intent,
 * nextStarted hands that Intent back, and startNext builds the activity it names, so a test walks
 * from screen to screen by following the app's own intents. The activities built along the way
 * stay alive, so bookmarks set in lesson screens appear once the bookmarks screen is paused and
 * resumed.
 */
package com.ralvivex.listening;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralvivex.listening.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookmarksMenuTest extends AppTestBase {
    /**
     * Prefix of the URLs that WebViews use to load bundled asset pages, so the expected page names
     * can be compared as full URLs.
     */
    private static final String ASSET = "file:///android_asset/";

    /**
     * Resolves the component class of the most recently started Intent by reflection and builds
     * that activity with the same Intent through the full setup lifecycle. Extras the screen
     * reads, such as a lesson number, therefore reach it exactly as the app sent them.
     */
    private ActivityController<? extends Activity> startNext() throws Exception {
        Intent i = nextStarted();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup();
    }

    /**
     * Clicks a view and returns the activity that the click started, so the view must start an
     * activity when clicked.
     */
    private Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return startNext().get();
    }

    /**
     * Opens the list for a level through its home cell, then taps a row. The position is
     * zero-based: position 1 opens the level's second lesson, which the bookmarks test later reads
     * back as number "2".
     */
    private Activity lesson(Activity home, int levelCell, int position) throws Exception {
        ((ListView) open(home, levelCell).findViewById(R.id.lv_lessons))
                .performItemClick(null, position, position);
        return startNext().get();
    }

    /**
     * Optionally clicks the bookmark menu item, idles so the toggle and icon update finish, then
     * returns the drawable resource the toolbar icon was created from. With click false it only
     * reports the current state, as ic_toolbar_bookmark_on or _off.
     */
    private int star(Activity lesson, boolean click) {
        if (click) shadowOf(lesson).clickMenuItem(R.id.bookmark);
        idle();
        Toolbar bar = lesson.findViewById(R.id.toolbar);
        return shadowOf(bar.getMenu().findItem(R.id.bookmark).getIcon()).getCreatedFromResId();
    }

    private static String url(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * The mail intent must arrive wrapped in a chooser as EXTRA_INTENT. For a mailto Uri the
     * scheme-specific part is the bare address, so "mailto:x@y" yields "x@y".
     */
    private void assertMail(String to) {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(to, mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void toolbarStarBookmarksLessonsThatTheBookmarksScreenListsAndOpens() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.icll_bookmark).performClick();
        ActivityController<? extends Activity> marks = startNext();
        Activity b = marks.get();
        ListView list = b.findViewById(R.id.lv_lessons);
        // With no bookmarks yet, the screen hides the list and shows the description with its
        // asset comment page in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_description).getVisibility());
        assertEquals(ASSET + "bookmark_comment.html", url(b, R.id.wv_comment));

        Activity advanced = lesson(home, R.id.icll_advanced, 1);
        assertEquals(R.drawable.ic_toolbar_bookmark_off, star(advanced, false));
        assertEquals(R.drawable.ic_toolbar_bookmark_on, star(advanced, true));
        assertEquals(R.drawable.ic_toolbar_bookmark_off, star(advanced, true));
        star(advanced, true);
        star(lesson(home, R.id.icll_beginner1, 0), true);

        // Pausing and resuming the bookmarks screen makes it pick up the stars set in the other
        // activities, which switches it from the description to the list.
        marks.pause().resume();
        list = b.findViewById(R.id.lv_lessons);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.ll_description).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        String[] levels = {"BEGINNER I", "ADVANCED"};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(levels[i], ((TextView) row.findViewById(R.id.tv_section_title)).getText());
        }
        // Row 1 is the ADVANCED bookmark, so the tap must open the sixth level's screen on the
        // lesson numbered "2".
        list.performItemClick(null, 1, 1);
        Activity opened = startNext().get();
        assertTrue(opened instanceof Lesson6Activity);
        assertEquals("2", ((Lesson6Activity) opened).currentLesson.getNumber());
    }

    @Test
    public void faqPageBridgeContactUsOpensMailChooser() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity faq = open(home, R.id.icll_instructions);
        WebView page = faq.findViewById(R.id.wv_faqs);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(ASSET + "faqs_page.html", shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        ((InstructionsActivity.JsBridge) shadow.getJavascriptInterface("AndroidFunction")).contactUs();
        assertMail("support@mail.example");
    }

    @Test
    public void menuPageEntriesOpenTheirTargets() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the menu radio button shows the menu page in place of the main page; both pages
        // belong to the home activity.
        home.findViewById(R.id.rb_menu_page).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu_page).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_main_page).getVisibility());

        home.findViewById(R.id.icll_contact_us).performClick();
        assertMail("contact@site.example");

        // The website entry uses a plain ACTION_VIEW intent with the URL as data, not a chooser.
        home.findViewById(R.id.icll_visit_website).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.site.example", web.getDataString());

        Activity apps = open(home, R.id.icll_recommended_apps);
        assertTrue(apps instanceof RecommendedAppsActivity);
        assertEquals(ASSET + "recommended_apps.html", url(apps, R.id.wv_recommended_apps));

        // Each of these entries starts a separate activity, which open builds to confirm its type.
        assertTrue(open(home, R.id.icll_instructions) instanceof InstructionsActivity);
        assertTrue(open(home, R.id.icll_bookmark) instanceof BookmarksActivity);
        assertTrue(open(home, R.id.icll_remove_ads) instanceof PurchaseActivity);
    }
}
