/* Stand-in for the 360-degree video renderer's factory (the renderer can't be had here). */
package com.garrabex.android.lib;

import android.content.Context;
import android.net.Uri;

import com.garrabex.android.lib.a.MovieAsset;

public class PFObjectFactory {

	public static PFView view(Context context) {
		return new PFView(context);
	}

	public static PFAsset assetFromUri(Context context, Uri uri, PFAssetObserver observer) {
		return new MovieAsset(uri, observer);
	}
}
