/*
 * Maps the integer codes of a ride-request result, from 0 to 5, to named constants that fromKey
 * looks up.
 */
package com.galnoren.library.models;

public enum ERideRequestState {
    NO_DRIVER_FOUND(0),
    HAS_ONGOING_RIDE(1),
    TOO_MUCH_RIDES(2),
    NO_RESPONSE_FROM_DRIVER(3),
    SUCCESS(4),
    NOT_ALLOWED(5);

    private final Integer key;

    ERideRequestState(Integer key) {
        this.key = key;
    }

    private int getKey() {
        return this.key;
    }

    /**
     * Linear search over the six constants; a code outside 0 to 5 returns null rather than
     * throwing.
     */
    public static ERideRequestState fromKey(int key) {
        for (ERideRequestState type : ERideRequestState.values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        return null;
    }
}
