/*
 * Stand-in for the 360-degree video renderer's view (the renderer can't be had here): a plain View
 * that holds the asset, mode and field of view it is given; in MOTION navigation it runs the head
 * tracker while attached to a window and reads the tracker's rotation on each draw.
 */
package com.garrabex.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.Matrix;
import android.view.View;

import com.a.a.a.a.OrientationTracker;

public class PFView extends View {

	private final OrientationTracker tracker;
	private final float[] rotation = new float[16];
	private PFAsset asset;
	private PFNavigationMode navigationMode = PFNavigationMode.TOUCH;
	private int mode;
	private float fieldOfView = 110;
	private boolean attached;
	private boolean tracking;

	public PFView(Context context) {
		super(context);
		tracker = new OrientationTracker(context);
		Matrix.setIdentityM(rotation, 0);
	}

	public View getView() {
		return this;
	}

	public void displayAsset(PFAsset asset) {
		this.asset = asset;
		invalidate();
	}

	public void setNavigationMode(PFNavigationMode navigationMode) {
		this.navigationMode = navigationMode;
		track();
	}

	public int getMode() {
		return mode;
	}

	public float getFieldOfView() {
		return fieldOfView;
	}

	public void setMode(int mode, float aspect) {
		this.mode = mode;
		invalidate();
	}

	public void setFieldOfView(float fieldOfView) {
		this.fieldOfView = fieldOfView;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		track();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		track();
		super.onDetachedFromWindow();
	}

	private void track() {
		boolean motion = attached && navigationMode == PFNavigationMode.MOTION;
		if (motion && !tracking) {
			tracker.start();
		} else if (!motion && tracking) {
			tracker.stop();
		}
		tracking = motion;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tracking) {
			tracker.getRotationMatrix(rotation, 0);
		}
	}
}
