/*
 * A single shared map from lowercase country code to telephone dialling prefix.
 */
package com.galnoren.library.singletons;

import java.util.LinkedHashMap;

public class PhoneMapping extends LinkedHashMap<String, String> {
    private static PhoneMapping mInstance;
    private static final Object mLock = new Object();

    private PhoneMapping() {
        // For example, nl maps to +31; the LinkedHashMap keeps entries in the order they are
        // added.
        this.put("nl", "+31");
    }

    public static synchronized PhoneMapping getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new PhoneMapping();
            }
            return mInstance;
        }
    }
}
