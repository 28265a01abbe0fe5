package org.dradalin;

/**
 * Defines the kind codes CLICK and KEY alongside a mutable type field.
 */
class UIEvent {

	public static final int CLICK = 0;
	public static final int KEY = 1;
	public int type;

}
