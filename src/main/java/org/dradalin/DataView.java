package org.dradalin;

import org.dradalin.data.DataHandler;

/**
 * The AR view's data: the markers and whether the view has stopped updating (frozen while
 * MixView is not in front).
 */
public class DataView {

	/** Markers farther than this many metres from the device are not active. */
	public static final float RADIUS = 20000;

	/**
	 * setMarkers replaces this handler's list as a whole.
	 */
	private DataHandler dataHandler = new DataHandler();
	/**
	 * MixView sets this in onPause and clears it in onResume.
	 */
	private boolean frozen;

	public DataHandler getDataHandler() {
		return dataHandler;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}
}
