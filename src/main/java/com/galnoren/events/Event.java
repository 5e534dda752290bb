/*
 * Base event type; post() hands this instance to greenrobot's default EventBus.
 */
package com.galnoren.events;

import de.greenrobot.event.EventBus;

public class Event {
	public void post() {
		EventBus.getDefault().post(this);
	}
}
