// Stand-in for Azure Notification Hubs' push receiver: declared in the manifest for the push
// intent, it hands the push's extras to a new instance of the handler kept in the app's preferences.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Class<? extends NotificationsHandler> handlerClass = NotificationsManager.getHandlerClass(context);
            if (handlerClass != null) {
                handlerClass.getDeclaredConstructor().newInstance().onReceive(context, intent.getExtras());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
