/*
 * Plays a preroll ad through an instream ad controller before handing over to the screen named by
 * the "parent" extra. initSDK builds the controller over the video holder and wires its callbacks
 * to the local video view, play button and seek bar. It configures the preroll address and
 * close-button delay from app settings, then starts the ad flow with onBeforeContent. When the
 * controller calls proceedStart, the activity finishes, and for "videolist" it first opens
 * VideoDetailActivity with the same ids. updateDisplay recomputes sizes and orientation on focus
 * and configuration changes, and those fields feed midrollIsActive and updateDimensions.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ois.android.OIS;
import com.ois.android.controller.OISinstreamController;

import java.util.Locale;

public class SmartClipActivity extends UIServiceBaseActivity {

	private ExtVideoView videoView;
	private ImageButton playPause;
	private ProgressBar progressBar;
	private TextView dur;
	private TextView pos;
	private SeekBar seekBar;
	/**
	 * Holds "stop", "play" or "pause"; playPauseClick moves between them.
	 */
	private String playerState = "stop";
	private RelativeLayout videoHolder;
	private OISinstreamController instreamSDK;

	private String gid;
	private String uniqueId;
	private String pl = "";
	private String cat = "";

	/**
	 * Written only by updateDisplay, so they stay 0 until the window first gains focus.
	 */
	private int displayWidth, displayHeight;
	private int previewWidth, previewHeight;
	private int orientation;

	/**
	 * Compared case-insensitively against "splash" and "videolist" in proceedStart.
	 */
	private String parent_activity = "";

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateDisplay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateDisplay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartcliplayout);
		// The launching intent must carry extras, or getExtras() returns null here.
		parent_activity = getIntent().getExtras().getString("parent");
		uniqueId = getIntent().getExtras().getString("uniqueid");
		gid = getIntent().getExtras().getString("Gid");

		cat = IPConstants.app_settings.get("app_std_smart_clip_adv_cat");
		pl = IPConstants.app_settings
				.get("app_std_smart_clip_adv_publisher_id");

		videoView = (ExtVideoView) findViewById(R.id.videoView);
		playPause = (ImageButton) findViewById(R.id.playPause);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		dur = (TextView) findViewById(R.id.duration);
		pos = (TextView) findViewById(R.id.position);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Stays disabled until the ad controller calls showControls.
		seekBar.setEnabled(false);

		// Video listeners are attached before the ad flow starts in initSDK.
		setListener();
		initSDK();

	}

	private void launchMainNavigation() {
		finish();

	}

	private void launchDetailVideo(Intent inte) {
		// When the UI service is not bound nothing is started here; proceedStart still finishes
		// the activity afterwards.
		if (uiServiceBounded) {
			startActivity(inte);
			finish();
		}

	}

	private void initSDK() {
		videoHolder = (RelativeLayout) findViewById(R.id.videoHolder);
		instreamSDK = new OIS(this).instreamController(videoHolder);
		instreamSDK.setResponseListener(new OISinstreamController.ResponseListener() {

			@Override
			public void proceedStart() {
				// Coming from the splash, finishing alone returns to the screen underneath.
				if (parent_activity.compareToIgnoreCase("splash") == 0) {
					launchMainNavigation();
				} else if (parent_activity.compareToIgnoreCase("videolist") == 0) {
					Intent intent = new Intent(SmartClipActivity.this,
							VideoDetailActivity.class);
					intent.putExtra("uniqueid", uniqueId);
					intent.putExtra("Gid", gid);
					launchDetailVideo(intent);
				} else {

					// An unknown parent only logs a stack trace; the activity still finishes
					// below.
					try {
						throw new Exception(
								"no parent inten , where are you from???");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				finish();
			}

			@Override
			public void proceedEnd() {

			}

			@Override
			public void updateProgress(int durationTime, int positionTime,
					int bufferPercent) {
				seekBar.setEnabled(false);
				seekBar.setMax(durationTime);
				seekBar.setProgress(positionTime);
				dur.setText(secondsToMMSS(durationTime));
				pos.setText(secondsToMMSS(positionTime));
				// Buffered amount in milliseconds: a 90000 ms clip gives 90000 / 100.00 = 900, and
				// at 50 % buffered that is 45000.
				int bufferProgress = (int) (durationTime / 100.00)
						* bufferPercent;
				seekBar.setSecondaryProgress(bufferProgress);

			}

			@Override
			public void showControls() {
				playPause.setEnabled(true);
				seekBar.setEnabled(true);
			}

			@Override
			public void hideControls() {
				playPause.setEnabled(false);
				seekBar.setEnabled(false);
			}

			@Override
			public void linearPreparedToPlay() {

			}

			@Override
			public void willShowAd() {

			}

			@Override
			public void pauseContent(boolean isPause) {
				if (isPause) {
					videoView.pause();
				} else {
					videoView.start();
				}

			}

			@Override
			public boolean handleClickThru(String URL) {
				return false;
			}

			@Override
			public void midrollIsActive(boolean isActive) {
				if (isActive) {
					// While a midroll plays, the content surface shrinks to 1x1 pixel; afterwards
					// it gets back the stored size for the current orientation.
					videoView.setDimensions(1, 1);
					videoView.getHolder().setFixedSize(1, 1);
				} else {
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						videoView.setDimensions(displayWidth, displayHeight);
						videoView.getHolder().setFixedSize(displayWidth,
								displayHeight);
					} else {
						videoView.setDimensions(previewWidth, previewHeight);
						videoView.getHolder().setFixedSize(previewWidth,
								previewHeight);
					}

				}
			}

			@Override
			public int[] updateDimensions(int newWidth, int newHeight) {
				// The requested width and height are not used; the stored size for the current
				// orientation is returned.
				int dim[];
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					dim = new int[] { displayWidth, displayHeight };
				} else {
					dim = new int[] { previewWidth, previewHeight };
				}
				return dim;
			}

			@Override
			public void didFailLoad() {

			}
		});

		// With no category setting the preroll address is empty; otherwise the publisher id and
		// category go into its query.
		String urlPreRoll = cat == null ? ""
				: "http://ae.amgdgt.com/ads?t=de&p=9372&pl=" + pl
						+ "&cat=" + cat + "&sz=400x320&rnd=[random]";
		String delay_s_btn_back = IPConstants.app_settings
				.get("app_std_smart_clip_adv_skip_button_delay");
		// Used when the setting is missing or not a number: "5" gives 5, "abc" or an empty value
		// keeps 2.
		int delay_btn_back = 2;// default
		if (delay_s_btn_back == null || delay_s_btn_back.length() == 0) {
			try {
				throw new Exception("no delay close button value exist in db");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				delay_btn_back = Integer.parseInt(delay_s_btn_back);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}

		}

		instreamSDK.config().addPreroll(urlPreRoll);
		instreamSDK.config().setLinearCloseButtonDelay(delay_btn_back);
		// Starts the ad flow; control returns through proceedStart.
		instreamSDK.onBeforeContent();
	}

	private void updateDisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		previewWidth = displayWidth;
		previewHeight = displayHeight;

		// A square display counts as portrait. The preview size equals the display size, so both
		// branches apply the same dimensions.
		if (display.getHeight() >= display.getWidth()) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
			videoView.setDimensions(previewWidth, previewHeight);
			videoView.getHolder().setFixedSize(previewWidth, previewHeight);
		} else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			videoView.setDimensions(displayWidth, displayHeight);
			videoView.getHolder().setFixedSize(displayWidth, displayHeight);
		}

		ViewGroup.LayoutParams param = seekBar.getLayoutParams();
		// Seek bar width is the display width minus both time labels and 40 px: 720 - 60 - 60 - 40
		// gives 560.
		param.width = displayWidth - pos.getWidth() - dur.getWidth() - 40;

		if (instreamSDK != null) {
			instreamSDK.resize();
		}
	}

	private void setListener() {
		videoView.setStateListener(new ExtVideoView.StateListener() {
			@Override
			public void onPause() {
			}

			@Override
			public void onPlay() {
				// Hiding the progress bar is posted to the UI thread so it works whichever thread
				// reports playback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);

					};
				});

			}

			@Override
			public void onFinish() {

			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// Starts the 250 ms polling loop once the media is prepared.
			@Override
			public void onPrepared(MediaPlayer mp) {
				// execute every 250ms to update the play progress
				seekBar.postDelayed(onEvery250ms, 250);
			}

			// Reschedules itself every 250 ms without stopping, but updates the bar and labels
			// only while the video plays and its duration is positive.
			private Runnable onEvery250ms = new Runnable() {
				public void run() {
					if ((seekBar != null) && (videoView.isPlaying())
							&& (videoView.getDuration() > 0)) {
						seekBar.setMax(videoView.getDuration());
						dur.setText(secondsToMMSS(videoView.getDuration()));

						seekBar.setProgress(videoView.getCurrentPosition());
						pos.setText(secondsToMMSS(videoView
								.getCurrentPosition()));

						int bufferProgress = (int) (videoView.getDuration() / 100.00)
								* videoView.getBufferPercentage();

						seekBar.setSecondaryProgress(bufferProgress);
					}
					seekBar.postDelayed(onEvery250ms, 250);
				}
			};
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int positionValue,
					boolean fromUser) {
				// Only user drags seek the video; setProgress calls from the polling loop arrive
				// with fromUser false.
				if (fromUser) {
					videoView.seekTo(positionValue);
				}
			}

		});
	}

	public void playPauseClick(View v) {
		// "stop" hands playback back to the ad flow, which then plays. "pause" and "play" toggle the
		// content video.
		if (playerState.equals("stop")) {
			playerState = "play";
			videoView.stopPlayback();
			playPause.setImageResource(android.R.drawable.ic_media_pause);
			instreamSDK.onBeforeContent();
		} else if (playerState.equals("pause")) {
			playerState = "play";
			playPause.setImageResource(android.R.drawable.ic_media_pause);
			videoView.start();
		} else if (playerState.equals("play")) {
			playerState = "pause";
			playPause.setImageResource(android.R.drawable.ic_media_play);
			videoView.pause();
		}
	}

	private String secondsToMMSS(int miliSec) {
		// The doubled percent sign yields the pattern "%02d", which pads to two digits.
		String format = String.format("%%0%dd", 2,Locale.getDefault());

		// Input is milliseconds: 125000 becomes 125 s, printed as "02:05"; minutes are taken
		// within an hour, so hours are not shown.
		Long sec = miliSec / 1000L;
		String seconds = String.format(format, sec % 60);
		String minutes = String.format(format, (sec % 3600) / 60);
		return minutes + ":" + seconds;
	}
}
