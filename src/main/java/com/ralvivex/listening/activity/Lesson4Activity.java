/*
 * Runs a four-choice lesson with lowercase option keys a–d, a question text and a hidden sentence
 * panel. onCreate loads the lessons, then inflateLayout calls loadLesson with the "Number" extra
 * to bind the picture, question, labels and sentence of currentLesson. Both the radio buttons and
 * their text labels select an answer, and each stores the letter in the lesson and enables the
 * check button when the lesson is playable. The option controls stay enabled only while the lesson
 * is pending. The sentence panel opens on tap once the view-text button is enabled.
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
import app.lesson.IntermediateOneLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Lesson4Activity extends LessonBaseActivity
{
	public RadioGroup answerGroup;
	public RadioButton radioA, radioB, radioC, radioD;
	public TextView labelA, labelB, labelC, labelD;
	public LinearLayout sentenceLayout;
	public TextView sentenceText;
	public TextView viewTextButton;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Load All Lessons#
		lessons = IntermediateOneLesson.loadAll(this, DatabaseHelper.getInstance(this).getReadableDatabase());
		inflateLayout();
	}

	@Override
	public void refreshState()
	{
		// Options stay usable only while the lesson is pending. Below 3 points the text button is
		// disabled and the sentence panel is hidden; this never reopens the panel.
		setOptionsEnabled(currentLesson.isPending());
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
		if (!viewTextButton.isEnabled())
			sentenceLayout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isAnswerCorrect()
	{
		return ((IntermediateOneLesson)currentLesson).checkAnswer(this);
	}
	
	@Override
	public void inflateLayout()
	{
		setContentView(R.layout.activity_lesson4);
		// Without a "Number" extra, lesson 0 is loaded.
		loadLesson(getIntent().getIntExtra("Number", 0));
		
		AnalyticsLogger.logScreenView(getApplication(), "Lesson4 Screen");
	}

	@Override
	public void loadLesson(int selectedLessonId)
	{
		super.loadLesson(selectedLessonId);
		nextLevelPrefix = "ld5";
		
		
		answerGroup = (RadioGroup) findViewById(R.id.rg_answers);
		
		labelA = (TextView) findViewById(R.id.tv_label_a);
		labelB = (TextView) findViewById(R.id.tv_label_b);
		labelC = (TextView) findViewById(R.id.tv_label_c);
		labelD = (TextView) findViewById(R.id.tv_label_d);
		
		radioA = (RadioButton) findViewById(R.id.rb_answer_a);
		radioB = (RadioButton) findViewById(R.id.rb_answer_b);
		radioC = (RadioButton) findViewById(R.id.rb_answer_c);
		radioD = (RadioButton) findViewById(R.id.rb_answer_d);
		
		sentenceLayout = (LinearLayout) findViewById(R.id.ll_sentence);
		sentenceText = (TextView) findViewById(R.id.tv_sentence);
		
		viewTextButton = (TextView) findViewById(R.id.tv_view_the_text_button);
		
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		TextView questionText = (TextView) findViewById(R.id.tv_question);
		questionText.setText(((IntermediateOneLesson)currentLesson).getQuestion());
		
		RequestCreator creator = Picasso.get().load(currentLesson.getImagePath());
		creator.placeholder(R.drawable.unknown);
		creator.into(imageView);
		
		// The sentence panel starts hidden for each loaded lesson; only onClickViewTheText opens
		// it.
		sentenceLayout.setVisibility(View.GONE);
		
		// Each label gets a leading space before its option text. Keys are lowercase, so the text
		// for "b" goes into labelB.
		labelA.setText(" " + ((IntermediateOneLesson)currentLesson).findOption("a"));
		labelB.setText(" " + ((IntermediateOneLesson)currentLesson).findOption("b"));
		labelC.setText(" " + ((IntermediateOneLesson)currentLesson).findOption("c"));
		labelD.setText(" " + ((IntermediateOneLesson)currentLesson).findOption("d"));
		
		sentenceText.setText(((IntermediateOneLesson)currentLesson).getSentence());
		
		// Clears any selection left in the group, so a lesson without a matching saved letter
		// shows nothing checked.
		answerGroup.clearCheck();

		// Options are set from the pending state before checkSavedAnswer, so on a finished lesson
		// only the saved radio button is enabled again.
		setOptionsEnabled(currentLesson.isPending());
		checkSavedAnswer();
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
	}
	
	/**
	 * Compares the trimmed saved answer with "a" to "d". Only the matching radio button is
	 * re-enabled, and its label stays as setOptionsEnabled left it.
	 */
	public void checkSavedAnswer()
	{
		String userAnswer = ((IntermediateOneLesson)currentLesson).getUserAnswer();
		
		if(userAnswer.trim().equals("a"))
		{
			answerGroup.check(R.id.rb_answer_a);
			radioA.setEnabled(true);
		}
		else if(userAnswer.trim().equals("b"))
		{
			answerGroup.check(R.id.rb_answer_b);
			radioB.setEnabled(true);
		}
		else if(userAnswer.trim().equals("c"))
		{
			answerGroup.check(R.id.rb_answer_c);
			radioC.setEnabled(true);
		}
		else if(userAnswer.trim().equals("d"))
		{
			answerGroup.check(R.id.rb_answer_d);
			radioD.setEnabled(true);
		}
	}
	
	/**
	 * Disabled labels deliver no clicks, so onClickAnswerOptionsLabel cannot change a locked
	 * answer.
	 */
	public void setOptionsEnabled(boolean enabled)
	{
		radioA.setEnabled(enabled);
		radioB.setEnabled(enabled);
		radioC.setEnabled(enabled);
		radioD.setEnabled(enabled);
		labelA.setEnabled(enabled);
		labelB.setEnabled(enabled);
		labelC.setEnabled(enabled);
		labelD.setEnabled(enabled);
	}
	
	@Override
	public boolean checkAnswer(View v)
	{
		boolean correct = super.checkAnswer(v);
		
		if(correct)
		{
			// Locks every control, then checks and re-enables the saved radio button. The text
			// button opens for a scored lesson or at 3 or more points.
			setOptionsEnabled(false);
			checkSavedAnswer();
			viewTextButton.setEnabled(currentLesson.isScored() || currentLesson.getPointCount() >= 3);
		}
		else
		{
			// A wrong answer clears the selection and locks every option and label.
			answerGroup.clearCheck();
			setOptionsEnabled(false);
		}
		
		return correct;
	}
	
	/**
	 * Tapping a label does not check a radio button by itself, so each branch checks the matching
	 * button before storing the letter. A view with any other id changes nothing.
	 */
	public void onClickAnswerOptionsLabel(View v)
	{
		if(v.getId() == R.id.tv_label_a)
		{
			answerGroup.check(R.id.rb_answer_a);
			((IntermediateOneLesson)currentLesson).setUserAnswer("a");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.tv_label_b)
		{
			answerGroup.check(R.id.rb_answer_b);
			((IntermediateOneLesson)currentLesson).setUserAnswer("b");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.tv_label_c)
		{
			answerGroup.check(R.id.rb_answer_c);
			((IntermediateOneLesson)currentLesson).setUserAnswer("c");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.tv_label_d)
		{
			answerGroup.check(R.id.rb_answer_d);
			((IntermediateOneLesson)currentLesson).setUserAnswer("d");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
	}
	
	/**
	 * The radio group has already checked the tapped button, so only the letter is stored here.
	 */
	public void onClickAnswerOptions(View v)
	{
		if(v.getId() == R.id.rb_answer_a)
		{
			((IntermediateOneLesson)currentLesson).setUserAnswer("a");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_b)
		{
			((IntermediateOneLesson)currentLesson).setUserAnswer("b");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_c)
		{
			((IntermediateOneLesson)currentLesson).setUserAnswer("c");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
		else if(v.getId() == R.id.rb_answer_d)
		{
			((IntermediateOneLesson)currentLesson).setUserAnswer("d");
			checkAnswerButton.setEnabled(currentLesson.isPlayable());
		}
	}
	
	public void onClickViewTheText(View v)
	{
		AnalyticsLogger.logActionEvent(getApplication(), "onClickViewTheText", currentLesson.getLabel());
		
		sentenceLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPlayAudio(View v)
	{
		super.onPlayAudio(v);
		
		// Replaying the audio clears the choice and stores an empty answer, and the check button
		// stays disabled until a new option is picked.
		answerGroup.clearCheck();
		
		((IntermediateOneLesson)currentLesson).setUserAnswer("");
		checkAnswerButton.setEnabled(false);
	}
}
