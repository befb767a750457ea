/*
 * Shared base for the lesson screens. It binds to the in-app billing service on create and unbinds
 * on destroy, and turns the queried inventory into shown or hidden banner ads. Subclasses fill
 * lessons and call setContentView through inflateLayout, then loadLesson, which binds the common
 * views and prefetches the next lesson's audio. The play button leads to loadAudio, which ends in
 * the subclass refreshState once a player exists. Moving on goes through gotoNextLesson, an
 * optional interstitial, and then advanceToNextLesson.
 */
package com.ralvivex.listening.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import ads.interstitial.InterstitialManager;
import app.common.base.billing.AdStatus;
import app.download.AnalyticsLogger;
import app.download.AudioDownloadTask;
import app.download.AudioPlayer;
import app.download.CacheFiles;
import app.download.DownloadQueue;
import app.download.PurchaseReminder;
import app.download.RateReminder;
import app.lesson.Lesson;
import ui.download.DownloadStatusDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvivex.listening.EngListeningApp;
import com.ralvivex.listening.R;
import com.ralvivex.listening.widget.PointBadgeView;
import com.ralvivex.listening.widget.ProgressScroller;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class LessonBaseActivity extends AppCompatActivity
		implements AdStatus.BillingListener {
	/**
	 * Filled by the subclass before loadLesson and indexed by the "Number" intent extra.
	 */
	public ArrayList<Lesson> lessons;
	/**
	 * Set only by loadLesson and null before that, which the menu and back handlers check for.
	 */
	public Lesson currentLesson;

	public InterstitialManager adController;
	/**
	 * Null until the service connects, and again after it disconnects.
	 */
	public IInAppBillingService billingService;

	public ImageView audioPlayButton;
	public ImageView nextLessonButton;
	public ProgressScroller audioProgress;

	public ImageView checkAnswerButton;
	public LinearLayout checkResultLayout; 

	public PointBadgeView pointBadge;
	public LinearLayout pointLayout; 

	/**
	 * Refreshed on every setContentView and read by getScreenOrientation.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Returned as the "prefix" extra when the final lesson ends; the value "ld1" suppresses the
	 * result.
	 */
	public String nextLevelPrefix = "ld2"; 

	/**
	 * loadAudio and playAudio release the current player before replacing it.
	 */
	public AudioPlayer audioPlayer;

	/**
	 * Created on the thread that builds the activity, the main thread, so runnables posted to it
	 * run on the UI thread.
	 */
	public Handler mainHandler = new Handler(); 

	/**
	 * Connecting triggers the inventory query; disconnecting only drops the reference.
	 */
	public ServiceConnection billingConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			onBillingServiceConnected(billingService);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds by explicit action and package; BIND_AUTO_CREATE starts the service if needed, and
		// onDestroy holds the matching unbind.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, billingConnection, BIND_AUTO_CREATE);
		adController = new InterstitialManager(this);
	}
	
	/**
	 * Each inflation, including the re-inflation after a rotation, sets up the toolbar and
	 * re-reads the screen size.
	 */
	@Override
	public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
		screenWidth = EngListeningApp.getScreenWidth(this);
		screenHeight = EngListeningApp.getScreenHeight(this);
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(billingConnection);
	}

	public void onBillingServiceConnected(IInAppBillingService billingService) {
		// The query runs on the calling thread and uses the field rather than the parameter; both
		// are the same object when called from billingConnection.
		Hashtable<String, AdStatus> inventory = AdStatus.queryInventory(this, this.billingService, this);
		onInventoryLoaded(inventory);
	}
       
    @Override
	public void onInventoryLoaded(final Hashtable<String, AdStatus> items) {
    	// Posted to mainHandler because ad views may only be changed on the UI thread.
    	mainHandler.post(new Runnable() {
			public void run() {
				if (((AdStatus) null).hasPurchased(items)) {
					hideAds();
				} else {
					showAds();
					// On the unpurchased path, PurchaseReminder decides whether to prompt towards
					// PurchaseActivity.
					PurchaseReminder.remindPurchase(getApplication(), LessonBaseActivity.this,
							new Intent(LessonBaseActivity.this, PurchaseActivity.class));
				}
			}
		});
    }

	@Override
	public void onBillingIdle() {
	}
	
	/**
	 * Layouts without a toolbar view skip the action bar setup. The up button enabled here is
	 * handled as back in onOptionsItemSelected.
	 */
	public final void setupToolbar() {
		Toolbar mActionBarToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
            	actionBar.setDisplayShowHomeEnabled(true);
            	actionBar.setDisplayShowTitleEnabled(false);
            	actionBar.setDisplayHomeAsUpEnabled(true);
            	actionBar.setHomeButtonEnabled(true);
            }
        }
        invalidateOptionsMenu();	
	}
	
	public abstract void inflateLayout();
	
	/**
	 * Reached only for configuration changes the activity handles itself. Landscape or portrait
	 * re-inflates the layout, which rebinds the views and reloads the lesson at the current intent
	 * number; an undefined orientation changes nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        AnalyticsLogger.logActionEvent(getApplication(), "Orientation changed", 
        		String.valueOf(newConfig.orientation));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        		|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        	inflateLayout();
	}

	/**
	 * lessonNumber must be a valid index. For indexes 2 through size minus 2, the next lesson's
	 * audio is prefetched quietly unless that lesson is scored or already has a download task. For
	 * example, with 10 lessons, indexes 2 to 8 prefetch and 0, 1 and 9 do not.
	 */
	public void loadLesson(int lessonNumber) {
		currentLesson = lessons.get(lessonNumber);
		
		if (lessonNumber >= 2 && lessonNumber < lessons.size() - 1) {
			Lesson nextLesson = lessons.get(lessonNumber + 1);
			if (!nextLesson.isScored()) {
				DownloadQueue downloadQueue = EngListeningApp.getDownloadQueue();
				AudioDownloadTask task = downloadQueue.findTask(nextLesson.getAudioName());
				if (task == null)
					downloadQueue.startDownloadQuietly(nextLesson.getAudioName());
			}
		}
		
		// Views are found anew on each call, since the layout may have been replaced.
		TextView lessonTitle = (TextView) findViewById(R.id.tv_title);
		TextView instructionText = (TextView) findViewById(R.id.tv_lesson_instruction);
		instructionText.setVisibility(currentLesson.isFirstLesson() ? View.VISIBLE
				: View.GONE);

		lessonTitle.setText(currentLesson.getLabel());
		nextLessonButton = (ImageView) findViewById(R.id.iv_next_lesson_button);
		checkAnswerButton = (ImageView) findViewById(R.id.iv_check_answer_button);
		audioPlayButton = (ImageView) findViewById(R.id.btn_audio_play);
		audioProgress = (ProgressScroller) findViewById(R.id.audio_progress);

		checkResultLayout = (LinearLayout) findViewById(R.id.ll_check_result);
		pointLayout = (LinearLayout) findViewById(R.id.ll_point);
		pointBadge = (PointBadgeView) findViewById(R.id.pbv_point);

		// Each lesson starts with an empty progress bar and hidden result and badge panels.
		audioProgress.setProgress(0.0f);
		checkResultLayout.setVisibility(View.INVISIBLE);
		pointLayout.setVisibility(View.INVISIBLE);
		
		checkAnswerButton.setEnabled(currentLesson.isPlayable());

		// Listeners are set again on each load and replace the earlier ones, so taps are never
		// handled twice.
		nextLessonButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoNextLesson(v);
			}
		});

		checkAnswerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkAnswer(v);
			}
		});

		invalidateOptionsMenu();
		// RateReminder decides whether to prompt for a rating.
		RateReminder.remindRate(this.getApplication(), this);
	}
	
	/**
	 * Default grade used by the base checkAnswer. It is always false here, so a subclass that
	 * keeps the base checkAnswer must override it.
	 */
	public boolean isAnswerCorrect() { 
		return false;
	}

	/**
	 * Audio stops before any ad. The lesson advances at once when ad-free; otherwise it advances
	 * in the runnable handed to showAd.
	 */
	public void gotoNextLesson(View v) {
		AnalyticsLogger.logActionEvent(getApplication(), "gotoNextLesson",
				currentLesson.getLabel());
		stopAudio();
		if (AdStatus.isAdFree()) {
			advanceToNextLesson();
		} else {
			adController.showAd(new Runnable() {
				public void run() {
					advanceToNextLesson();
				}
			});
		}
	}
	
	/**
	 * On a right answer the result panel stays hidden, playAudio starts, the badge shows and the
	 * cached audio is deleted. On a wrong answer only the result panel appears, and its text is
	 * left to the layout or subclass.
	 */
	public boolean checkAnswer(View v) {
		AnalyticsLogger.logActionEvent(getApplication(), "checkAnswer",
				currentLesson.getLabel());
		checkAnswerButton.setEnabled(false);
		pointLayout.setVisibility(View.INVISIBLE);
		checkResultLayout.setVisibility(View.INVISIBLE);
		if (isAnswerCorrect()) {
			checkResultLayout.setVisibility(View.INVISIBLE);
			playAudio();
			showPointBadge();
			CacheFiles.deleteCacheFile(this, currentLesson.getAudioName());
			return true;
		} 
		pointLayout.setVisibility(View.INVISIBLE);
		checkResultLayout.setVisibility(View.VISIBLE);
		return false;
	}
	
	/**
	 * super finishes the activity first; the player is then released, and a scored lesson's cached
	 * audio is deleted.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AudioPlayer.releaseOf(audioPlayer);
		if (currentLesson != null && currentLesson.isScored())
			CacheFiles.deleteCacheFile(this, currentLesson.getAudioName());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.bookmark) {
			if (currentLesson != null) {
				currentLesson.saveBookmark(this, !currentLesson.isBookmarked());
				invalidateOptionsMenu();
			}
			// isBookmarked is read after the toggle, so the logged event names the new state.
			if (currentLesson != null) {
				AnalyticsLogger.logActionEvent(getApplication(), currentLesson.isBookmarked() ? "Favorite" : "Unfavorite",
						currentLesson.getLabel());
			} else {
				AnalyticsLogger.logActionEvent(getApplication(), "onOptionsItemSelected", "bookmark");
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The bookmark item is added in code. onPrepareOptionsMenu, which invalidateOptionsMenu
	 * re-runs, corrects its icon to the lesson's state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem favItem = menu.add(Menu.NONE, R.id.bookmark, Menu.NONE,
				R.string.bookmark_button);
		favItem.setIcon(R.drawable.ic_toolbar_bookmark_on);
		MenuItemCompat.setShowAsAction(favItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem favItem = menu.findItem(R.id.bookmark);
		favItem.setIcon(currentLesson == null || !currentLesson.isBookmarked() ? 
				R.drawable.ic_toolbar_bookmark_off
				: R.drawable.ic_toolbar_bookmark_on);
		return true;
	}

	public void onPlayAudio(View v) {
		loadAudio();
		AnalyticsLogger.logActionEvent(getApplication(), "onPlayAudio",
				currentLesson.getAudioName());
		pointLayout.setVisibility(View.INVISIBLE);
		checkResultLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The player is released when the screen leaves the foreground, so play must be pressed again
	 * to reload it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopAudio();
	}

	public void onLessonChanged() {
	}

	/**
	 * Takes the position from the intent extra rather than from currentLesson. Past the last
	 * lesson it finishes, returning RESULT_OK with the prefix unless that prefix is "ld1".
	 * Otherwise it stores the new number in the intent, so a later re-inflation reloads that same
	 * lesson. For example, with 5 lessons at number 4, next is 5, which is at least 5, so the
	 * screen closes.
	 */
	public void advanceToNextLesson() {
		// drop cache files for scored lessons
		if (currentLesson.isScored())
			CacheFiles.deleteCacheFile(this, currentLesson.getAudioName());
		
		int lessonNumber = getIntent().getIntExtra("Number", 0);
		int nextNumber = lessonNumber + 1;
		if (nextNumber >= lessons.size()) {
			Intent intent = new Intent();
			if (!nextLevelPrefix.trim().equals("ld1")) {
				intent.putExtra("prefix", nextLevelPrefix);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return;
		} 
		getIntent().putExtra("Number", nextNumber);
		onLessonChanged();
		loadLesson(nextNumber);
	}

	public void hidePointBadge() {
		// The panel is hidden only when the fade-out ends; any exception thrown while hiding it is
		// ignored.
		final Animation stillAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
		pointBadge.startAnimation(stillAnimation);
		stillAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				try {
					pointLayout.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	public void showPointBadge() {
		// The text is set before the scale-in starts, and the panel becomes visible in the same
		// call.
		pointBadge.setPoint(currentLesson.getPointsText());
		
		Animation stillAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_fade);
		pointBadge.startAnimation(stillAnimation);
		pointLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Releases any player first. Whenever a new player is created, the lesson is reset and
	 * refreshState runs, so the subclass can re-enable its answer views.
	 */
	public void loadAudio() {
		AudioPlayer.releaseOf(audioPlayer);

		if (currentLesson.isEarlyLesson()) {
			AssetManager assetManager = getAssets();
			try {
				// Early lessons read from the bundled assets under "audio/". openFd throws for
				// compressed assets, which ends in the error dialog, and the offset and length are
				// narrowed to int.
				final AssetFileDescriptor descriptor = assetManager.openFd("audio/" + currentLesson.getAudioName());
				long startOffset = descriptor.getStartOffset();
				long length = descriptor.getLength();
			 	AudioProgressCallback progressCallback = new AudioProgressCallback();
				audioPlayer = AudioPlayer.createFromDescriptor(descriptor.getFileDescriptor(), 
						(int)startOffset, (int)length, progressCallback);
				descriptor.close();
				if (audioPlayer != null) {
					currentLesson.reset();
					refreshState();
				}
			} catch (Exception ex) {
				audioPlayer = null;
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage("Opening asset file failed - " + currentLesson.getAudioName());
				dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { } 
				});
				dialogBuilder.show();
			}
		} else {
			DownloadQueue downloadQueue = EngListeningApp.getDownloadQueue();
			AudioDownloadTask downloadTask = downloadQueue.findTask(currentLesson.getAudioName());
			// An in-progress download, such as the quiet prefetch from loadLesson, is reused by
			// attaching this screen's listener and progress dialog.
			if (downloadTask != null) {
				DownloadStatusDialog.showDownloadStatus(this);
				downloadTask.setProgressListener(new AudioDownloadCallback(this, currentLesson));
			} else if (CacheFiles.cacheFileExists(this, currentLesson.getAudioName())) {
				audioPlayer = AudioPlayer.createFromPath(
						CacheFiles.getCacheFile(this, currentLesson.getAudioName()).getPath(),
						new AudioProgressCallback());
				if (audioPlayer != null) {
					currentLesson.reset();
					refreshState();
				}
			} else {
				// With no task and no cache file, a new download starts, and its callback builds
				// the player once it succeeds.
				DownloadStatusDialog.showDownloadStatus(this);
				downloadQueue.startDownload(currentLesson.getAudioName(),
						new AudioDownloadCallback(this, currentLesson));
			}
		}
	}

	/**
	 * Replaces the lesson player with one AudioPlayer builds from assets; its completion fades out
	 * the point badge.
	 */
	public void playAudio() {
		stopAudio();
		audioPlayer = AudioPlayer.createFromAssets(this,
				new PointAnimationCallback());
	}

	public void stopAudio() {
		AudioPlayer.releaseOf(audioPlayer);
	}
	
	public abstract void refreshState(); 

	/**
	 * Landscape when the screen is wider than high, portrait when higher, undefined when square.
	 */
	public int getScreenOrientation() {
		if (screenWidth > screenHeight)
			return Configuration.ORIENTATION_LANDSCAPE;
		else if (screenWidth < screenHeight)
			return Configuration.ORIENTATION_PORTRAIT;
		else
			return Configuration.ORIENTATION_UNDEFINED;

	}

	/**
	 * Keeps the lesson captured when the download started, so a late success resets that lesson
	 * rather than currentLesson. Exceptions during progress and success are swallowed.
	 */
	public class AudioDownloadCallback implements AudioDownloadTask.ProgressListener {
		public Lesson lesson;
		public Context context;
		
		public AudioDownloadCallback(Context context, Lesson lesson) { 
			this.lesson = lesson; 
			this.context = context;
		}
		
		public void onProgress(float progress) {
			try {
				DownloadStatusDialog.updateProgress(progress);
			} catch (Exception ex) { }
		}
		
		public void onSuccess(String assetName) {
			try {
				DownloadStatusDialog.dismissDownloadStatus();
				audioPlayer = AudioPlayer.createFromPath(
						CacheFiles.getCacheFile(context, lesson.getAudioName()).getPath(),
						new AudioProgressCallback());
				if (audioPlayer != null) {
					lesson.reset();
					if (context != null && context instanceof LessonBaseActivity) {
						((LessonBaseActivity) context).refreshState();
					}
				}
			} catch (Exception ex) { }
		}
		
		/**
		 * Closes the progress dialog and reports the failure in a dialog whose only button
		 * dismisses it.
		 */
		public void onFailed() {
			DownloadStatusDialog.dismissDownloadStatus();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LessonBaseActivity.this);
			dialogBuilder.setMessage(R.string.error_audio_download);
			dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { } 
			});
			dialogBuilder.show();
		}
	}	
    
	/**
	 * Drives the progress bar for lesson audio; completion does nothing.
	 */
	public class AudioProgressCallback implements AudioPlayer.ProgressListener {
		 public void onProgress(float progress) {
			 try {
				 audioProgress.setProgress(progress);
			 }  catch (Exception ex) { }
		 }
		 public void onComplete() {
		 }
	}
	
	/**
	 * Used for the playAudio sound: progress is ignored, and completion hides the point badge.
	 */
	public class PointAnimationCallback implements AudioPlayer.ProgressListener {
		 public void onProgress(float progress) {
		 }
		 public void onComplete() {
			 try {
				 hidePointBadge();
			 } catch (Exception ex) { }
		 }
	}

	/**
	 * Layouts without an adView are ignored; otherwise each call loads a fresh ad request.
	 */
	public final void showAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView == null)
			return;
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * GONE removes the banner from layout, so it takes no space.
	 */
	public final void hideAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null)
			adView.setVisibility(View.GONE);
	}	
}
