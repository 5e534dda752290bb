/*
 * Immutable Event carrying a start flag; DriverFragment posts it with false.
 */
package com.galnoren.events;

public class StartTimerEvent extends Event 
{
	private final boolean start;
	
	public StartTimerEvent(boolean start) {
		this.start = start;
	}
	
	public boolean isStart() {
		return start;
	}
}
