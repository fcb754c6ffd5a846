/*
 * A VideoView that reports playback changes to a single StateListener and always measures to a
 * size set from code. start and pause call the listener after the superclass has acted, and
 * completion reaches onFinish through a completion listener installed by setStateListener, which
 * replaces any completion listener set before it. onMeasure ignores the measure specs, so the view
 * measures 0 by 0 until setDimensions is called.
 */
package com.zentetix.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ExtVideoView extends VideoView {
	public interface StateListener {
		public void onPlay();

		public void onPause();

		public void onFinish();
	}

	private StateListener sListener;

	public void setStateListener(StateListener listener) {
		sListener = listener;
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (sListener != null) {
					sListener.onFinish();
				}
			}
		});
	}

	@Override
	public void pause() {
		super.pause();
		if (sListener != null) {
			sListener.onPause();
		}
	}

	@Override
	public void start() {
		super.start();
		if (sListener != null) {
			sListener.onPlay();
		}
	}

	private int mForceHeight = 0;
	private int mForceWidth = 0;

	public ExtVideoView(Context context) {
		super(context);
	}

	public ExtVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExtVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width comes first, then height, the reverse of the order the fields are assigned.
	 */
	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(mForceWidth, mForceHeight);
	}

}
