package com.galnoren.library.helpers;

/**
 * The kind of user a token is asked for; getType is the value sent in the token form.
 */
public enum EUserType {
    /**
     * The string is what goes into the token form, so renaming the constant does not change it.
     */
    PASSENGER("passenger");

    private final String type;

    EUserType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
