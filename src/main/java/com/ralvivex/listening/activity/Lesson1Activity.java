/*
 * Runs the first beginner exercise, where the user drags words into slots of a sentence. onCreate
 * loads every BeginnerOneLesson and shows the one chosen by the "Number" extra, sizing the
 * sentence and word containers to the screen width, or two thirds of it in landscape.
 * startWordDrag begins a drag on draggerLayout with a custom shadow and installs a listener for
 * it. The listener rebuilds the shadow's on-screen rectangle from each event, highlights the
 * sentence slots it overlaps, scrolls when the scroll arrows say so, and on drop hands the word
 * view to the sentence. A wrong answer locks the word container; refreshState unlocks it while the
 * lesson is pending.
 */
package com.ralvivex.listening.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.download.AnalyticsLogger;
import app.download.DatabaseHelper;
import app.lesson.BeginnerOneLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ralvivex.listening.widget.ScrollDisplayerLayout;
import com.ralvivex.listening.widget.SentenceContainerLayout;
import com.ralvivex.listening.widget.WordOptionView;
import com.ralvivex.listening.widget.WordsContainerLayout;

public class Lesson1Activity extends LessonBaseActivity {
	public ScrollDisplayerLayout scrollDisplayer = null; 
	public ScrollView scrollView = null;
	public LinearLayout draggerLayout = null;
	public SentenceContainerLayout sentenceContainer;
	public WordsContainerLayout wordsContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DatabaseHelper dataHelper = DatabaseHelper.getInstance(this);
		SQLiteDatabase db = dataHelper.getReadableDatabase();

		// lessons is assigned before inflateLayout, which passes the chosen index to loadLesson.
		lessons = BeginnerOneLesson.loadAll(this, db);

		inflateLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPlayAudio(View view) {
		super.onPlayAudio(view);
	}

	@Override
	public void inflateLayout() {
		setContentView(R.layout.activity_lesson1);
		// Without a "Number" extra the first lesson, index 0, is shown.
		loadLesson(getIntent().getIntExtra("Number", 0));
		AnalyticsLogger.logScreenView(getApplication(), "Lesson1 Screen");
	}

	@Override
	public void loadLesson(int lessonIndex) {
		// The superclass runs first; the rest of this method reads currentLesson and screenWidth.
		super.loadLesson(lessonIndex);
		nextLevelPrefix = "ld2";
		scrollDisplayer = (ScrollDisplayerLayout) findViewById(R.id.ll_scroll_displayer);
		scrollView = (ScrollView) findViewById(R.id.sv_main);
		draggerLayout = (LinearLayout) findViewById(R.id.ll_dragger);
		sentenceContainer = (SentenceContainerLayout) findViewById(R.id.scl_container);
		wordsContainer = (WordsContainerLayout) findViewById(R.id.wcl_container);

		ImageView linkImage = (ImageView) findViewById(R.id.iv_image);
		RequestCreator imgReq = Picasso.get().load(currentLesson.getImagePath());
		imgReq.placeholder(R.drawable.unknown);
		imgReq.into(linkImage);

		int entryWidth;

		// In landscape, entries get two thirds of the screen width in integer math: 10 becomes 6.
		entryWidth = getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth*2/3 : screenWidth;
		sentenceContainer.loadEntry(entryWidth, ((BeginnerOneLesson)currentLesson).getScoring());
		entryWidth = getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth*2/3 : screenWidth;
		wordsContainer.loadEntry(entryWidth, ((BeginnerOneLesson)currentLesson).getScoring());
		// Words can be dragged only while the lesson is pending.
		wordsContainer.setEnabled(currentLesson.isPending());

	}

	/**
	 * Word Drag Shadow Builder
	 */
	@SuppressLint("NewApi")
	public class WordDragShadow extends View.DragShadowBuilder {
		public Drawable shadowDrawable;

		public WordDragShadow(View view, Context context){
			super(view);
			// The drawable gets its bounds in onProvideShadowMetrics, which the framework calls
			// before onDrawShadow.
			shadowDrawable = context.getResources().getDrawable(R.drawable.word_option_bg);
		}

		/**
		 * This will draw the text on the shadow.
		 * 
		 * @param canvas - The canvas to draw text on
		 * @param text - The Text
		 * @param x - The x position
		 * @param y - The y position
		 * @param scale - The size the text height is derived from
		 */
		public final void drawShadowText(Canvas canvas, String text, float x, float y, float scale){
			Paint textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			// Text size is 0.75 of scale; onDrawShadow passes half the view height, so a 80 px
			// tall word gets 30 px text.
			textPaint.setTextSize(scale*0.75F);
			textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);

			// Ascent is negative and descent positive, so subtracting their average centres the
			// glyphs on y: ascent -30 and descent 8 give -11, drawing the baseline at y+11-1.
			canvas.drawText(text, x, y-1-(textPaint.descent()+textPaint.ascent())/2, textPaint);
		}

		/**
		 * Draws shadow view on the provided canvas.
		 * 
		 * @param canvas - The canvas to draw
		 */
		@Override
		public void onDrawShadow(Canvas canvas) {
			shadowDrawable.draw(canvas);
			int width = getView().getWidth();
			int height = getView().getHeight();

			String text = "";
			if (getView() instanceof WordOptionView){
				text = ((WordOptionView)getView()).getText().toString();
			}
			drawShadowText(canvas, text, width/2F, height/2F, height/2F);
		}

