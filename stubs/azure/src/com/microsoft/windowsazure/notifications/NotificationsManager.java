// Stand-in for Azure Notification Hubs' NotificationsManager: keeps the app's handler class in the
// app's own preferences, so that a push reaches it in a process where the app has not run yet.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationsManager {

    private NotificationsManager() {
    }

    /**
     * The sender id is ignored here. The real call also registers for pushes with it.
     */
    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        preferences(context).edit().putString("handler", handlerClass.getName()).apply();
    }

    static Class<? extends NotificationsHandler> getHandlerClass(Context context) throws ClassNotFoundException {
        String name = preferences(context).getString("handler", null);
        return name == null ? null : Class.forName(name).asSubclass(NotificationsHandler.class);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }
}
