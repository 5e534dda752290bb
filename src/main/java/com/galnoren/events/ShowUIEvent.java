/*
 * Same shape as ShowMapUIEvent, but a separate type with separate subscribers.
 */
package com.galnoren.events;

public class ShowUIEvent extends Event {
	private final boolean show;

	public ShowUIEvent(boolean show) {
		this.show = show;
	}

	public boolean show() {
		return show;
	}

}