		/**
		 * Returns the shadow size and point of touch
		 * 
		 * @param shadowSize - The size of the shadow
		 * @param shadowTouchPoint - The shadow touch point
		 */
		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			int width = getView().getWidth();
			int height = getView().getHeight();
			shadowDrawable.setBounds(0, 0, width, height);
			shadowSize.set(width, height);
			// The touch point sits 1.5 heights down, half a height below the shadow's bottom edge,
			// so the word shows above the finger: height 40 puts it at y 60.
			shadowTouchPoint.set(width/2, 3*height/2);
		}
	}
	/**
	 * Word Drag Listener
	 */
	@SuppressLint("NewApi")
	public class WordDragListener implements View.OnDragListener{
		public WordDragShadow shadow;
		public View view;
		public BeginnerOneLesson lesson;
		public WordDragListener(WordDragShadow shadow, View view, BeginnerOneLesson lesson){
			this.shadow = shadow;
			this.view = view;
			this.lesson = lesson;
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				scrollDisplayer.setVisibility(View.VISIBLE);
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				scrollDisplayer.setVisibility(View.GONE);
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				int[] loc = new int[2];
				int height = shadow.getView().getHeight();
				int width = shadow.getView().getWidth();
				draggerLayout.getLocationOnScreen(loc);
				// Rebuilds the shadow's screen rectangle from the touch point and the offset set
				// in onProvideShadowMetrics; x + width - width/2 keeps odd widths exact. Width 41,
				// height 40, event (100,200), layout at (0,50) gives left 80, right 121, top 190,
				// bottom 230.
				Rect rect = new Rect(
						(int)event.getX() + loc[0] - width/2,
						(int)event.getY() + loc[1] - height*3/2,
						(int)event.getX() + loc[0] + width - width/2,
						(int)event.getY() + loc[1] + height - height*3/2
						);
				// While hovering no view is passed; the drop case below passes the dragged word
				// view.
				sentenceContainer.highlightIntersecting(rect, null);
				// updateArrows returns 1 or -1 to scroll the ScrollView 10 px up or down on each
				// location event; other values leave it still.
				int scroll = scrollDisplayer.updateArrows(rect);
				if (scroll == 1) scrollView.scrollBy(0, -10);
				else if (scroll == -1) scrollView.scrollBy(0, 10);
				break;
			case DragEvent.ACTION_DROP: {
				int[] dropLoc = new int[2];
				// The arrows are hidden here as well as on ACTION_DRAG_ENDED.
				scrollDisplayer.setVisibility(View.GONE);
				int dropHeight = shadow.getView().getHeight();
				int dropWidth = shadow.getView().getWidth();
				draggerLayout.getLocationOnScreen(dropLoc);
				Rect dropRect = new Rect(
						(int)event.getX() + dropLoc[0] - dropWidth/2,
						(int)event.getY() + dropLoc[1] - dropHeight*3/2,
						(int)event.getX() + dropLoc[0] + dropWidth - dropWidth/2,
						(int)event.getY() + dropLoc[1] + dropHeight - dropHeight*3/2
						);
				sentenceContainer.highlightIntersecting(dropRect, this.view);
				// The check button turns on only once the lesson reports itself playable after
				// this drop.
				checkAnswerButton.setEnabled(lesson.isPlayable());
				break;
			}
			}
			// Returning true for every event, ACTION_DRAG_STARTED included, keeps this listener
			// receiving the rest of the drag.
			return true;
		}
	}
	@SuppressLint("NewApi")
	public void startWordDrag(View view, int position){
		// Words cannot be dragged once the lesson is no longer pending.
		if (!currentLesson.isPending()) return;
		// The clip label carries the word's position, e.g. "Word 2".
		final String clipLabel = "Word " + String.valueOf(position);
		ClipData.Item item = new ClipData.Item(clipLabel);
		// Create a new ClipData using the word label and the plain text MIME type.
		String[] textType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		ClipData clipData = new ClipData(clipLabel, textType, item);

		final WordDragShadow shadow = new WordDragShadow(view, this);

		draggerLayout.startDrag(clipData,
				shadow,        // the drag shadow builder
				null,  
				0                                   // no need flags
				);

		// Each drag installs a new listener bound to this drag's shadow, word view and lesson.
		draggerLayout.setOnDragListener(
				new WordDragListener(shadow, view, (BeginnerOneLesson) currentLesson));


	}

	@Override
	public boolean isAnswerCorrect() {
		// The answer is judged by the lesson model, not the activity.
		return ((BeginnerOneLesson) currentLesson).checkAnswer(this);
	}

	@Override
	public boolean checkAnswer(View view) {
		// A wrong answer locks the word options; a correct one leaves them as they were.
		boolean correct = super.checkAnswer(view);
		if (!correct){
			wordsContainer.setEnabled(false);
		}
		return correct;
	}

	@Override
	public void refreshState() {
		// Re-enables dragging only while the lesson is still pending.
		wordsContainer.setEnabled(currentLesson.isPending());
	}

}
