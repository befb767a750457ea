/*
 * Inflates a layout holding two arrow images and marks whichever arrow overlaps a given screen
 * rectangle more. updateArrows puts each arrow's drawing rect into screen coordinates and
 * intersects it with the given rect. It then compares the two overlap areas and swaps in the
 * matched or plain drawables, returning 1 for up, -1 for down and 0 when neither overlaps.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivex.listening.R;

// Shows an up and a down arrow that get highlighted when they overlap a given rectangle.
public class ScrollDisplayerLayout extends LinearLayout {

	public ImageView upArrow = null, downArrow = null;

	public ScrollDisplayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, the inflated views become children of this layout, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.scroll_displayer_layout, this, true);

		// bind ui elements
		downArrow = (ImageView) this.findViewById(R.id.iv_scroll_down);
		upArrow = (ImageView) this.findViewById(R.id.iv_scroll_up);

		if (this.isInEditMode())
		{
			return;
		}
	}

	/**
	 * scrollViewRect must be in screen coordinates, because each arrow rect is moved by
	 * getLocationOnScreen before the test.
	 */
	public int updateArrows(Rect scrollViewRect) {
		Rect imgRect = new Rect();
		Rect down = new Rect();
		int up_area = 0;
		int down_area = 0;
		View imageV;

		int[] location = new int[2];

		imageV = upArrow;
		imageV.getDrawingRect(imgRect);
		imageV.getLocationOnScreen(location);
		// getDrawingRect gives the view's own local coordinates; the offset moves it onto the
		// screen.
		imgRect.offset(location[0], location[1]);
		
		// When it returns true, intersect shrinks imgRect to the overlap; e.g. a 100x40 arrow
		// overlapped over 30 rows of its height gives an area of 3000.
		if (imgRect.intersect(scrollViewRect)) {
			up_area = imgRect.width() * imgRect.height();
		}

		imageV = downArrow;
		imageV.getDrawingRect(down);
		imageV.getLocationOnScreen(location);
		down.offset(location[0], location[1]);

		if (down.intersect(scrollViewRect)) {
			down_area = down.width() * down.height();
		}

		if (up_area == 0 && down_area == 0) // none is visible
		{
			downArrow.setImageResource(R.drawable.scroll_displayer_down);
			upArrow.setImageResource(R.drawable.scroll_displayer_up);
			return 0;
		} else {
			// On a tie the up arrow is marked.
			if (up_area >= down_area) {
				downArrow.setImageResource(R.drawable.scroll_displayer_down);
				upArrow.setImageResource(R.drawable.scroll_displayer_up_matched);
				return 1;
			} else if (up_area < down_area) {
				downArrow.setImageResource(R.drawable.scroll_displayer_down_matched);
				upArrow.setImageResource(R.drawable.scroll_displayer_up);
				return -1;
			}
		}
		return 0;
	}
	
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}

}
