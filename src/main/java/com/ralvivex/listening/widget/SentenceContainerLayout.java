/*
 * Lays out a cloze sentence as centered rows of bold words and lets drag code find and fill a
 * blank. loadEntry and setEntry store the sentence and render at once when a width is known;
 * otherwise they wait for the first global layout to read the measured width. renderSentence
 * rebuilds every row from the slots and keeps the views of blank slots in underlineViews, each
 * tagged with its slot. highlightIntersecting checks those views' screen bounds against a drag
 * rectangle and marks the one with the best overlap. On a drop it writes the word into that slot
 * and schedules a new render, because the new text can change the wrapping.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lesson.ClozeSentence;

import com.ralvivex.listening.R;

import java.util.ArrayList;

public class SentenceContainerLayout extends LinearLayout {

	public Context context;
	public ClozeSentence entry = null;
	/**
	 * Views of the blank slots from the latest render, in sentence order; each render clears and
	 * refills it, so it only ever holds views that are on screen.
	 */
	public ArrayList<UnderlineTextView> underlineViews = null;
	/**
	 * Width used for wrapping; 0 means not yet known, which makes loadEntry and setEntry wait for
	 * layout.
	 */
	public int width = 0;

	public SentenceContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setPadding((int) context.getResources().getDimension(R.dimen._26dp), (int) context.getResources()
				.getDimension(R.dimen._12dp), (int) context.getResources().getDimension(R.dimen._26dp),
				(int) context.getResources().getDimension(R.dimen._12dp));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

	}

	public void renderSentence() {
		if (entry == null) {
			return;
		}

		// A vertical stack of rows, built off-screen and swapped in at the end.
		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setGravity(Gravity.CENTER);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (underlineViews == null) {
			underlineViews = new ArrayList<UnderlineTextView>();
		} else {
			underlineViews.clear();
		}

		int pl = (int) context.getResources().getDimension(R.dimen._30dp);
		// Wrap limit; if that dimension is 60 px, a width of 720 gives 600.
		int tw = this.width - pl * 2;
		LinearLayout l = new LinearLayout(context);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setPadding((int) (context.getResources().getDimension(R.dimen._6dp)), 0, 0, 0);

		// Running width of the row being filled, spaces included.
		int w = 0;
		ArrayList<ClozeSentence.Slot> slots = entry.getSlots();

		for (int i = 0; i < slots.size(); i++) {
			UnderlineTextView tvWord = new UnderlineTextView(context);

			tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen._16sp));
			tvWord.setTypeface(Typeface.DEFAULT_BOLD);
			tvWord.setTextColor(Color.parseColor("#ff74864d"));
			tvWord.setText(slots.get(i).toString());

			if (slots.get(i).isBlank()) {
				tvWord.setUnderline(Color.parseColor("#ff74864d"));
				// A blank gets a space on each side so its underline reaches past the text.
				tvWord.setText(" " + slots.get(i).toString() + " ");
				underlineViews.add(tvWord);
			}

			// measure(0, 0) passes unspecified specs, so the view reports its natural width before
			// it is attached.
			tvWord.measure(0, 0);
			w += tvWord.getMeasuredWidth();

			TextView tvSpace = new TextView(context);
			tvSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen._16sp));
			tvSpace.setTypeface(Typeface.DEFAULT_BOLD);
			// The last word gets no trailing space, so it never adds width or a space view.
			if (i != slots.size() - 1) {
				tvSpace.setText(" ");
				tvSpace.setTextColor(Color.parseColor("#ff74864d"));
				tvSpace.measure(0, 0);
				w += tvSpace.getMeasuredWidth();
			}

			// The tag keeps the slot, so a later drop can write the word into it.
			tvWord.setTag(slots.get(i));

			// If the word reaches the limit, the current row is closed and the word opens a new
			// row with a top margin. E.g. tw 600 and w 560 before a 60 px word gives 620, so that
			// word moves down and w restarts at 60 plus its space.
			if (w >= tw) {
				parentLayout.addView(l);

				l = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) context.getResources().getDimension(R.dimen._10dp), 0, 0);
				l.setLayoutParams(params);
				l.setOrientation(LinearLayout.HORIZONTAL);
				l.setGravity(Gravity.CENTER);

				l.addView(tvWord);
				w = tvWord.getMeasuredWidth();
				if (i != slots.size() - 1) {
					l.addView(tvSpace);
					w += tvSpace.getMeasuredWidth();
				}
			} else {
				l.addView(tvWord);
				if (i != slots.size() - 1) {
					l.addView(tvSpace);
				}
			}
		}

		parentLayout.addView(l);

		// The old content is only replaced after the new tree is fully built.
		this.removeAllViews();
		this.addView(parentLayout);
	}

	public void loadEntry(int width, ClozeSentence entry) {
		if (entry == null)
			return;
		this.entry = entry;
		this.width = width;
		if (width == 0) {
			// The listener removes itself on its first call, so it renders exactly once with the
			// measured width.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					SentenceContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
					SentenceContainerLayout.this.width = getMeasuredWidth();
					renderSentence();
				}
			});
		} else {
			renderSentence();
		}
	}

	// highlights the blank whose on-screen area overlaps the drag rectangle the most,
	// and fills it with the dragged word when a word option view is given
	public boolean highlightIntersecting(final Rect dragRect, View droppedView) {
		// dragRect is in screen coordinates; this first pass shades every intersecting blank gray
		// and records the largest overlap area.
		int max_area = 0;
		// find the max area among intersected views
		for (UnderlineTextView tv : underlineViews) {
			Rect b = new Rect();
			int[] location = new int[2];
			tv.getDrawingRect(b);
			tv.getLocationOnScreen(location);
			b.offset(location[0], location[1]);

			if (b.intersect(dragRect)) {
				tv.setBackgroundColor(Color.LTGRAY);
				int area_i = b.width() * b.height();
				max_area = max_area < area_i ? area_i : max_area;
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// only set the first max area tv's text
		boolean handled = false;
		boolean set_color = false;
		for (UnderlineTextView tv : underlineViews) {
			Rect b = new Rect();
			int[] location = new int[2];
			tv.getDrawingRect(b);
			tv.getLocationOnScreen(location);
			b.offset(location[0], location[1]);

			// The second pass recomputes each overlap and picks the first blank whose area equals
			// the maximum; set_color keeps later blanks with the same area from being picked too.
			if (b.intersect(dragRect) && max_area == b.width() * b.height() && !set_color) {
				if (droppedView != null) {
					if (droppedView instanceof WordOptionView) {
						WordOptionView dragView = (WordOptionView) droppedView;

						tv.setBackgroundColor(Color.TRANSPARENT);
						ClozeSentence.Slot slot = (ClozeSentence.Slot) tv.getTag();
						// The dropped word is trimmed and lowercased before it is stored in the
						// slot.
						slot.setPaddedText(dragView.getText().toString().trim().toLowerCase());
						tv.setText(" " + slot.toString() + " ");
						// The changed text can alter the row widths, so the whole sentence is laid
						// out again after the next layout.
						scheduleRender();
					}
				} else {
					// With no dropped view, as while still dragging, only the best blank stays
					// gray.
					tv.setBackgroundColor(Color.LTGRAY);
				}
				handled = true;
				set_color = true;
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// True only when some blank overlapped dragRect.
		return handled;
	}

	/**
	 * Renders on the next global layout rather than at once, reading the measured width again
	 * first; the listener removes itself so it fires only once.
	 */
	public void scheduleRender() {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				SentenceContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				SentenceContainerLayout.this.width = getMeasuredWidth();
				renderSentence();
			}
		});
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

	/**
	 * Like loadEntry but keeps the width already stored, waiting for layout only if none is known.
	 */
	public void setEntry(ClozeSentence entry) {
		if (entry == null)
			return;
		this.entry = entry;
		if (width == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					SentenceContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
					SentenceContainerLayout.this.width = getMeasuredWidth();
					renderSentence();
				}
			});
		} else {
			renderSentence();
		}
	}

}
