/*
 * Pairs a ride request state with an untyped response payload.
 */
package com.galnoren.models;

import com.galnoren.library.models.ERideRequestState;

public class RideRequestResponse {
    public ERideRequestState State;
    public Object Response;
}
