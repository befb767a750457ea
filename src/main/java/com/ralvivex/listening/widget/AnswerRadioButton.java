/*
 * Compound option button that inflates a layout holding a label, an image and a title. It shows
 * one of three looks (checked, normal or disabled) by swapping the image drawable and the label
 * text color. The checked and enabled flags live in plain fields, and setChecked and setEnabled
 * each read the other flag, so the look matches the pair whichever setter runs last. Views are
 * inflated in the constructor before any setter can run.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.listening.R;

public class AnswerRadioButton extends LinearLayout {

	/**
	 * Label colors for the three looks, read only inside setChecked and setEnabled, so changing
	 * them shows only after the next call to one of those.
	 */
	public int 		textColorChecked;
	public int 		textColorDisabled;
	public int 		textColorNormal;
	
	public TextView 	labelView;	
	public ImageView 	imageView;
	public TextView 	titleView;
	
	/**
	 * Plain state flags read by both setters; assigning them directly does not redraw. setEnabled
	 * below does not call the base View version, so callers such as the group read getEnabled()
	 * rather than isEnabled().
	 */
	public boolean 	checked 	= false;
	public boolean 	enabled 	= true;
	
	public AnswerRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		textColorChecked	= Color.WHITE;
		textColorDisabled	= Color.parseColor("#dddddd");
		textColorNormal		= Color.parseColor("#ff74864d");
		
		// Inflate first so labelView and imageView are non-null before any setter is called.
		initViews();
		
		setFocusable(true);
		setClickable(true);
		
		if(isInEditMode()){
			return;
		}		
	}

	public void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the inflated children descendants of this layout, which is what
		// lets findViewById below find them.
		inflater.inflate(R.layout.answers_radio_button, this, true);

		labelView 		= (TextView) findViewById(R.id.tv_label);
		imageView 		= (ImageView) findViewById(R.id.iv_image);
		titleView		= (TextView) findViewById(R.id.tv_title);
	}

	public boolean getChecked() {
		return checked;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * Disabled wins over checked. Example: checked=true with enabled=false gives bg_disabled1 and
	 * textColorDisabled. The drawable chosen here replaces any picture set earlier through
	 * setImage.
	 */
	public void setChecked(boolean checked) {
		this.checked 	= checked;
		// Starting value only; every branch below assigns its own drawable.
		int iconResource = R.drawable.answer_option_button_bg_disabled1;
		if(checked){
			if(enabled){
				iconResource = R.drawable.answer_option_button_bg_selected1;
				labelView.setTextColor(textColorChecked);
			}
			else{
				iconResource = R.drawable.answer_option_button_bg_disabled1;
				labelView.setTextColor(textColorDisabled);
			}
		}
		else{			
			if(enabled){
				iconResource = R.drawable.answer_option_button_bg_normal1;
				labelView.setTextColor(textColorNormal);
			}
			else{
				iconResource = R.drawable.answer_option_button_bg_disabled1;
				labelView.setTextColor(textColorDisabled);
			}
		}
		imageView.setImageResource(iconResource);
	}
	
	/**
	 * Mirror of setChecked keyed on the new enabled flag and the current checked flag. Disabling
	 * hides the checked look without clearing checked, so re-enabling brings the selected look
	 * back.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled 	= enabled;
		int iconResource = R.drawable.answer_option_button_bg_disabled1;
		if(enabled){			
			if(checked){
				labelView.setTextColor(textColorChecked);
				iconResource = R.drawable.answer_option_button_bg_selected1;
			}
			else{
				labelView.setTextColor(textColorNormal);
				iconResource = R.drawable.answer_option_button_bg_normal1;
			}
		}
		else{			
			labelView.setTextColor(textColorDisabled);
			iconResource = R.drawable.answer_option_button_bg_disabled1;
		}
		
		imageView.setImageResource(iconResource);
	}
	
	/**
	 * Replaces the state drawable; the next setChecked or setEnabled call overwrites it again.
	 */
	public void setImage(int id){
		imageView.setImageResource(id);			
	}	
	
	public void setLabel(String text){
		labelView.setText(text);			
	}	
	
	public void setTitle(String text){
		titleView.setText(text);			
	}	
}
