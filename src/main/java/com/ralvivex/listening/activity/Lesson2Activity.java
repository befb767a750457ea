/*
 * Runs a four-choice listening quiz. onCreate loads the lessons from the database, then
 * inflateLayout shows the layout and calls loadLesson, which binds currentLesson's picture, option
 * texts A–D and radio buttons. Tapping a radio button stores its letter as the lesson's user
 * answer and enables the check button when the lesson is playable. After a check, the stored
 * letter is marked again. A hidden text panel can be opened once the view-text button is enabled.
 */
package com.ralvivex.listening.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.download.AnalyticsLogger;
import app.download.DatabaseHelper;
import app.lesson.BeginnerTwoLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Lesson2Activity extends LessonBaseActivity
{	
	public RadioGroup answerGroup;
	public RadioButton radioA, radioB, radioC, radioD;
	public TextView answerTextA, answerTextB, answerTextC, answerTextD;
	public LinearLayout optionContent;
	public TextView viewTextButton;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Load All Lessons#
		lessons = BeginnerTwoLesson.loadAll(this, DatabaseHelper.getInstance(this).getReadableDatabase());
		inflateLayout();
	}

	@Override
	public void refreshState()
	{
		// Options stay selectable only while the lesson is pending. The text button needs at least
		// 3 points, so at 2 points it is disabled and an open panel is hidden; enabling the button
		// here never reopens the panel.
		setOptionsEnabled(currentLesson.isPending());
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
		if (!viewTextButton.isEnabled())
			optionContent.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isAnswerCorrect()
	{
		return ((BeginnerTwoLesson)currentLesson).checkAnswer(this);
	}
	
	@Override
	public void inflateLayout()
	{
		setContentView(R.layout.activity_lesson2);
		// Without a "Number" extra, lesson 0 is loaded.
		loadLesson(getIntent().getIntExtra("Number", 0));
		
		AnalyticsLogger.logScreenView(getApplication(), "Lesson2 Screen");
	}

	@Override
	public void loadLesson(int selectedLessonId)
	{
		super.loadLesson(selectedLessonId);
		nextLevelPrefix = "ld3";
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		RequestCreator creator = Picasso.get().load(((BeginnerTwoLesson)currentLesson).getPictureUrl());
		// The placeholder drawable shows until the picture has loaded.
		creator.placeholder(R.drawable.unknown_land);
		creator.into(imageView);
		
		answerGroup = (RadioGroup) findViewById(R.id.rg_answers);
		answerTextA = (TextView) findViewById(R.id.tv_answer_a);
		answerTextB = (TextView) findViewById(R.id.tv_answer_b);
		answerTextC = (TextView) findViewById(R.id.tv_answer_c);
		answerTextD = (TextView) findViewById(R.id.tv_answer_d);
		
		radioA = (RadioButton) findViewById(R.id.rb_answer_a);
		radioB = (RadioButton) findViewById(R.id.rb_answer_b);
		radioC = (RadioButton) findViewById(R.id.rb_answer_c);
		radioD = (RadioButton) findViewById(R.id.rb_answer_d);
		
		optionContent = (LinearLayout) findViewById(R.id.ll_option_content);
		viewTextButton = (TextView) findViewById(R.id.tv_view_the_text_button);
 	
		// The text panel starts hidden for each loaded lesson, even when its button is enabled;
		// only onClickViewTheText opens it.
		optionContent.setVisibility(View.GONE);
		
		answerTextA.setText(((BeginnerTwoLesson)currentLesson).findOption("A"));
		answerTextB.setText(((BeginnerTwoLesson)currentLesson).findOption("B"));
		answerTextC.setText(((BeginnerTwoLesson)currentLesson).findOption("C"));
		answerTextD.setText(((BeginnerTwoLesson)currentLesson).findOption("D"));
		
		// Clears any selection left in the group, so a lesson without a matching saved letter
		// shows nothing checked.
		answerGroup.clearCheck();

		// Disabling the options before checkSavedAnswer lets that method re-enable just the saved
		// choice. A finished lesson therefore shows its answer while the other three stay
		// disabled.
		setOptionsEnabled(currentLesson.isPending());
		checkSavedAnswer();
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
	}
	
	/**
	 * Compares the trimmed saved answer with "A" to "D". Any other value, including an empty one,
	 * leaves the group as it is.
	 */
	public void checkSavedAnswer()
	{
		String userAnswer = ((BeginnerTwoLesson)currentLesson).getUserAnswer();
		
		if(userAnswer.trim().equals("A"))
		{
			answerGroup.check(R.id.rb_answer_a);
			radioA.setEnabled(true);
		}
		else if(userAnswer.trim().equals("B"))
		{
			answerGroup.check(R.id.rb_answer_b);
			radioB.setEnabled(true);
		}
		else if(userAnswer.trim().equals("C"))
		{
			answerGroup.check(R.id.rb_answer_c);
			radioC.setEnabled(true);
		}
		else if(userAnswer.trim().equals("D"))
		{
			answerGroup.check(R.id.rb_answer_d);
			radioD.setEnabled(true);
		}
	}
	
	public void setOptionsEnabled(boolean enabled)
	{
		radioA.setEnabled(enabled);
		radioB.setEnabled(enabled);
		radioC.setEnabled(enabled);
		radioD.setEnabled(enabled);
	}
	
	@Override
	public boolean checkAnswer(View v)
	{
		boolean correct = super.checkAnswer(v);
		
		if(correct)
		{
			setOptionsEnabled(false);
			// Options are locked first, then the saved letter is checked and enabled again. The
			// text button opens for a scored lesson or at 3 or more points.
			checkSavedAnswer();
			viewTextButton.setEnabled(currentLesson.isScored() || currentLesson.getPointCount() >= 3);
		}
		else
		{
			// A wrong answer clears the selection and locks every option; nothing in this class
			// re-enables them.
			answerGroup.clearCheck();
			setOptionsEnabled(false);
		}
		
		return correct;
	}
	
	/**
	 * Maps the tapped radio button's id to its letter. A view with any other id changes nothing.
	 */
	public void onClickAnswerOptions(View v)
	{
		if(v.getId() == R.id.rb_answer_a)
		{
			((BeginnerTwoLesson)currentLesson).setUserAnswer("A");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_b)
		{
			((BeginnerTwoLesson)currentLesson).setUserAnswer("B");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_c)
		{
			((BeginnerTwoLesson)currentLesson).setUserAnswer("C");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_d)
		{
			((BeginnerTwoLesson)currentLesson).setUserAnswer("D");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
	}
	
	public void onClickViewTheText(View v)
	{
		AnalyticsLogger.logActionEvent(getApplication(), "onClickViewTheText", currentLesson.getLabel());
		
		optionContent.setVisibility(View.VISIBLE);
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
	
	@Override
	public void onPlayAudio(View v)
	{
		super.onPlayAudio(v);
		
		// Replaying the audio discards the choice: the group is cleared, the stored answer is set
		// to empty and the check button stays disabled until an option is tapped again.
		answerGroup.clearCheck();
		
		((BeginnerTwoLesson)currentLesson).setUserAnswer("");
		checkAnswerButton.setEnabled(false);
	}
	
	@Override
	public void onLessonChanged()
	{
		super.onLessonChanged();
	}
}
