package com.ralvivex.listening.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvivex.listening.R;

/**
 * A word chip that WordsContainerLayout offers for dragging into a blank.
 */
public class WordOptionView extends TextView {

	public WordOptionView(Context context) {
		super(context);

		setBackgroundResource(R.drawable.word_option_bg);
		setGravity(Gravity.CENTER);
	}
}
