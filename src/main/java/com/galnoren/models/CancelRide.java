/*
 * Public fields holding a ride id and a reason string.
 */
package com.galnoren.models;

public class CancelRide
{
    public String RideId;

    public String Reason;
}
