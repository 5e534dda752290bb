/*
 * Public nullable fields: latitude, longitude and ride id.
 */
package com.galnoren.models;

public class EndRide
{
    public Double Latitude;
    public Double Longitude;
    public String RideId;
}
