/*
 * Menu cell built from an inflated layout that holds an icon, a title, a title prefix and a score
 * area. The constructor sets focus, click and background, then initViews looks up the child views
 * and resets them to defaults: empty title and prefix, a default icon and score 0. setScore
 * switches between showing the title and showing the score area.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.listening.R;

public class ItemCellLayout extends LinearLayout{

	public TextView 	titleView;
	public TextView 	titlePrefixView;
	public TextView 	scoreText;	

	public ImageView 	icon;
	
	public RelativeLayout scoreContainer;
	
	
	public ItemCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		setClickable(true);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.clickable_overlay_white_bg);
		
		// The setters called inside initViews need the looked-up fields, and every later setter
		// relies on them too.
		initViews();
		
		if(isInEditMode()){
			return;
		}		
	}

	public void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_item_cell, this, true);

		titleView 				= (TextView) findViewById(R.id.tv_title);
		titlePrefixView 		= (TextView) findViewById(R.id.tv_title_prefix);
		scoreText 				= (TextView) findViewById(R.id.tv_score);
		icon 					= (ImageView) findViewById(R.id.iv_icon);		
		scoreContainer 			= (RelativeLayout) findViewById(R.id.rl_score);
		
		setTitle("");
		setIcon(R.drawable.ic_beginner1);
		setTitlePrefix("");
		// Score 0 shows the title and hides the score area.
		setScore(0);
		
	}

	
    /**
     * Defers entirely to LinearLayout measurement.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	public void setIcon(int id){
		icon.setImageResource(id);			
	}	
	
	/**
	 * A score above zero hides the title (INVISIBLE keeps its space) and shows the number. Zero or
	 * negative shows the title and hides the score area, leaving the old score text in place.
	 * Example: setScore(7) shows 7, setScore(-1) shows the title.
	 */
	public void setScore(int score){
		if(score>0){
			titleView.setVisibility(View.INVISIBLE);
			scoreText.setText(String.valueOf(score));
			scoreContainer.setVisibility(View.VISIBLE);
		}
		else{
			titleView.setVisibility(View.VISIBLE);
			scoreContainer.setVisibility(View.INVISIBLE);
		}
	}	

	public void setTitle(String title){
		titleView.setText(title);			
	}	
	
	public void setTitlePrefix(String title){
		titlePrefixView.setText(title);			
	}	

}
