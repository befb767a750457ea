/*
 * Lays out a cloze sentence's answer choices as centered rows of word views and starts a drag in
 * the host activity when a word is touched. loadEntry and setEntry store the entry and render at
 * once, or after the first global layout supplies a width. renderWords measures each word with its
 * margins and starts a new row once the running width reaches the limit. Each word is tagged with
 * its answer index, which onTouch passes along with the view to startWordDrag on Lesson1Activity
 * or Lesson3Activity. That happens only while touchEnabled is set through setEnabled.
 */
package com.ralvivex.listening.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lesson.ClozeSentence;

import com.ralvivex.listening.R;
import com.ralvivex.listening.activity.Lesson1Activity;
import com.ralvivex.listening.activity.Lesson3Activity;

import java.util.ArrayList;

public class WordsContainerLayout extends LinearLayout implements View.OnTouchListener {

	public Context context;
	public ClozeSentence entry = null;
	public int width = 0;
	/**
	 * Starts false and changes only through setEnabled, so touches start no drag until it is
	 * enabled.
	 */
	public boolean touchEnabled = false;

	public WordsContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setPadding((int) context.getResources().getDimension(R.dimen._26dp), (int) context.getResources()
				.getDimension(R.dimen._12dp), (int) context.getResources().getDimension(R.dimen._26dp),
				(int) context.getResources().getDimension(R.dimen._12dp));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

	}

	public void renderWords() {
		if (entry == null) {
			return;
		}
		
		// Rows are added straight to this layout, which is cleared first so rendering again does
		// not duplicate words.
		this.removeAllViews();
		int pl = (int) context.getResources().getDimension(R.dimen._30dp);
		int tw = this.width - pl * 2;
		LinearLayout l = new LinearLayout(context);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.HORIZONTAL);

		int w = 0;
		ArrayList<String> answers = entry.getAnswers();

		for (int i = 0; i < answers.size(); i++) {
			TextView tvWord = new WordOptionView(context);

			tvWord.setTextColor(Color.parseColor("#ff74864d"));
			tvWord.setText(" " + answers.get(i).toString() + " ");
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each word except the last gets a right margin as the gap to the next one.
			if (i != answers.size() - 1) {
				param.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen._10dp), 0);
				tvWord.setLayoutParams(param);
			}

			tvWord.measure(0, 0);
			w += tvWord.getMeasuredWidth();

			// The width adds the margin after each non-last word, and twice that dimension for the
			// last word; e.g. if it is 20 px, a last word of 100 px adds 140.
			w += i != answers.size() - 1 ? (int) context.getResources().getDimension(R.dimen._10dp) : 0;
			w += i != answers.size() - 1 ? 0 : (int) context.getResources().getDimension(R.dimen._10dp)
					* 2;

			// The tag is the answer index as an Integer, read back in onTouch.
			tvWord.setTag(i);
			tvWord.setOnTouchListener(this);

			// The full row is added and this word opens a new row with a top margin; w restarts at
			// the word's width alone, without its margin.
			if (w >= tw) {
				this.addView(l);

				l = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) context.getResources().getDimension(R.dimen._10dp), 0, 0);
				l.setLayoutParams(params);
				l.setOrientation(LinearLayout.HORIZONTAL);
				l.setGravity(Gravity.CENTER);
				l.addView(tvWord);
				w = tvWord.getMeasuredWidth();
			} else {
				l.addView(tvWord);
			}
		}
		this.addView(l);
	}

	public void loadEntry(int width, ClozeSentence entry) {
		if (entry == null)
			return;
		this.entry = entry;
		this.width = width;
		if (width == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself, so it renders exactly once with the measured
					// width.
					WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					WordsContainerLayout.this.width = getMeasuredWidth();
					renderWords();
				}
			});
		} else {
			renderWords();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN acts, but every action returns true, so the word view keeps getting the
		// rest of the gesture.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// context is the one given to the constructor; the drag starts only when it is one of
			// these two activities and touch is enabled.
			if (context instanceof Lesson1Activity && touchEnabled) {
				((Lesson1Activity) context)
						.startWordDrag(v, ((Integer) v.getTag()).intValue());
			} else if (context instanceof Lesson3Activity && touchEnabled) {
				((Lesson3Activity) context)
						.startWordDrag(v, ((Integer) v.getTag()).intValue());
			}

			break;
		}

		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only sets the touch gate; super is not called, so the view's own enabled state is left
		// as it is.
		touchEnabled = enabled;
	}

	/**
	 * Keeps the width already stored; if none is known yet, it waits for layout to measure one.
	 */
	public void setEntry(ClozeSentence entry) {
		if (entry == null)
			return;
		this.entry = entry;
		if (width == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					WordsContainerLayout.this.width = getMeasuredWidth();
					renderWords();
				}
			});
		} else {
			renderWords();
		}
	}
}
