package com.miberix.unity_native_notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationServiceExtensions
{
    // Gives the notification the colour that Android paints behind the small icon.
    public static void buildWithBackgroundColor(Context context, NotificationCompat.Builder builder, int color)
    {
        // The colour is a packed ARGB int, as android.graphics.Color constants are.
        builder.setColor(color);
    }
}
