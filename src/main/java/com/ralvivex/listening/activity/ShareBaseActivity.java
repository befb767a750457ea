/*
 * Base screen that installs a layout's toolbar as the action bar each time content is set, hiding
 * its title and showing the up arrow. onOptionsItemSelected turns a tap on that arrow into a back
 * press.
 */
package com.ralvivex.listening.activity;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralvivex.listening.R;

/**
 * Base of the list and page screens: every inflation installs the layout's toolbar, whose home
 * button goes back.
 */
public class ShareBaseActivity extends AppCompatActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// A layout without a view of id toolbar keeps whatever action bar the theme gives.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A back press rather than up navigation, so it returns to whichever screen opened
			// this one.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
