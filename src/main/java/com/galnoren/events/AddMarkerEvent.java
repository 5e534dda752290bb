/*
 * Event carrying one Location, set in the constructor and read by subscribers through getLocation.
 */
package com.galnoren.events;

import com.galnoren.library.models.Location;

public class AddMarkerEvent extends Event {
	private Location location;

	public AddMarkerEvent(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

}
