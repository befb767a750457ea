/*
 * Lists the bookmarked lessons from all six lesson levels and opens the matching lesson screen
 * when one is tapped. initViews runs on every onResume: it rebuilds the layout, reloads every
 * lesson from the shared database helper, keeps those whose isBookmarked is true and binds them
 * through BookmarkAdapter. Bookmarks changed inside a lesson screen therefore show up on return.
 * When nothing is bookmarked, the list is hidden and a bundled HTML note is shown instead.
 */
package com.ralvivex.listening.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AnalyticsLogger;
import app.download.DatabaseHelper;
import app.lesson.AdvancedLesson;
import app.lesson.BeginnerOneLesson;
import app.lesson.BeginnerThreeLesson;
import app.lesson.BeginnerTwoLesson;
import app.lesson.IntermediateTwoLesson;
import app.lesson.IntermediateOneLesson;
import app.lesson.Lesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ralvivex.listening.widget.PointBadgeView;

import java.util.ArrayList;
import java.util.List;

public class BookmarksActivity extends ShareBaseActivity {
	public ListView lessonList;
	public LinearLayout descriptionLayout;
	public BookmarkAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calling initViews here rather than in onCreate re-inflates the layout and re-queries
		// bookmarks each time the screen returns to the foreground.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public final void initViews() {
		AnalyticsLogger.logScreenView(getApplication(), "Bookmark Screen");
		setContentView(R.layout.activity_bookmarks);
		lessonList = (ListView) findViewById(R.id.lv_lessons);
		descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
		// loadBookmarks sets the visibility of lessonList and descriptionLayout, so both must be
		// found before it runs.
		loadBookmarks();

		lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long index) {
				Intent intent;
				Lesson lesson = (Lesson) parent.getItemAtPosition(position);
				int lesNum;
				try {
					// Lesson numbers are 1-based and the lesson screens take a 0-based index, so
					// "3" becomes 2; a non-numeric number falls back to the first lesson, 0.
					lesNum = Integer.valueOf(lesson.getNumber()) -1;
				} catch (NumberFormatException e) {
					lesNum = 0;
				}
				// Each lesson class maps to one lesson activity; a lesson of any other type
				// returns without navigating.
				if (lesson != null && lesson instanceof BeginnerOneLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson1Activity.class);
				} else if (lesson != null && lesson instanceof BeginnerTwoLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson2Activity.class);
				} else if (lesson != null && lesson instanceof BeginnerThreeLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson3Activity.class);
				} else if (lesson != null && lesson instanceof IntermediateOneLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson4Activity.class);
				} else if (lesson != null && lesson instanceof IntermediateTwoLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson5Activity.class);
				} else if (lesson != null && lesson instanceof AdvancedLesson) {
					intent = new Intent(BookmarksActivity.this, Lesson6Activity.class);
				} else {
					return;
				}
				// The receiving activity reads this "Number" extra as the lesson index, defaulting
				// to 0 when it is absent.
				intent.putExtra("Number", lesNum);
				startActivity(intent);
			}

		});
	}

	public final void loadBookmarks() {
		ArrayList<Lesson> bookmarks = new ArrayList<Lesson>();

		DatabaseHelper dataHelper = DatabaseHelper.getInstance(this);
		SQLiteDatabase db = dataHelper.getReadableDatabase();

		ArrayList<Lesson> lessons = new ArrayList<Lesson>();
		// The append order sets the list order: every BeginnerOne lesson first, through to every
		// Advanced lesson last, each level in its loadAll order.
		lessons.addAll(BeginnerOneLesson.loadAll(this, db));
		lessons.addAll(BeginnerTwoLesson.loadAll(this, db));
		lessons.addAll(BeginnerThreeLesson.loadAll(this, db));
		lessons.addAll(IntermediateOneLesson.loadAll(this, db));
		lessons.addAll(IntermediateTwoLesson.loadAll(this, db));
		lessons.addAll(AdvancedLesson.loadAll(this, db));

		for (Lesson lesson: lessons){
			if (lesson.isBookmarked())
				bookmarks.add(lesson);
		} 
		// An empty result swaps the list for a description pane that loads a local asset page
		// explaining bookmarks.
		if (bookmarks.isEmpty()){
			lessonList.setVisibility(View.GONE);
			descriptionLayout.setVisibility(View.VISIBLE);
			WebView wvComment = (WebView) findViewById(R.id.wv_comment);
			wvComment.loadUrl("file:///android_asset/bookmark_comment.html");
		} else {
			lessonList.setVisibility(View.VISIBLE);
			descriptionLayout.setVisibility(View.GONE);
		}

		// The adapter is set even when empty, so the list never keeps rows from an earlier resume.
		adapter = new BookmarkAdapter(this, bookmarks);

		lessonList.setAdapter(adapter);
	}


	/**
	 * Binds each Lesson to a lessons_list_item row, using a view holder stored in the row's tag to
	 * avoid repeated findViewById calls.
	 */
	public class BookmarkAdapter extends ArrayAdapter<Lesson> {
		public List<Lesson> items;

		public BookmarkAdapter(Context context, List<Lesson> items) {
			super(context, R.layout.lessons_list_item, items);
			this.items = items;
		}

		public class ItemViewHolder {
			public ImageView image;
			public TextView sectionTitle;
			public TextView title;
			public TextView sentence;
			public LinearLayout pointLayout;
			public PointBadgeView pointBadge;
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

			ItemViewHolder holder;
			// A null convertView means a new row; otherwise the holder saved in its tag is reused.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(BookmarksActivity.this).inflate( R.layout.lessons_list_item, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_section_title);
				holder.sentence = (TextView) convertView.findViewById(R.id.tv_sentence);
				holder.pointLayout = (LinearLayout) convertView.findViewById(R.id.ll_point);
				holder.pointBadge = (PointBadgeView) convertView.findViewById(R.id.pbv_point);

				convertView.setTag(holder);
			} else
				holder = (ItemViewHolder) convertView.getTag();

			Lesson lesson = getItem(position);
			// Rows are recycled, so every field is set on each bind; the section title is forced
			// visible and shows the level name in upper case.
			holder.sectionTitle.setVisibility(View.VISIBLE);
			holder.sectionTitle.setText(lesson.getLevelName().toUpperCase());
			holder.title.setText(lesson.getLabel());
			holder.sentence.setText(lesson.getHint());
			RequestCreator imgReq = Picasso.get().load(lesson.getImagePath());
			imgReq.placeholder(R.drawable.unknown);
			imgReq.into(holder.image);
			// INVISIBLE rather than GONE keeps the row height the same whether or not the lesson
			// is scored; the badge text is updated in both cases.
			if (lesson.isScored()) {
				holder.pointLayout.setVisibility(View.VISIBLE);
			} else {
				holder.pointLayout.setVisibility(View.INVISIBLE);					
			}
			holder.pointBadge.setPoint(lesson.getPointsText());

			return convertView;
		}

	}
}
