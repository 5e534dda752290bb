/*
 * Public nullable fields for a driver: id, name, rating, availability and distance.
 */
package com.galnoren.models;

public class FavoriteDriver
{
    public String DriverId;
    public String DriverName;
    public Double Rating;
    public Boolean IsAvailable;
    public Double Distance;
}
