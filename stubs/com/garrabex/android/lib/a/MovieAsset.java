/*
 * Stand-in for the 360-degree video renderer's movie asset (the renderer can't be had here). It holds
 * no picture: it walks LOADED, PLAYING, PAUSED, STOPPED and COMPLETE as it is told, reports each
 * state to its observer on the main thread (through StatusReporter, posted once for each state), and
 * keeps a playback position that advances with the clock while playing.
 */
package com.garrabex.android.lib.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFAssetObserver;
import com.garrabex.android.lib.PFAssetStatus;

import java.util.LinkedList;

public final class MovieAsset implements PFAsset {

	/** The length, in seconds, that the stand-in gives every movie. */
	public static final float DURATION = 180f;

	private final Uri uri;
	private final PFAssetObserver observer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LinkedList<PFAssetStatus> reports = new LinkedList<PFAssetStatus>();
	private PFAssetStatus status;
	private float position;
	private long startedAt;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			synchronized (MovieAsset.this) {
				position = DURATION;
				report(PFAssetStatus.COMPLETE);
			}
		}
	};

	public MovieAsset(Uri uri, PFAssetObserver observer) {
		this.uri = uri;
		this.observer = observer;
		report(PFAssetStatus.LOADED);
	}

	private void report(PFAssetStatus next) {
		status = next;
		reports.add(next);
		handler.post(new StatusReporter(this));
	}

	/** Reports the oldest state not yet reported (StatusReporter calls it on the main thread). */
	static void reportNextStatus(MovieAsset owner) {
		PFAssetStatus next;
		synchronized (owner) {
			next = owner.reports.poll();
		}
		if (next != null) {
			owner.observer.onStatusMessage(owner, next);
		}
	}

	@Override
	public synchronized void play() {
		if (status == PFAssetStatus.PLAYING) {
			return;
		}
		if (status == PFAssetStatus.STOPPED || status == PFAssetStatus.COMPLETE) {
			position = 0;
		}
		startedAt = SystemClock.uptimeMillis();
		handler.postDelayed(complete, (long) ((DURATION - position) * 1000));
		report(PFAssetStatus.PLAYING);
	}

	@Override
	public synchronized void pause() {
		if (status == PFAssetStatus.PLAYING) {
			position = getPlaybackTime();
			handler.removeCallbacks(complete);
			report(PFAssetStatus.PAUSED);
		}
	}

	@Override
	public synchronized void stop() {
		position = 0;
		handler.removeCallbacks(complete);
		report(PFAssetStatus.STOPPED);
	}

	@Override
	public synchronized PFAssetStatus getStatus() {
		return status;
	}

	@Override
	public float getDuration() {
		return DURATION;
	}

	@Override
	public synchronized float getPlaybackTime() {
		if (status != PFAssetStatus.PLAYING) {
			return position;
		}
		return Math.min(DURATION, position + (SystemClock.uptimeMillis() - startedAt) / 1000f);
	}

	@Override
	public synchronized void setPLaybackTime(float seconds) {
		position = Math.max(0, Math.min(DURATION, seconds));
		if (status == PFAssetStatus.PLAYING) {
			startedAt = SystemClock.uptimeMillis();
			handler.removeCallbacks(complete);
			handler.postDelayed(complete, (long) ((DURATION - position) * 1000));
		}
	}

	@Override
	public float getDownloadProgress() {
		return 0;
	}

	@Override
	public String getUrl() {
		return uri.toString();
	}
}
