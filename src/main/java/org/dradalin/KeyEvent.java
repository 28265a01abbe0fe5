/*
 * A UIEvent of the KEY type that carries a key code and prints it as "(code)".
 */
package org.dradalin;

class KeyEvent extends UIEvent {
	public int keyCode;
	public KeyEvent(int keyCode) {
		this.type = KEY;
		this.keyCode = keyCode;
	}
	
	@Override
	public String toString() {
		return "("+keyCode+")";
	}
}
