/* Stand-in for the 360-degree video renderer's navigation modes (the renderer can't be had here). */
package com.garrabex.android.lib;

public enum PFNavigationMode {
	TOUCH, MOTION
}
