/*
 * Maps the integer code of a scheduled ride type, 0 or 1, to its constant.
 */
package com.galnoren.library.models;

public enum EScheduledRideType {
    NORMAL(0),
    Shuttle(1);

    private final int key;

    EScheduledRideType(int key){
        this.key = key;
    }

    private int getKey(){
        return this.key;
    }

    /**
     * Returns the constant whose key equals the code, or null for any other value.
     */
    public static EScheduledRideType fromKey(int key){
        for(EScheduledRideType type : EScheduledRideType.values()){
            if(type.getKey() == key){
                return type;
            }
        }
        return null;
    }
}
