/*
 * Checks the state the application sets up at start and the home screen that the launcher intent
 * opens. The first test confirms the static app instance, the http.agent property, the default
 * response cache, the download queue's context and Picasso, then that the launcher resolves to
 * MainActivity with six titled level cells. The second test seeds saved points so that one cell
 * shows a score in place of its title, then flips the radio buttons between the main and menu
 * pages.
 */
package com.ralvivex.listening;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ralvivex.listening.activity.MainActivity;
import com.ralvivex.listening.widget.ItemCellLayout;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ResponseCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * Parallel to LEVEL_TITLES: index i pairs a level's home cell with the string it must show as
     * its title.
     */
    private static final int[] LEVEL_CELLS = {R.id.icll_beginner1, R.id.icll_beginner2,
            R.id.icll_beginner3, R.id.icll_intermediate1, R.id.icll_intermediate2, R.id.icll_advanced};
    private static final int[] LEVEL_TITLES = {R.string.lesson1_title, R.string.lesson2_title,
            R.string.lesson3_title, R.string.lesson4_title, R.string.lesson5_title, R.string.lesson6_title};

    @Test
    public void launcherIntentStartsTheAppAndOpensHomeWithSixLevelCells() throws Exception {
        // app comes from the test base, so this proves the application object stored itself in the
        // static instance field during creation.
        assertSame(app, EngListeningApp.instance);
        // The app writes this system-wide property at start, so every HTTP client that reads
        // http.agent sends the package name in its user agent.
        assertTrue(System.getProperty("http.agent").contains("com.ralvivex.listening1.0"));
        assertNotNull(ResponseCache.getDefault());
        assertSame(app, EngListeningApp.getDownloadQueue().context);
        assertNotNull(Picasso.get());

        // Asks the package manager for the manifest's launcher entry, so the test checks which
        // activity a real launch would open.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int i = 0; i < LEVEL_CELLS.length; i++) {
            ItemCellLayout cell = home.findViewById(LEVEL_CELLS[i]);
            assertEquals(View.VISIBLE, cell.getVisibility());
            // With no saved points, each cell shows its title text from the matching string
            // resource.
            assertEquals(app.getString(LEVEL_TITLES[i]), cell.titleView.getText().toString());
            assertEquals(View.VISIBLE, cell.titleView.getVisibility());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_page).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_menu_page).getVisibility());
    }

    @Test
    public void radioGroupTogglesPagesAndCellsShowTheLevelScore() {
        // The cell must show "15", which is point_ld2_1 + point_ld2_3 = 10 + 5. The 7 saved for
        // lesson 4 lies beyond count_ld2 = 3 and is not in the sum.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("count_ld2", 3)
                .putInt("point_ld2_1", 10).putInt("point_ld2_3", 5).putInt("point_ld2_4", 7).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        ItemCellLayout cell = home.findViewById(R.id.icll_beginner2);
        assertEquals("15", cell.scoreText.getText().toString());
        assertEquals(View.VISIBLE, cell.scoreContainer.getVisibility());
        // Once a score shows, the title becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, cell.titleView.getVisibility());

        // The menu button's drawable follows the selected page: img_menupage on the menu page and
        // img_mainpage on the main page.
        ImageView menuButton = home.findViewById(R.id.iv_main_menu);
        home.findViewById(R.id.rb_menu_page).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_main_page).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu_page).getVisibility());
        assertEquals(R.drawable.img_menupage, shadowOf(menuButton.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.rb_main_page).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_page).getVisibility());
        assertEquals(R.drawable.img_mainpage, shadowOf(menuButton.getDrawable()).getCreatedFromResId());
    }
}
