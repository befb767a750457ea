/*
 * Shows one group of lessons, chosen by the "prefix" extra, as a list loaded from the database,
 * and opens the matching lesson screen when a row is tapped. setupList runs on every resume: it
 * resets the layout, calls loadLessons to pick the lesson type and screen title, and installs a
 * click listener that reaches openLesson either directly or after an interstitial ad. When a
 * lesson screen started with request code 100 returns RESULT_OK, this activity hands that result's
 * data to its own caller and closes.
 */
package com.ralvivex.listening.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ads.interstitial.InterstitialManager;
import app.download.AnalyticsLogger;
import app.download.DatabaseHelper;
import app.lesson.AdvancedLesson;
import app.lesson.BeginnerOneLesson;
import app.lesson.BeginnerThreeLesson;
import app.lesson.BeginnerTwoLesson;
import app.lesson.IntermediateTwoLesson;
import app.lesson.IntermediateOneLesson;
import app.lesson.Lesson;
import app.common.base.billing.AdStatus;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ralvivex.listening.widget.PointBadgeView;

import java.util.List;

public class LessonsListActivity extends ShareBaseActivity {

    /**
     * Created once in onCreate; the row click listener asks it to show an ad before opening a
     * lesson unless AdStatus reports the user as ad-free.
     */
    public InterstitialManager manager;

    // List
    public ListView listView;
    /**
     * Replaced by loadLessons each time a known prefix is matched; an unknown prefix leaves it
     * unchanged.
     */
    public LessonAdapter adapter;

    // Adapter
    public class LessonAdapter extends ArrayAdapter<Lesson> {

