/*
 * Runs a lesson where words are dragged into a sentence. loadLesson loads the picture and sizes
 * both the sentence and word containers from the screen width and the lesson's scoring.
 * startWordDrag starts a platform drag from the dragger layout with a WordShadowBuilder shadow and
 * installs a WordDragListener. For each drag event, that listener rebuilds the on-screen rectangle
 * under the shadow, highlights intersecting parts of the sentence, scrolls the main view and, on
 * drop, passes the dragged view to the sentence container. Words can be dragged only while the
 * lesson is pending, and they are locked after a wrong check.
 */
package com.ralvivex.listening.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Configuration;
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
import app.lesson.BeginnerThreeLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ralvivex.listening.widget.ScrollDisplayerLayout;
import com.ralvivex.listening.widget.SentenceContainerLayout;
import com.ralvivex.listening.widget.WordOptionView;
import com.ralvivex.listening.widget.WordsContainerLayout;

public class Lesson3Activity extends LessonBaseActivity
{
	public ScrollDisplayerLayout scrollDisplayer = null;
	public ScrollView mainScroll = null;
	public LinearLayout dragger = null;
	public SentenceContainerLayout sentenceContainer;
	
	public WordsContainerLayout wordsContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Load All Lessons#
		lessons = BeginnerThreeLesson.loadAll(this, DatabaseHelper.getInstance(this).getReadableDatabase());
		inflateLayout();
	}

	@Override
	public void refreshState()
	{
		wordsContainer.setEnabled(currentLesson.isPending());
	}
	
	@Override
	public boolean isAnswerCorrect()
	{
		return ((BeginnerThreeLesson)currentLesson).checkAnswer(this);
	}
	
	@Override
	public void inflateLayout()
	{	
			setContentView(R.layout.activity_lesson3);
			loadLesson(getIntent().getIntExtra("Number", 0));
		
		AnalyticsLogger.logScreenView(getApplication(), "Lesson3 Screen");
	}
	
	@Override
	public void loadLesson(int selectedLessonId)
	{
		super.loadLesson(selectedLessonId);
		nextLevelPrefix = "ld4";
		
		scrollDisplayer = (ScrollDisplayerLayout) findViewById(R.id.ll_scroll_displayer);
		mainScroll = (ScrollView) findViewById(R.id.sv_main);
		dragger = (LinearLayout) findViewById(R.id.ll_dragger);
		sentenceContainer = (SentenceContainerLayout) findViewById(R.id.scl_container);
		wordsContainer = (WordsContainerLayout) findViewById(R.id.wcl_container);
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		RequestCreator creator = Picasso.get().load(currentLesson.getImagePath());
		creator.placeholder(R.drawable.unknown);
		creator.into(imageView);
		
		// In landscape, the width is scaled to two thirds, with the multiplication done
		// before the division: 5 gives 2*5/3 = 3, where 2*(5/3) would give 2. Both containers must
		// receive the same value.
		sentenceContainer.loadEntry(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 
										2 * screenWidth/3 : screenWidth, 
									((BeginnerThreeLesson)currentLesson).getScoring());
		
		wordsContainer.loadEntry(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 
										2 * screenWidth/3 : screenWidth, 
									((BeginnerThreeLesson)currentLesson).getScoring());
		
		// startWordDrag checks the same pending condition, so a disabled container and a refused
		// drag go together.
		wordsContainer.setEnabled(currentLesson.isPending());
	}
	
	/**
	 * Draws the drag shadow as the word_option_bg drawable, sized to the dragged view, with the
	 * word's text in white on top. The shadow is placed above the finger.
	 */
	@SuppressLint("NewApi")
	public class WordShadowBuilder extends View.DragShadowBuilder
	{
		public Drawable shadowDrawable;
		
		public WordShadowBuilder(View view, Context context)
		{
			super(view);
			
			// The drawable's bounds are set in onProvideShadowMetrics, which the platform calls
			// before onDrawShadow, so drawing uses the view's size.
			shadowDrawable = context.getResources().getDrawable(R.drawable.word_option_bg);
		}

		/**
		 * The text size is 0.75 of textHeight. Because ascent is negative, -(descent + ascent) / 2
		 * is the distance from the middle of the glyphs down to the baseline. Adding it to y
		 * centres the text vertically on y, lifted by one more pixel.
		 */
		public final void drawCenteredText(Canvas canvas, String text, float x, float y, float textHeight)
		{
			Paint textPaint = new Paint();
			
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textHeight * 0.75f);
			textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			
			float textHeightCenteringOffset = (-(textPaint.descent() + textPaint.ascent()) / 2f);
			
			canvas.drawText(text, x, y - 1f + textHeightCenteringOffset, textPaint);
		}
		
		@Override
		public void onDrawShadow(Canvas canvas)
		{
			// Enclose drawing via shadowDrawable here
			shadowDrawable.draw(canvas);
			
			int viewWidth = getView().getWidth();
			int viewHeight = getView().getHeight();			
			
			// Centered text
			String text = getView() instanceof WordOptionView ? 
					((WordOptionView)getView()).getText().toString() : "";
			
			// Passing half the view height as textHeight gives a text size of 3/8 of the height: a
			// 40 px tall view gets 15 px text centred at (width/2, 20).
			drawCenteredText(canvas, text, viewWidth/2f, viewHeight/2f, viewHeight/2f);
		}
		
		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point touchPoint)
		{
			int viewWidth = getView().getWidth();
			int viewHeight = getView().getHeight();
			
			shadowDrawable.setBounds(0, 0, viewWidth, viewHeight);
			
			// The view size of the shadow we want to create
			shadowSize.set(viewWidth, viewHeight);
			
			// Positioning of the touch point in the shadow
			touchPoint.set(viewWidth/2, viewHeight * 3/2);
		}
	}
	
	/**
	 * Created anew for each drag and set on the dragger, replacing the listener from the previous
	 * drag. It keeps the shadow builder, the dragged word view and the lesson.
	 */
	@SuppressLint("NewApi")
	public class WordDragListener implements View.OnDragListener
	{
		public View targetView;
		public WordShadowBuilder shadowBuilder;
		public BeginnerThreeLesson lessonData;
		
		public WordDragListener(WordShadowBuilder shadowBuilder,
				View targetView, 
				BeginnerThreeLesson lessonData)
		{
			this.shadowBuilder = shadowBuilder;
			this.targetView = targetView;
			this.lessonData = lessonData;
		}
		
		@Override
		public boolean onDrag(View v, DragEvent event)
		{
			int action = event.getAction();
			
			switch(action)
			{
			case DragEvent.ACTION_DRAG_LOCATION:
				
				int[] draggerPosition = new int[2];
				// The event coordinates are relative to the dragger, so its screen position is
				// added. Subtracting half the width and 1.5 heights then undoes the touch point
				// offset set in onProvideShadowMetrics. For a 100×40 word, an event at (200, 300)
				// and the dragger at (0, 50), this gives left 150, top 290, right 250 and bottom
				// 330.
				int viewHeight = shadowBuilder.getView().getHeight();
				int viewWidth = shadowBuilder.getView().getWidth();
				
				dragger.getLocationOnScreen(draggerPosition);
				
				Rect bounds = new Rect(
								(int)event.getX() + draggerPosition[0] - (viewWidth/2), 
								(int)event.getY() + draggerPosition[1] - (viewHeight * 3/2),
								(int)event.getX() + draggerPosition[0] + viewWidth - (viewWidth/2),
								(int)event.getY() + draggerPosition[1] + viewHeight - (viewHeight * 3/2)
								);
				
				// Proceed with the appropriate responses
				sentenceContainer.highlightIntersecting(bounds, null);
				
				// Guide the main scroll
				// A result of 1 scrolls up and -1 scrolls down, 10 px per location event. Any
				// other value leaves the scroll alone.
				int scrollDirection = scrollDisplayer.updateArrows(bounds);
				
				if(scrollDirection == 1)
					mainScroll.scrollBy(0, -10);
				else if(scrollDirection == -1)
					mainScroll.scrollBy(0, 10);
				
				break;
				
			case DragEvent.ACTION_DRAG_STARTED:
				
				// Show the scroll
				scrollDisplayer.setVisibility(View.VISIBLE);
				
				break;
				
			case DragEvent.ACTION_DRAG_ENDED:
				
				// A drag that ends without a drop hides it too.
				scrollDisplayer.setVisibility(View.GONE);
				
				break;
				
			case DragEvent.ACTION_DROP:
				
				// Builds the same rectangle as the location case, from the drop coordinates.
				int[] dropPosition = new int[2];
				
				scrollDisplayer.setVisibility(View.GONE);
				
				int dropHeight = shadowBuilder.getView().getHeight();
				int dropWidth = shadowBuilder.getView().getWidth();
				
				dragger.getLocationOnScreen(dropPosition);
				Rect dropBounds = new Rect(
						(int)event.getX() + dropPosition[0] - (dropWidth/2), 
						(int)event.getY() + dropPosition[1] - (dropHeight * 3/2),
						(int)event.getX() + dropPosition[0] + dropWidth - (dropWidth/2),
						(int)event.getY() + dropPosition[1] + dropHeight - (dropHeight * 3/2)
						);
				
				sentenceContainer.highlightIntersecting(dropBounds, targetView);
				
				// After a drop, the check button follows the lesson's playable state.
				checkAnswerButton.setEnabled(lessonData.isPlayable());
				break;
			}
			
			// Returning true for every action, including ACTION_DRAG_STARTED, keeps the dragger
			// receiving the later location, drop and end events.
			return true;
		}
	}
	
	@SuppressLint("NewApi")
	public void startWordDrag(View v, int word)
	{	
		// A lesson that is not pending starts no drag, so its words cannot be moved.
		if(!currentLesson.isPending())
			return;
		
		// The clip's label and item are "Word " followed by the index, for example "Word 3", with
		// a plain-text MIME type. The listener never reads the clip data.
		ClipData.Item item = new ClipData.Item("Word " + String.valueOf(word));
		String[] mimeTypes = new String[1];
		mimeTypes[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		
		ClipData dragData = new ClipData("Word " + String.valueOf(word), mimeTypes, item);
		WordShadowBuilder shadowBuilder = new WordShadowBuilder(v, this);
		
		// The drag is started from the dragger, and the listener is set on it, which is why
		// WordDragListener measures positions against the dragger.
		dragger.startDrag(dragData, shadowBuilder, null, 0);
		dragger.setOnDragListener(new WordDragListener(shadowBuilder, v, ((BeginnerThreeLesson)currentLesson)));
	}
	
	@Override
	public boolean checkAnswer(View v)
	{
		boolean correct = super.checkAnswer(v);
		
		// A wrong answer locks the word container; a correct one leaves it as it is.
		if(!correct)
			wordsContainer.setEnabled(false);
		
		return correct;
	}
	
	@Override
	public void onPlayAudio(View v)
	{
		super.onPlayAudio(v);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
}
