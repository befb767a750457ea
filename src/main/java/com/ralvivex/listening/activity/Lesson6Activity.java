/*
 * Runs one multiple-choice listening lesson on top of LessonBaseActivity. onCreate loads every
 * AdvancedLesson from the readable database into the shared lessons list. inflateLayout then sets
 * the layout and loads the lesson whose index arrives in the "Number" intent extra. loadLesson
 * lets the base class bind the shared views before binding this screen's question, answer and
 * sentence views, so it must run after setContentView. The current AdvancedLesson keeps the
 * question position and per-question results; updateViews redraws from that state after each load
 * or next-question tap, and checkAnswer grades the chosen option.
 */
package com.ralvivex.listening.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.AnalyticsLogger;
import app.download.CacheFiles;
import app.download.DatabaseHelper;
import app.lesson.AdvancedLesson;

import com.ralvivex.listening.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ralvivex.listening.widget.AnswersRadioGroup;

public class Lesson6Activity extends LessonBaseActivity {
	
	/**
	 * These views are looked up again on every loadLesson, because inflateLayout can replace the
	 * whole content view after a rotation.
	 */
	public TextView sentenceText;
	public TextView questionText;
	public TextView checkResultText;
	public TextView viewTextButton;
	public LinearLayout sentenceLayout;
	public ImageView nextQuestionButton;
	public AnswersRadioGroup answersGroup;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
		// lessons must be filled before inflateLayout, because loadLesson indexes into it; the
		// AdvancedLesson casts below rely on each entry being one.
		lessons = AdvancedLesson.loadAll(this, db);
		inflateLayout();
	}

	public void inflateLayout() {
		setContentView(R.layout.activity_lesson6);
		// A missing extra gives index 0, the first lesson.
		loadLesson(getIntent().getIntExtra("Number", 0));
		AnalyticsLogger.logScreenView(getApplication(), "Lesson6 Screen");
	}

	@Override
	public void loadLesson(int lessonNumber) {
		super.loadLesson(lessonNumber);
		
		// Replaces the base default so that, when the last lesson ends, advanceToNextLesson
		// finishes without putting a prefix result.
		nextLevelPrefix = "ld1";
		
		nextQuestionButton = (ImageView)findViewById(R.id.iv_next_question_button);
		questionText = (TextView)findViewById(R.id.tv_question);
		checkResultText = (TextView)findViewById(R.id.tv_check_result);
		answersGroup = (AnswersRadioGroup)findViewById(R.id.arg_answers);
		sentenceLayout = (LinearLayout)findViewById(R.id.ll_sentence);
		sentenceText = (TextView)findViewById(R.id.tv_sentence);
		viewTextButton = (TextView)findViewById(R.id.tv_view_the_text_button);

		ImageView imageView = (ImageView)findViewById(R.id.iv_image);
		// The image loads asynchronously and the unknown drawable shows until it arrives.
		RequestCreator creator = Picasso.get().load(currentLesson.getImagePath());
		creator.placeholder(R.drawable.unknown);
		creator.into(imageView);

		sentenceText.setText(((AdvancedLesson) currentLesson).getSentence());
		// The sentence stays hidden on each load until onClickViewTheText shows it.
		sentenceLayout.setVisibility(View.GONE);
		
		answersGroup.setOnAnswerSelectedListener(new AnswersRadioGroup.OnAnswerSelectedListener() {
			public void onAnswerSelected() {
				// Picking an option enables checking only while currentLesson.isPlayable() is
				// true.
				checkAnswerButton.setEnabled(currentLesson.isPlayable());
			}
		});	
		
		updateViews();
		
		nextQuestionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsLogger.logActionEvent(getApplication(), "Lesson6 Next Question pressed", 
						currentLesson.getLabel());
				((AdvancedLesson)currentLesson).advanceQuestion();
				updateViews();
			}
		});
		
		invalidateOptionsMenu();
	}
    
	/**
	 * Rebuilds the question panel from lesson state. Option letters a to d map to indexes 0 to 3,
	 * the selection is cleared, and options stay enabled only while the current question is
	 * pending. A question already answered correctly shows its answer and "Correct", unless every
	 * question is correct, in which case the later branches decide. A wrong one shows "Incorrect";
	 * otherwise both panels are hidden. The check button is turned off here and comes back only
	 * through the option listener.
	 */
	public final void updateViews() {
    	questionText.setText(((AdvancedLesson)currentLesson).getCurrentQuestion());
    	
    	answersGroup.setOptionTitle(0, ((AdvancedLesson)currentLesson).findOption("a"));
    	answersGroup.setOptionTitle(1, ((AdvancedLesson)currentLesson).findOption("b"));
    	answersGroup.setOptionTitle(2, ((AdvancedLesson)currentLesson).findOption("c"));
    	answersGroup.setOptionTitle(3, ((AdvancedLesson)currentLesson).findOption("d"));
    	answersGroup.clearSelection();
    	answersGroup.setEnabled(((AdvancedLesson)currentLesson).isPending());
    	
    	if (((AdvancedLesson)currentLesson).isCurrentCorrect() && !((AdvancedLesson)currentLesson).isAllCorrect()) {
    		selectAnswer(((AdvancedLesson)currentLesson).getCurrentAnswerChar());
    		pointLayout.setVisibility(View.INVISIBLE);
        	checkResultLayout.setVisibility(View.VISIBLE);
    		checkResultText.setText("Correct");
    		checkResultText.setTextColor(Color.parseColor("#ff669900"));
    	} else if (((AdvancedLesson)currentLesson).isCurrentWrong()) {
    		pointLayout.setVisibility(View.INVISIBLE);
        	checkResultLayout.setVisibility(View.VISIBLE);
        	checkResultText.setText("Incorrect");
    		checkResultText.setTextColor(Color.parseColor("#ffcc0000"));
    	} else {
    		pointLayout.setVisibility(View.INVISIBLE);
        	checkResultLayout.setVisibility(View.INVISIBLE);
    	}
    	
       	checkAnswerButton.setEnabled(false);

    	// The text unlocks once every question is right, or at 3 or more points.
    	viewTextButton.setEnabled(((AdvancedLesson)currentLesson).isAllCorrect() || currentLesson.getPointCount() >= 3);
	}

	/**
	 * Checks and enables the option matching the trimmed letter, so " b " selects index 1. Any
	 * other value, such as "" or "e", changes nothing. Re-enabling just that option matters
	 * because the group may already be disabled.
	 */
	public void selectAnswer(String answerChar) {
    	   if (answerChar.trim().equals("a")) {
       		answersGroup.setChecked(0);
       		answersGroup.setOptionEnabled(0, true);
       	} else if (answerChar.trim().equals("b")) {
       		answersGroup.setChecked(1);
       		answersGroup.setOptionEnabled(1, true);
       	} else if (answerChar.trim().equals("c")) {
       		answersGroup.setChecked(2);
       		answersGroup.setOptionEnabled(2, true);
       	} else if (answerChar.trim().equals("d")) {
       		answersGroup.setChecked(3);
       		answersGroup.setOptionEnabled(3, true);
       	}
    }	
    
    /**
     * Reverses selectAnswer's mapping: index 2 gives "c". No selection, or any index outside 0 to
     * 3, gives an empty string, which is still passed on to the lesson's checkAnswer.
     */
    public String getSelectedAnswer() {
    	int answerIndex = answersGroup.getCheckedIndex();
    	if (answerIndex == 0)
    		return "a";
    	if (answerIndex == 1)
    		return "b";
    	if (answerIndex == 2)
    		return "c";
    	if (answerIndex == 3)
    		return "d";
    	return "";
    }
    
    /**
     * Replaces the base grading and does not call super. On a right answer the options are
     * disabled with the correct one shown. Only when that makes every question correct does it
     * hide the result, start playAudio, show the point badge and delete the cached lesson audio.
     * On a wrong answer the selection clears, the options are disabled, and "Incorrect" shows.
     */
    @Override
    public boolean checkAnswer(View v) {
       	checkAnswerButton.setEnabled(false);
    	checkResultLayout.setVisibility(View.VISIBLE);
    	if (((AdvancedLesson)currentLesson).checkAnswer(this, getSelectedAnswer())) {
    		answersGroup.setEnabled(false);
    		selectAnswer(((AdvancedLesson)currentLesson).getCurrentAnswerChar());
    		viewTextButton.setEnabled(((AdvancedLesson)currentLesson).isAllCorrect() || currentLesson.getPointCount() >= 3);
    		checkResultText.setText("Correct");
    		checkResultText.setTextColor(Color.parseColor("#ff669900"));
    		if (((AdvancedLesson)currentLesson).isAllCorrect()) {
    			checkResultLayout.setVisibility(View.INVISIBLE);
	    		playAudio();
	    		showPointBadge();
	    		CacheFiles.deleteCacheFile(this, currentLesson.getAudioName());
    		}
    		return true;
    	} else  {
    		answersGroup.clearSelection();
    		answersGroup.setEnabled(false);
    		checkResultText.setText("Incorrect");
    		checkResultText.setTextColor(Color.parseColor("#ffcc0000"));
    		return false;
    	}
    }

    /**
     * Runs after the base class makes a new audio player and resets the lesson. Unlike
     * updateViews, the text button here depends only on the point count. When it is off, any
     * transcript already shown is hidden too.
     */
    @Override
    public void refreshState() {
    	answersGroup.setEnabled(((AdvancedLesson)currentLesson).isPending());
    	if (((AdvancedLesson)currentLesson).isCurrentCorrect())
    		selectAnswer(((AdvancedLesson)currentLesson).getCurrentAnswerChar());    
    	viewTextButton.setEnabled(currentLesson.getPointCount() >= 3);
    	if (!viewTextButton.isEnabled())
    		sentenceLayout.setVisibility(View.GONE);
	}
    
    @Override
	public void onPlayAudio(View v) {
		AnalyticsLogger.logActionEvent(getApplication(), "onPlayAudio",
				currentLesson.getLabel());
		loadAudio();
	}
    
    /**
     * Only reveals the sentence panel; whether it can be reached is governed by viewTextButton's
     * enabled state.
     */
    public void onClickViewTheText(View v) {
    	AnalyticsLogger.logActionEvent(getApplication(), "onClickViewTheText", 
    			currentLesson.getLabel());
    	sentenceLayout.setVisibility(View.VISIBLE);
    }
}
