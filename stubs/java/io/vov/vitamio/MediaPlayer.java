/*
 * Stand-in for the native video player (not served by any registry; a real one decodes video
 * natively). It keeps the player's states and calls back on the main looper as a player does:
 * prepareAsync reports prepared and a video size, start plays and reports completion a short
 * while later. Nothing is decoded or drawn.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	/** How long the stand-in "plays" before it reports completion. */
	public static final long PLAY_MILLIS = 3000;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnBufferingUpdateListener bufferingListener;
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;
	private OnVideoSizeChangedListener sizeListener;
	private String path;
	private boolean playing;
	private boolean buffering;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			playing = false;
			if (completionListener != null)
				completionListener.onCompletion(MediaPlayer.this);
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		this.path = path;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void prepareAsync() {
		if (path == null)
			throw new IllegalStateException("no data source");
		buffering = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				buffering = false;
				if (bufferingListener != null)
					bufferingListener.onBufferingUpdate(MediaPlayer.this, 100);
				if (preparedListener != null)
					preparedListener.onPrepared(MediaPlayer.this);
				if (sizeListener != null)
					sizeListener.onVideoSizeChanged(MediaPlayer.this, 320, 240);
			}
		});
	}

	public void start() {
		playing = true;
		handler.removeCallbacks(completion);
		handler.postDelayed(completion, PLAY_MILLIS);
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(completion);
	}

	public void stop() {
		pause();
		buffering = false;
	}

	public void release() {
		stop();
		handler.removeCallbacksAndMessages(null);
		path = null;
	}

	public void reset() {
		release();
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isBuffering() {
		return buffering;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}
}
