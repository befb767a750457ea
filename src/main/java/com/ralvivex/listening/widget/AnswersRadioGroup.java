/*
 * Groups four AnswerRadioButton options labelled a to d into a single-choice selector. initViews
 * inflates the layout, labels the buttons, puts them in a list and registers this group as their
 * click listener. A click on an enabled button goes through setChecked(index), which unchecks the
 * previous choice and checks the new one, and then the optional listener is told. checkedButton
 * holds the one current choice, and its position in the list is what getCheckedIndex reports.
 * Index-based methods ignore indexes outside 0..3.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvivex.listening.R;

import java.util.ArrayList;

public class AnswersRadioGroup 
extends 		  LinearLayout
implements 		  View.OnClickListener{

	public AnswerRadioButton 	buttonA;
	public AnswerRadioButton 	buttonB;
	public AnswerRadioButton 	buttonC;
	public AnswerRadioButton 	buttonD;
	/**
	 * Buttons in a, b, c, d order; list position is the option index used by every index-based
	 * method and by getCheckedIndex.
	 */
	public ArrayList<AnswerRadioButton>	buttons;

	/**
	 * Current choice, or null when nothing is checked; only setChecked(int) and clearSelection
	 * change it.
	 */
	public AnswerRadioButton 	checkedButton 		= null;
	
	public OnAnswerSelectedListener listener 		= null;
	
	
	/**
	 * Carries no arguments; the receiver calls getCheckedIndex() to learn which option was picked.
	 */
	public interface OnAnswerSelectedListener{
		public abstract void onAnswerSelected();		
	}
	
	public AnswersRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();		
		
		if(isInEditMode()){
			return;
		}		
	}

	/**
	 * Unchecks every button, disabled ones included, and forgets the choice; the listener is not
	 * called.
	 */
	public void clearSelection(){
		for (AnswerRadioButton button : buttons) {
			button.setChecked(false);
		}
		checkedButton = null;
	}
	
	public void setOptionTitle(int index, String title){
		// Out-of-range indexes are ignored rather than throwing.
		if(index<0 || index>=buttons.size()){
			return;			
		}
		
		AnswerRadioButton button = buttons.get(index);
		button.setTitle(title);		
	}
	
	public void setOptionEnabled(int index, boolean enabled){
		if(index<0 || index>=buttons.size()){
			return;			
		}
		
		AnswerRadioButton button = buttons.get(index);
		button.setEnabled(enabled);		
	}
	
	public void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.answers_radio_group2, this, true);

		buttonA 		= (AnswerRadioButton) findViewById(R.id.rb_answer_a);
		buttonB 		= (AnswerRadioButton) findViewById(R.id.rb_answer_b);
		buttonC 		= (AnswerRadioButton) findViewById(R.id.rb_answer_c);
		buttonD 		= (AnswerRadioButton) findViewById(R.id.rb_answer_d);			

		// The add order below fixes each button's index, so it must stay a, b, c, d to match the
		// indexes used in onClick.
		buttons			= new ArrayList<AnswerRadioButton>();
		buttonA.setLabel("a");
		buttonB.setLabel("b");
		buttonC.setLabel("c");
		buttonD.setLabel("d");
		
		buttons.add(buttonA);
		buttons.add(buttonB);
		buttons.add(buttonC);
		buttons.add(buttonD);

		buttonA.setClickable(true);
		buttonB.setClickable(true);
		buttonC.setClickable(true);
		buttonD.setClickable(true);

		// All four buttons send clicks to onClick here, which tells them apart by view id.
		buttonA.setOnClickListener(this);
		buttonB.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonD.setOnClickListener(this);
				
	}

	public int getCheckedIndex(){
		// Example: after setChecked(2) checkedButton is buttonC and this returns 2; after
		// clearSelection it returns -1.
		return (checkedButton == null) ? -1 : buttons.indexOf(checkedButton);
	}
	
	@Override
	public void onClick(View v) {		
		// Clicks on a disabled option change nothing and do not notify. The listener runs after
		// the selection is updated, so getCheckedIndex() inside the callback already gives the
		// new choice. Clicking the option that is already checked notifies again.
		if(v.getId() == R.id.rb_answer_a){
			if(!buttonA.getEnabled()){
				return;
			}
			
			setChecked(0);
			if(listener != null)
				listener.onAnswerSelected();
		}
		
		else if(v.getId() == R.id.rb_answer_b){
			if(!buttonB.getEnabled()){
				return;
			}
			
			setChecked(1);
			if(listener != null)
				listener.onAnswerSelected();
		}
	
		else if(v.getId() == R.id.rb_answer_c){
			if(!buttonC.getEnabled()){
				return;
			}
			
			setChecked(2);
			if(listener != null)
				listener.onAnswerSelected();
		}

		else if(v.getId() == R.id.rb_answer_d){
			if(!buttonD.getEnabled()){
				return;
			}
			
			setChecked(3);
			if(listener != null)
				listener.onAnswerSelected();
		}
		
	}

	/**
	 * Selection from code; unlike onClick it ignores the enabled flag and does not notify the
	 * listener. Selecting the index that is already checked unchecks and rechecks the same button,
	 * so it ends checked.
	 */
	public void setChecked(int index){
		if(index<0 || index>=buttons.size()){
			return;			
		}
		
		// Unchecking the old button before checking the new one keeps at most one button checked.
		if(checkedButton != null)
			checkedButton.setChecked(false);				
		checkedButton = buttons.get(index);
		checkedButton.setChecked(true);
	}

	/**
	 * Applies the flag to each button but keeps checkedButton, so a disabled choice still counts
	 * in getCheckedIndex while showing the disabled look.
	 */
	@Override
	public void setEnabled(boolean enabled){
		for (AnswerRadioButton button : buttons) {
			button.setEnabled(enabled);
		}
	}

	public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener){
		this.listener = listener;
	}
}
