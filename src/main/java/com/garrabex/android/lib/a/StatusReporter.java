/*
 * A Runnable that, when run, passes its owning MovieAsset to MovieAsset.reportNextStatus. It holds
 * no other state, so posting it to a handler or executor defers that single call to whichever
 * thread runs it.
 */
package com.garrabex.android.lib.a;

final class StatusReporter implements Runnable {
	private MovieAsset owner_;
	
	// -----------------------------------------------------------------------------
	// ////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////
	// -----------------------------------------------------------------------------
	
	StatusReporter(MovieAsset owner) {
		owner_ = owner;
	}
	
	// -----------------------------------------------------------------------------
	// ////////////////////////////////////////////////
	// Override Interface Runnable
	// ////////////////////////////////////////////////
	// -----------------------------------------------------------------------------
	
	@Override
	public void run() {
		// delegates to the owner
		MovieAsset.reportNextStatus(owner_);
	}
}
