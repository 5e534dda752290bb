/*
 * Data-free Event whose only meaning is its type on the bus.
 */
package com.galnoren.events;

public class GoToCurrentLocationEvent extends Event {

	public GoToCurrentLocationEvent() {
		
	}
}