        /**
         * The same list passed to the superclass; getCount and getItem read this reference
         * directly.
         */
        public List<Lesson> items;
        /**
         * Holds the child views of one inflated row and is stored as that row's tag, so a recycled
         * row skips the findViewById lookups.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView sentence;
            public LinearLayout pointLayout;
            public PointBadgeView pointBadge;
        }

        /**
         * The row layout id goes to the superclass, but getView inflates its rows itself and does
         * not rely on ArrayAdapter's own row creation.
         */
        public LessonAdapter(Context context, List<Lesson> _items) {
            super(context, R.layout.lessons_list_item, _items);

            items = _items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Lesson getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a brand-new row is inflated and given a holder; a recycled convertView already
            // carries its ViewHolder as its tag.
            if (convertView == null) {
                // Passing parent with attach false gives the row the list's layout params while
                // leaving it to the ListView to add the row.
                convertView = LayoutInflater.from(LessonsListActivity.this).inflate(R.layout.lessons_list_item, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_image);
                holder.title = (TextView)convertView.findViewById(R.id.tv_title);
                holder.sentence = (TextView)convertView.findViewById(R.id.tv_sentence);

                holder.pointLayout = (LinearLayout)convertView.findViewById(R.id.ll_point);
                holder.pointBadge = (PointBadgeView)convertView.findViewById(R.id.pbv_point);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Lesson item = getItem(position);
            holder.title.setText(item.getLabel());
            holder.sentence.setText(item.getHint());
            // Load the lesson image with a placeholder
            RequestCreator requestCreator = Picasso.get().load(item.getImagePath());
            // The placeholder shows until Picasso delivers the image; because the target is a
            // recycled ImageView, loading into it again replaces any request still pending for an
            // earlier row.
            requestCreator.placeholder(R.drawable.unknown);
            requestCreator.into(holder.icon);
            // Show Point
            if (item.isScored()) {
                holder.pointLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space of the point area, so scored and
                // unscored rows lay out alike.
                holder.pointLayout.setVisibility(View.INVISIBLE);
            }
            // The badge text is set even when the area is hidden, so a recycled row never keeps
            // the previous lesson's points.
            holder.pointBadge.setPoint(item.getPointsText());

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the first onResume, because the click listener installed by setupList uses
        // it.
        manager = new InterstitialManager(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because setupList runs here, the layout, adapter, title and listener are recreated each
        // time the activity returns to the foreground, for example after a lesson screen closes.
        setupList();
    }

    public final void setupList() {
        // The content view has to be set first; the list view here and the title view in
        // loadLessons are looked up in it.
        setContentView(R.layout.activity_lessons_list);

        listView = (ListView)findViewById(R.id.lv_lessons);

        // Expected to be one of "ld1" to "ld6"; it picks both the lesson type and the title in
        // loadLessons and is added to the logged screen name.
        String prefix = getIntent().getExtras().getString("prefix");

        loadLessons(prefix);

        // Logging when screen load
        AnalyticsLogger.logScreenView(getApplication(), "Lesson's list Screen - " + prefix);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // lesson and position are final so the Runnable handed to the ad manager can still
                // use them after onItemClick returns.
                final Lesson lesson = (Lesson)parent.getItemAtPosition(position);
                AnalyticsLogger.logActionEvent(getApplication(), "Lessons List Item Selected", lesson.getLabel());

                // Ad-free users open the lesson at once; otherwise openLesson runs only when the
                // ad manager invokes the Runnable.
                if (AdStatus.isAdFree()) {
                    openLesson(lesson, position);
                } else {
                    manager.showAd(new Runnable() {
                        public void run() {
                            openLesson(lesson, position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the lesson screen from the lesson's concrete class and passes the tapped row as
     * "Number"; for example, the third row of an IntermediateOneLesson list starts Lesson4Activity
     * with Number 2. A null lesson or any other class starts nothing.
     */
    public void openLesson(Lesson lesson, int position) {
        Intent intent = null;
        if (lesson != null && lesson instanceof BeginnerOneLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson1Activity.class);
        } else if (lesson != null && lesson instanceof BeginnerTwoLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson2Activity.class);
        } else if (lesson != null && lesson instanceof BeginnerThreeLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson3Activity.class);
        } else if (lesson != null && lesson instanceof IntermediateOneLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson4Activity.class);
        } else if (lesson != null && lesson instanceof IntermediateTwoLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson5Activity.class);
        } else if (lesson != null && lesson instanceof AdvancedLesson) {
            intent = new Intent(LessonsListActivity.this, Lesson6Activity.class);
        } else {
            return;
        }

        intent.putExtra("Number", position);
        // Request code 100 is the one onActivityResult checks before passing the result upward.
        startActivityForResult(intent, 100);
    }

    /**
     * Each prefix pairs one Lesson subclass's loadAll over the shared readable database with that
     * group's title strings; "ld3", for example, loads BeginnerThreeLesson rows and sets the title
     * to the lesson3 prefix string, a colon and the lesson3 title. An unknown prefix sets no
     * adapter and leaves the title as the layout has it.
     */
    public final void loadLessons(String prefix) {
        TextView titleTextView = (TextView)findViewById(R.id.tv_lesson_title);
        if( prefix.equals("ld1")) {
            adapter = new LessonAdapter(this, BeginnerOneLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson1_title_prefix) + ": " + getString(R.string.lesson1_title));
        }
        else if( prefix.equals("ld2")) {
            adapter = new LessonAdapter(this, BeginnerTwoLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson2_title_prefix) + ": " + getString(R.string.lesson2_title));
        }
        else if( prefix.equals("ld3")) {
            adapter = new LessonAdapter(this, BeginnerThreeLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson3_title_prefix) + ": " + getString(R.string.lesson3_title));
        }
        else if( prefix.equals("ld4")) {
            adapter = new LessonAdapter(this, IntermediateOneLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson4_title_prefix) + ": " + getString(R.string.lesson4_title));
        }
        else if( prefix.equals("ld5")) {
            adapter = new LessonAdapter(this, IntermediateTwoLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson5_title_prefix) + ": " + getString(R.string.lesson5_title));
        }
        else if( prefix.equals("ld6")) {
            adapter = new LessonAdapter(this, AdvancedLesson.loadAll(LessonsListActivity.this, DatabaseHelper.getInstance(this).getReadableDatabase()));
            listView.setAdapter(adapter);

            titleTextView.setText(getString(R.string.lesson6_title_prefix) + ": " + getString(R.string.lesson6_title));
        }
        else {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 100 is passed on; any other result leaves this list
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // pass data
                setResult(RESULT_OK, data);

                // setResult comes before finish so the caller receives this data along with
                // RESULT_OK.
                finish();
            }
        }
    }
}
