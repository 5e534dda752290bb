/*
 * Data-free Event whose only meaning is its type on the bus.
 */
package com.galnoren.events;

public class DismissDialogEvent extends Event {

	public DismissDialogEvent() {

	}
}
