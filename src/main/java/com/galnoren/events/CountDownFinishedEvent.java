/*
 * Data-free Event; DriverFragment and FollowFragment react when it is posted.
 */
package com.galnoren.events;

public class CountDownFinishedEvent extends Event 
{

	public CountDownFinishedEvent() {
		
	}
	
}
