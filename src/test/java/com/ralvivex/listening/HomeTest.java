package com.ralvivex.listening;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvivex.listening.activity.MainActivity;
import com.ralvivex.listening.widget.ItemCellLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {
    private static final int[] LEVEL_CELLS = {R.id.icll_beginner1, R.id.icll_beginner2,
            R.id.icll_beginner3, R.id.icll_intermediate1, R.id.icll_intermediate2, R.id.icll_advanced};
    private static final int[] LEVEL_TITLES = {R.string.lesson1_title, R.string.lesson2_title,
            R.string.lesson3_title, R.string.lesson4_title, R.string.lesson5_title, R.string.lesson6_title};

    @Test
    public void launcherIntentOpensHomeWithSixLevelCells() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int i = 0; i < LEVEL_CELLS.length; i++) {
            ItemCellLayout cell = home.findViewById(LEVEL_CELLS[i]);
            assertEquals(View.VISIBLE, cell.getVisibility());
            assertEquals(app.getString(LEVEL_TITLES[i]), cell.titleView.getText().toString());
            assertEquals(View.VISIBLE, cell.titleView.getVisibility());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_page).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_menu_page).getVisibility());
    }
}
