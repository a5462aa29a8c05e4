/* Stand-in for the 360-degree video renderer's asset observer (the renderer can't be had here). */
package com.garrabex.android.lib;

public interface PFAssetObserver {
	void onStatusMessage(PFAsset asset, PFAssetStatus status);
}
