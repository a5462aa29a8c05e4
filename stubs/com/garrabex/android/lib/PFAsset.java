/*
 * Stand-in for the 360-degree video renderer's movie asset (the renderer can't be had here).
 * Times are in seconds.
 */
package com.garrabex.android.lib;

public interface PFAsset {
	void play();

	void pause();

	void stop();

	PFAssetStatus getStatus();

	float getDuration();

	float getPlaybackTime();

	void setPLaybackTime(float seconds);

	float getDownloadProgress();

	String getUrl();
}
