/*
 * Runs a free-text lesson. loadLesson restores the lesson's saved answer into an edit box, and a
 * text watcher copies each edit back into the lesson, enabling the check button when the lesson is
 * playable. The box is editable only while the lesson is pending. A hidden sentence panel opens on
 * tap once the view-text button is enabled, which takes 3 or more points, or a scored lesson after
 * a correct check.
 */
package com.ralvivex.listening.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.AnalyticsLogger;
import app.download.DatabaseHelper;
import app.lesson.IntermediateTwoLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Lesson5Activity extends LessonBaseActivity
{
	public LinearLayout sentenceLayout;
	public TextView sentenceText;
	public TextView viewTextButton;
	//Answer Box!
	public EditText answerEditText;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Load All Lessons#
		lessons = IntermediateTwoLesson.loadAll(this, DatabaseHelper.getInstance(this).getReadableDatabase());
		inflateLayout();
	}

	@Override
	public void refreshState()
	{
		// Below 3 points the text button is disabled and the sentence panel is hidden; an enabled
		// button does not reopen it here.
		answerEditText.setEnabled(currentLesson.isPending());
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
		if (!viewTextButton.isEnabled())
			sentenceLayout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isAnswerCorrect()
	{
		return ((IntermediateTwoLesson)currentLesson).checkAnswer(this);
	}
	
	@Override
	public void inflateLayout()
	{
		setContentView(R.layout.activity_lesson5);
		// Without a "Number" extra, lesson 0 is loaded.
		loadLesson(getIntent().getIntExtra("Number", 0));
		
		AnalyticsLogger.logScreenView(getApplication(), "Lesson5 Screen");
	}

	@Override
	public void loadLesson(int selectedLessonId)
	{
		super.loadLesson(selectedLessonId);
		nextLevelPrefix = "ld6";
		
		answerEditText = (EditText) findViewById(R.id.et_answer);
		
		sentenceLayout = (LinearLayout) findViewById(R.id.ll_sentence);
		sentenceText = (TextView) findViewById(R.id.tv_sentence);
		
		viewTextButton = (TextView) findViewById(R.id.tv_view_the_text_button);
		
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		
		RequestCreator creator = Picasso.get().load(currentLesson.getImagePath());
		creator.placeholder(R.drawable.unknown);
		creator.into(imageView);
		
		// The sentence panel starts hidden for each loaded lesson; only onClickViewTheText shows
		// it.
		sentenceLayout.setVisibility(View.GONE);	
		sentenceText.setText(((IntermediateTwoLesson)currentLesson).getSentence());
		

		// restore answer
		answerEditText.setText(((IntermediateTwoLesson)currentLesson).getAnswer());
		// A lesson that is not pending shows its restored answer read-only.
		answerEditText.setEnabled(currentLesson.isPending());
		viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
		
		// Answering...
		answerEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				((IntermediateTwoLesson)currentLesson).setAnswer(answerEditText.getText().toString());
				checkAnswerButton.setEnabled(currentLesson.isPlayable());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public boolean checkAnswer(View v)
	{
		boolean correct = super.checkAnswer(v);
		
		// The box is locked whether or not the answer is right. The view-text button is
		// re-evaluated only when it is.
		answerEditText.setEnabled(false);
		if(correct)
		{
			
			// A scored lesson opens the text regardless of its point count.
			viewTextButton.setEnabled(currentLesson.isScored() || currentLesson.getPointCount() >= 3);
		}
		
		return correct;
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
		
	}
}
