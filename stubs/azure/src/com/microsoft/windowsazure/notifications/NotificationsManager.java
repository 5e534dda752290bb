// Stand-in for Azure Notification Hubs' NotificationsManager: remembers the app's handler class.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public final class NotificationsManager {
    private static Class<? extends NotificationsHandler> mHandlerClass;

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        mHandlerClass = handlerClass;
    }

    static Class<? extends NotificationsHandler> getHandlerClass() {
        return mHandlerClass;
    }
}
