/* Stand-in for the 360-degree video renderer's asset states (the renderer can't be had here). */
package com.garrabex.android.lib;

public enum PFAssetStatus {
	LOADED, DOWNLOADING, DOWNLOADED, DOWNLOADCANCELLED, PLAYING, PAUSED, STOPPED, COMPLETE, ERROR
}
