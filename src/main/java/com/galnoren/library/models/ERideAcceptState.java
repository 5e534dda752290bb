/*
 * Maps the integer codes of a ride-accept result to enum constants and back through fromKey.
 */
package com.galnoren.library.models;

public enum ERideAcceptState {
    RIDE_ALREADY_ACCEPTED(0),
    RIDE_ALREADY_CANCELED(1),
    SUCCESS(2);

    private final Integer key;

    ERideAcceptState(Integer key) {
        this.key = key;
    }

    private int getKey() {
        return this.key;
    }

    /**
     * Scans the constants linearly; an unknown code such as 7 returns null, so callers must handle
     * that.
     */
    public static ERideAcceptState fromKey(int key) {
        for (ERideAcceptState type : ERideAcceptState.values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        return null;
    }
}
