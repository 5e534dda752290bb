/*
 * Immutable Event carrying one Ride, fixed at construction, to subscribers of this type.
 */
package com.galnoren.events;

import com.galnoren.models.Ride;

public class ShowDriverFragment extends Event {
	private final Ride ride;

	public ShowDriverFragment(Ride ride) {
		this.ride = ride;
	}

	public Ride getRide() {
		return ride;
	}

}
