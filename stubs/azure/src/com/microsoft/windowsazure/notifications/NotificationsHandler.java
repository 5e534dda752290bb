// Stand-in for Azure Notification Hubs' NotificationsHandler: gets each push's extras.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
