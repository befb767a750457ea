/*
 * Builds the home screen: a toolbar, a switch between a lessons page and a menu page, six
 * lesson-group cells that each show a total score read from preferences, and menu cells that open
 * bookmarks, purchases, an email chooser, instructions, recommended apps and a website. setupViews
 * runs on every resume, so scores are read again and listeners set again whenever the screen
 * returns. Lesson cells start LessonsListActivity with a prefix and request code 100; when that
 * returns RESULT_OK with a prefix in its data, onActivityResult starts the lesson screen for that
 * prefix at item 0.
 */
package com.ralvivex.listening.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.download.AnalyticsLogger;
import app.prefs.AppPrefs;

import com.ralvivex.listening.R;
import com.ralvivex.listening.widget.ItemCellLayout;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set once here; setupViews only looks views up in it, which lets it run
        // again on each resume.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running setupViews here makes every lesson cell read its score from preferences again
        // whenever this screen comes back to the front.
        setupViews();
    }

    /**
     * Adds up the stored points of one lesson group: "count_" plus the prefix gives how many
     * entries exist, and each entry is read from "point_", the prefix, "_" and its 1-based index.
     * For "ld1" with a count of 3 and stored points 2, 0 and 5, the keys point_ld1_1 to
     * point_ld1_3 give a score of 7.
     */
    public final int getScore(String lessonPrefix) {
        String countKey = "count_" + lessonPrefix;
        // A missing count reads as 0, so the loop never runs and the score is 0.
        int count = AppPrefs.getInt(this, countKey, 0);

        int point = 0;
        for (int i = 0; i < count; i++) {
            // Keys are numbered from 1, so entry i of the loop reads index i + 1.
            String pointKey = "point_" + lessonPrefix + "_" + String.valueOf(i + 1);
            point += AppPrefs.getInt(this, pointKey, 0);
        }

        return point;
    }

    public final void setupViews() {
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar before getSupportActionBar is called
        // below, or there is no bar to configure.
        setSupportActionBar(toolbar);

        AnalyticsLogger.logScreenView(getApplication(), "Main Screen");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Action bar display options
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is turned off while the home icon is turned on.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final RadioGroup menuGroup = (RadioGroup)findViewById(R.id.rg_main_page);

        final ImageView menuButton = (ImageView)findViewById(R.id.iv_main_menu);

        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.ll_main_page);
        final LinearLayout menuLayout = (LinearLayout)findViewById(R.id.ll_menu_page);

        // The starting page follows whichever radio button is checked when the views are set up;
        // if neither is checked, both layouts keep the visibility the layout file gives them and
        // nothing is logged.
        if (menuGroup.getCheckedRadioButtonId() == R.id.rb_main_page) {
            menuButton.setImageResource(R.drawable.img_mainpage);
            mainLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);

            AnalyticsLogger.logActionEvent(getApplication(), "Main Screen", "Main Page");
        } else if (menuGroup.getCheckedRadioButtonId() == R.id.rb_menu_page) {
            menuButton.setImageResource(R.drawable.img_menupage);
            mainLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);

            AnalyticsLogger.logActionEvent(getApplication(), "Main Screen", "Menu Page");
        }

        // With a click listener on each button, a tap switches the page and logs the page event
        // even when that button is already checked.
        findViewById(R.id.rb_main_page).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuButton.setImageResource(R.drawable.img_mainpage);
                mainLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);

                AnalyticsLogger.logActionEvent(getApplication(), "Main Screen", "Main Page");
            }
        });


        findViewById(R.id.rb_menu_page).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuButton.setImageResource(R.drawable.img_menupage);
                mainLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);

                AnalyticsLogger.logActionEvent(getApplication(), "Main Screen", "Menu Page");
            }
        });

        // Beginner1
        ItemCellLayout cellLayout = (ItemCellLayout)findViewById(R.id.icll_beginner1);
        cellLayout.setIcon(R.drawable.ic_beginner1);
        cellLayout.setTitlePrefix(getString(R.string.lesson1_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson1_title));
        // Each lesson cell shows the score for the same prefix it passes to LessonsListActivity,
        // here "ld1".
        cellLayout.setScore(getScore("ld1"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Beginner I");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld1");
                // Request code 100 routes the list screen's result to onActivityResult below.
                startActivityForResult(intent, 100);
            }
        });

        // Beginner2
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_beginner2);
        cellLayout.setIcon(R.drawable.ic_beginner2);
        cellLayout.setTitlePrefix(getString(R.string.lesson2_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson2_title));
        // The remaining lesson cells repeat the same pattern, moving to the next prefix and the
        // next pair of title strings each time.
        cellLayout.setScore(getScore("ld2"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Beginner II");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld2");
                startActivityForResult(intent, 100);
            }
        });

        // Beginner3
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_beginner3);
        cellLayout.setIcon(R.drawable.ic_beginner3);
        cellLayout.setTitlePrefix(getString(R.string.lesson3_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson3_title));
        cellLayout.setScore(getScore("ld3"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Beginner III");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld3");
                startActivityForResult(intent, 100);
            }
        });

        // Intermediate
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_intermediate1);
        cellLayout.setIcon(R.drawable.ic_intermediate1);
        cellLayout.setTitlePrefix(getString(R.string.lesson4_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson4_title));
        cellLayout.setScore(getScore("ld4"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Intermediate I");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld4");
                startActivityForResult(intent, 100);
            }
        });

        // Intermediate
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_intermediate2);
        cellLayout.setIcon(R.drawable.ic_intermediate2);
        cellLayout.setTitlePrefix(getString(R.string.lesson5_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson5_title));
        cellLayout.setScore(getScore("ld5"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Intermediate II");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld5");
                startActivityForResult(intent, 100);
            }
        });

        // Advanced
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_advanced);
        cellLayout.setIcon(R.drawable.ic_advanced);
        cellLayout.setTitlePrefix(getString(R.string.lesson6_title_prefix));
        cellLayout.setTitle(getString(R.string.lesson6_title));
        cellLayout.setScore(getScore("ld6"));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Main Page Item Pressed", "Advanced");

                Intent intent = new Intent(MainActivity.this, LessonsListActivity.class);
                intent.putExtra("prefix", "ld6");
                startActivityForResult(intent, 100);
            }
        });

        // Bookmark
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_bookmark);
        // The menu cells set no title prefix and no score, and use startActivity, so they never
        // send a result back here.
        cellLayout.setIcon(R.drawable.ic_bookmark_star);
        cellLayout.setTitle(getString(R.string.menu_bookmark));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "Bookmark");

                Intent intent = new Intent(MainActivity.this, BookmarksActivity.class);
                startActivity(intent);
            }
        });

        // Remove Ads
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_remove_ads);
        cellLayout.setIcon(R.drawable.ic_ads);
        cellLayout.setTitle(getString(R.string.menu_remove_ads));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "Remove Ads");

                Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                startActivity(intent);
            }
        });

        // Contact Us
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_contact_us);
        cellLayout.setIcon(R.drawable.ic_contact_us);
        cellLayout.setTitle(getString(R.string.menu_contact_us));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "Contact Us");

                // Implicit intent for launch email app
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","contact@site.example", null));
                // The subject is the app's name followed by a fixed suffix; the body is left
                // empty.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " for Android");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick which email app handles the message each time.
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        // Instruction
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_instructions);
        cellLayout.setIcon(R.drawable.ic_instructions);
        cellLayout.setTitle(getString(R.string.menu_instructions));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "FAQs");

                Intent intent = new Intent(MainActivity.this, InstructionsActivity.class);
                startActivity(intent);
            }
        });

        // Recommended Apps
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_recommended_apps);
        cellLayout.setIcon(R.drawable.ic_recommendation);
        cellLayout.setTitle(getString(R.string.menu_recommended_apps));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "Recommended Apps");

                Intent intent = new Intent(MainActivity.this, RecommendedAppsActivity.class);
                startActivity(intent);
            }
        });

        // Visit Website
        cellLayout = (ItemCellLayout)findViewById(R.id.icll_visit_website);
        cellLayout.setIcon(R.drawable.ic_visit_web);
        cellLayout.setTitle(getString(R.string.menu_visit_website));
        cellLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logActionEvent(getApplication(), "Menu Page Item Pressed", "Visit Website");

                // A generic view intent with a web address lets the system choose which app opens
                // the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.site.example"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling the superclass, keeping the menu enabled as it is.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 100 is handled; this is the data
        // LessonsListActivity passes on when a lesson screen finishes with RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // from LessonsListActivity
                String lessonPrefix = data.getExtras().getString("prefix");
                if (lessonPrefix == null)
                    return;

                Intent intent;

                // "ld2" to "ld6" each map to the lesson screen of the same number; "ld1" and any
                // other value fall through to the return, so no screen opens.
                if (lessonPrefix.equals("ld2")) {
                    intent = new Intent(MainActivity.this, Lesson2Activity.class);
                }
                else if (lessonPrefix.equals("ld3")) {
                    intent = new Intent(MainActivity.this, Lesson3Activity.class);
                }
                else if (lessonPrefix.equals("ld4")) {
                    intent = new Intent(MainActivity.this, Lesson4Activity.class);
                }
                else if (lessonPrefix.equals("ld5")) {
                    intent = new Intent(MainActivity.this, Lesson5Activity.class);
                }
                else if (lessonPrefix.equals("ld6")) {
                    intent = new Intent(MainActivity.this, Lesson6Activity.class);
                }
                else {
                    return;
                }

                // Number 0 opens the chosen lesson screen at its first item, and request code 100
                // means its own successful result comes back through this method again.
                intent.putExtra("Number", 0);
                startActivityForResult(intent, 100);
            }
        }
    }
}
