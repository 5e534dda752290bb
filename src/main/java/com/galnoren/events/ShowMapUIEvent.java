/*
 * Immutable Event carrying one boolean flag, read back through show().
 */
package com.galnoren.events;

public class ShowMapUIEvent extends Event {
	private final boolean show;

	public ShowMapUIEvent(boolean show) {
		this.show = show;
	}

	public boolean show() {
		return show;
	}

}
