// Stand-in for Azure Notification Hubs (NotificationHub): a registration is kept on this device
// only; no hub is reached.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    private final String mHubName;
    private final String mConnectionString;
    private String mRegistrationId;
    private String[] mTags;

    public NotificationHub(String hubName, String connectionString, Context context) {
        mHubName = hubName;
        mConnectionString = connectionString;
    }

    /**
     * Only keeps the id and tags, while the real hub registers them with the service.
     */
    public void register(String registrationId, String... tags) throws Exception {
        mRegistrationId = registrationId;
        mTags = tags;
    }
}
