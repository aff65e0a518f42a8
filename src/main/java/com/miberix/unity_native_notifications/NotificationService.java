package com.miberix.unity_native_notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class NotificationService extends BroadcastReceiver
{
    /**
     * Known channel ids are kept only in memory and are lost when the process restarts. Creating a
     * channel again with an existing id does not fail.
     */
    private static Set<String> channels = new HashSet<String>();

    public static void createChannel(String id, String name, String description, int importance) {
        // Notification channels exist only from API 26 on. On older versions this method does
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channels.add(id);
            NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // On API 26 and later the channel's sound, light and vibration settings take
            // precedence over the builder values set in onReceive.
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // The pattern is a 1000 ms delay followed by 1000 ms of vibration.
            notificationChannel.setVibrationPattern(new long[]{1000, 1000});
            nm.createNotificationChannel(notificationChannel);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private static void createChannelIfNeeded(String id, String notificationTitle) {
        if(!channels.contains(id)) {
            channels.add(id);
            createChannel(id, notificationTitle, id + " notifications", NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

	//Sets up and fires an AlarmManager that executes the onReceive method when the alarm goes off.
	public static void setupNotification(int id, String notificationTitle, String notificationMessage, int secondsFromNow)
	{
        System.out.println("fgl :: notification service :: setupNotification :: id = " + id);
		System.out.println("fgl :: notification service :: setupNotification :: title = " + notificationTitle);
		System.out.println("fgl :: notification service :: setupNotification :: message = " + notificationMessage);
		System.out.println("fgl :: notification service :: setupNotification :: secondsFromNow = " + secondsFromNow);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Every notification uses the single channel sChannel. The title of the first
            // notification scheduled in a process becomes the channel name.
            createChannelIfNeeded(sChannel, notificationTitle);
        }

        //Gets the AlarmManager system service
        AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

        //Class Intent is used to execute the onReceive method you can find under this class.
        final Intent intent = new Intent(UnityPlayer.currentActivity.getApplication(), NotificationService.class);

        //Sets up all values needed for the notification

        //Set title and content
        intent.putExtra("message", notificationMessage);
        intent.putExtra("title", notificationTitle);
        //Set some IDs
        intent.putExtra("id", id);

        //Set notification configuration values
        intent.putExtra("sound", true);
        intent.putExtra("vibrate", true);
        intent.putExtra("lights", true);

        //Set icons
        intent.putExtra("l_icon", "notify_icon_big"); //The name of the drawable resource of icon in /res/drawable/large_icon_name
        intent.putExtra("s_icon", "notify_icon_small"); //The name of the drawable resource of icon in /res/drawable/small_icon_name

        //Sets up the name of the Activity Unity is running on to return to it
        intent.putExtra("activity_name", UnityPlayer.currentActivity.getClass().getName());

        //Get the PendingIntent so we can set it on the alarmManager
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Sets up the instance of the calendar to fire the notification on the specified time
        Calendar calendar = Calendar.getInstance(); //Sets up the current time.
        // A zero or negative secondsFromNow gives a time that is already past, and such an alarm
        // goes off right away.
        calendar.add(Calendar.SECOND, secondsFromNow);  //add the seconds to the current time.

        //Sets up the alarmManager to execute the pendingIntent set on the calculated time of the calendar
        if(alarmManager != null)
        {
            // Setting an alarm with a matching PendingIntent replaces the earlier alarm, so each
            // id has at most one pending alarm. RTC_WAKEUP uses wall-clock time and wakes the
            // device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // The id is recorded only after the alarm is set, so cancelAll can find it even after
            // the process restarts.
            storeID(UnityPlayer.currentActivity, id);
        }
        else
        {
            System.out.println("fgl :: notification service :: error :: alarm manager = null");
        }
    }

    private static void storeID(Context context, int id)
    {
        List<Integer> idsAlarms = getIds(context);
        // Ids are stored at most once. Rescheduling an id that is already stored writes nothing.
        if(!idsAlarms.contains(id)) {
            idsAlarms.add(id);
            saveIdsInPreferences(context, idsAlarms);
        }
    }

	//When the time is set up, this should be executed.
	@Override
	public void onReceive(Context context, Intent intent)
	{
        System.out.println("fgl :: notification service :: onReceive :: start");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String activityName = intent.getStringExtra("activity_name");	//Gets the Activity name we set up on setupNotification method
		System.out.println("fgl :: notification service :: onReceive :: activityName = " + activityName);

        //This class will define which Activity should be showed when the "notification" is selected
        Class<?> unityClassActivity = null;

		try
        {
            System.out.println("fgl :: notification service :: onReceive :: try");
            //Gets the class of our activity
			unityClassActivity = Class.forName(activityName);
		}
		catch (ClassNotFoundException e) //This shouldn't happen
		{
			e.printStackTrace();
			System.out.println("fgl :: notification service :: error :: catch = " + e.getLocalizedMessage());
			// Without the activity class there is nothing to open on tap, so no notification is
			// posted.
			return;
		}

		if(notificationManager != null && unityClassActivity != null) //check the class that we got isn't null
		{
            System.out.println("fgl :: notification service :: onReceive :: inside");
            String message = intent.getStringExtra("message");  //Gets the message set up in setupNotification
			String title = intent.getStringExtra("title");  //Gets the title set up in setupNotification

            //Gets the icons from the intent
			String s_icon = intent.getStringExtra("s_icon");
			String l_icon = intent.getStringExtra("l_icon");

			//Gets what configurations for the notification is requested
			boolean sound = intent.getBooleanExtra("sound", false);
			boolean vibrate = intent.getBooleanExtra("vibrate", false);
			boolean lights = intent.getBooleanExtra("lights", false);

            //This identifies the notification we create so we can cancel it later
            int id = intent.getIntExtra("id", 0);

			Resources res = context.getResources();

			//Setups what activity is requested for opening on the notification intent
			Intent notificationIntent = new Intent(context, unityClassActivity);
			// NEW_TASK is required because the activity is started from a receiver context rather
			// than from an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			//These will set up the notification parameters.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if(contentIntent == null)
			{
				System.out.println("fgl :: notification service :: error :: failed to get contentIntent");
			}
			else
			{
                // The channel id is used from API 26 on and ignored on older versions.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, NotificationService.sChannel)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);


                // The ticker text
                if (message != null && message.length() > 0) {
                    builder.setTicker(message);
                }

                //Set up small icon
                int s_icon_resource = res.getIdentifier(s_icon, "drawable", context.getPackageName());
                // The notification is posted only when both the small and the large icon resolve
                // to drawables. If either is missing, only an error is logged.
                if(s_icon_resource == 0) {
                    System.out.println("fgl :: notification service :: error :: small icon not found, make sure that you have it in path ../res/drawable/notify_icon_small");
                } else {
                    if(s_icon != null && s_icon.length() > 0) {
                        builder.setSmallIcon(s_icon_resource);
                    }

                    //Set up large icon
                    int l_icon_resource = res.getIdentifier(l_icon, "drawable", context.getPackageName());
                    if(l_icon_resource == 0) {
                        System.out.println("fgl :: notification service :: error :: large icon not found, make sure that you have it in path ../res/drawable/notify_icon_big");
                    } else {
                        if (l_icon != null && l_icon.length() > 0) {
                            Bitmap large = BitmapFactory.decodeResource(res, l_icon_resource);
                            builder.setLargeIcon(large);
                        }

                        //Set sound if requested
                        if (sound) {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }

                        //Vibrate if requested
                        if (vibrate) {
                            // The same pattern is used here for versions before channels, where
                            // the builder's own setting applies.
                            builder.setVibrate(new long[] {1000, 1000});
                        }

                        //Set lights if requested
                        if (lights) {
                            // The light is on for 3000 ms and then off for 3000 ms, in green.
                            builder.setLights(Color.GREEN, 3000, 3000);
                        }

                        //Apply background color
                        NotificationServiceExtensions.buildWithBackgroundColor(context, builder, Color.RED);

                        //Build the notification
                        Notification notification = builder.build();

                        //Notification push
                        notificationManager.notify(id, notification);
                        System.out.println("fgl :: notification service :: onReceive :: end");
                    }
                }
			}
		}
		else
		{
			System.out.println("fgl :: notification service :: error :: notificationManager or unityClassActivity == null");
		}
    }

	//Cancels the notification that match with the id.
    public static void cancelPendingNotification(int id)
    {
    	System.out.println("fgl :: notification service :: cancelPendingNotification :: id = " + id);
    	Activity activity = UnityPlayer.currentActivity;
    	AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent(activity, NotificationService.class);
        // The bare intent still matches the one built in setupNotification, because the component
        // and request code match and extras are ignored. FLAG_NO_CREATE returns null instead of
        // creating a new PendingIntent when none exists.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_NO_CREATE);

		if(pendingIntent != null && alarmManager != null)
		{
			alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well keeps a later FLAG_NO_CREATE lookup for this id
            // from finding it.
            pendingIntent.cancel();
		}
        // The id is dropped from storage even when no pending alarm was found.
        removeIds(activity, id);
    }

    public static void cancelAll()
    {
        // getIds returns a fresh list, so removals made by cancelPendingNotification go to
        // preferences and do not change the list being iterated.
        for(Integer id : getIds(UnityPlayer.currentActivity)) {
            cancelPendingNotification(id);
        }

        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // This also clears notifications already shown by this app, not only pending alarms.
            notificationManager.cancelAll();
        }
    }

    //region internal methods
    private static final String sChannel = "fgl_default";
    /**
     * The leading colon separates this suffix from the package name in the preference key.
     */
    private static final String sTagAlarms = ":fgl_alarms";
    private static void removeIds(Context context, int id)
    {
        List<Integer> idsAlarms = getIds(context);
        for (int i = 0; i < idsAlarms.size(); i++)
        {
            if(idsAlarms.get(i).intValue() == id) {
                idsAlarms.remove(i);
            }
        }
        saveIdsInPreferences(context, idsAlarms);
    }

    private static List<Integer> getIds(Context context)
    {
        List<Integer> ids = new ArrayList<Integer>();
        // Any failure while reading or parsing leaves the list with whatever was read before it,
        // or empty. Callers never see an exception.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The key is the package name followed by ":fgl_alarms", for example
            // "com.example.game:fgl_alarms". The value is a JSON array of ints such as "[3,7]",
            // with "[]" as the default when nothing is stored.
            JSONArray jsonArray = new JSONArray(prefs.getString(context.getPackageName() + sTagAlarms, "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                ids.add(jsonArray.getInt(i));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ids;
    }

    private static void saveIdsInPreferences(Context context, List<Integer> lstIds) {
        JSONArray jsonArray = new JSONArray();
        for (Integer idAlarm : lstIds)
        {
            jsonArray.put(idAlarm);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getPackageName() + sTagAlarms, jsonArray.toString());
        // The write is asynchronous, and a getIds call that follows sees the new value from
        // memory.
        edit.apply();
    }
    //endregion
}
