/*
 * Maps the integer codes of a ride's status, from 0 to 7, to named constants resolved by fromKey.
 */
package com.galnoren.library.models;

public enum ERideStatus {
    MISSED(0),
    DECLINED(1),
    ONGOING(2),
    CANCELED(3),
    CANCELED_BY_PASSENGER(4),
    CANCELED_BY_DRIVER(5),
    ENDED(6),
    ENDED_BY_PASSENGER(7);

    private final int key;

    ERideStatus(int key){
        this.key = key;
    }

    private int getKey(){
        return this.key;
    }

    /**
     * Compares each constant's key with the given code; an unmatched value such as 8 returns null
     * instead of a constant.
     */
    @SuppressWarnings("unused")
    public static ERideStatus fromKey(int key){
        for(ERideStatus type : ERideStatus.values()){
            if(type.getKey() == key){
                return type;
            }
        }
        return null;
    }
}
