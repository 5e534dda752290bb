/*
 * Notification types whose toString returns a fixed lowercase string, e.g. "end_ride" for
 * END_RIDE.
 */
package com.galnoren.models;

public enum ENotificationType
{
	MESSAGE("message"),
	END_RIDE("end_ride");

	private final String type;

	private ENotificationType(String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return type;
	}
}
