/*
 * Tests the Unity-facing static calls of NotificationService on a Robolectric device, checking the
 * alarms it schedules, the ids it keeps in shared preferences, the channels it creates and the
 * notifications a fired alarm posts. Before each test, startGame empties the service's static
 * channel set and sets UnityPlayer.currentActivity, which the service reads, so it must run before
 * any service call. The helpers read the stored id list and the shadow alarm queue, and fire an
 * alarm as Android would.
 */
package com.miberix.unity_native_notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.miberix.dacota.resources.R;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void startGame() throws Exception {
        // Each test is a new process, whose in-memory set of known channels starts empty.
        Field channels = NotificationService.class.getDeclaredField("channels");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the test
        // read it even if it is not public.
        channels.setAccessible(true);
        ((Set<?>) channels.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        alarms = activity.getSystemService(AlarmManager.class);
        notifications = activity.getSystemService(NotificationManager.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Scheduled ids are kept as a JSON array string under the package name plus ":fgl_alarms", and
     * this returns null when nothing has been stored yet.
     */
    private String storedIds() {
        return prefs.getString(activity.getPackageName() + ":fgl_alarms", null);
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(alarms).fireAlarm(alarm);
        // fireAlarm only sends the broadcast, so the main looper must run for onReceive to post
        // the notification before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupNotificationSetsOneAlarmStoresTheIdAndCreatesTheChannel() {
        // Delays are given in seconds, so 60 becomes 60_000 ms after the current time, which is
        // taken before the call.
        long expected = System.currentTimeMillis() + 60_000;
        NotificationService.setupNotification(1, "Daily reward", "Your chest is ready", 60);
        // Scheduling the same id twice must replace the first alarm: one alarm and "[1]", not
        // "[1,1]".
        NotificationService.setupNotification(1, "Daily reward", "Your chest is ready", 60);

        assertEquals(1, scheduled().size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled().get(0).type);
        // The 5 s margin allows for the time spent between reading the clock and scheduling.
        assertTrue(Math.abs(scheduled().get(0).triggerAtTime - expected) < 5_000);
        assertEquals("[1]", storedIds());
        NotificationChannel channel = notifications.getNotificationChannel("fgl_default");
        assertEquals("Daily reward", channel.getName().toString());
    }

    @Test
    public void firedAlarmPostsTheNotification() {
        NotificationService.setupNotification(7, "Daily reward", "Your chest is ready", 5);
        fire(scheduled().get(0));

        // The posted notification takes the id passed to setupNotification, here 7.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your chest is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your chest is ready", notification.tickerText.toString());
        assertEquals("fgl_default", notification.getChannelId());
        assertEquals(Color.RED, notification.color);
        assertEquals(R.drawable.notify_icon_small, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens the game's activity, which is the one set in
        // UnityPlayer.currentActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activity.getClass().getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWithoutTheActivityClassOrAnIcon() {
        // The intent is built by hand so that onReceive can be given extras that setupNotification
        // would not produce.
        Intent intent = new Intent(activity, NotificationService.class)
                .putExtra("id", 8).putExtra("title", "Daily reward")
                .putExtra("s_icon", "notify_icon_small").putExtra("l_icon", "notify_icon_big")
                .putExtra("activity_name", "com.example.NoSuchActivity");
        // The activity class name cannot be resolved.
        new NotificationService().onReceive(activity, intent);
        // The activity is valid now, but the small icon name matches no drawable.
        intent.putExtra("activity_name", activity.getClass().getName()).putExtra("s_icon", "no_such_icon");
        new NotificationService().onReceive(activity, intent);
        // The small icon is valid again, but the large icon name matches no drawable.
        intent.putExtra("s_icon", "notify_icon_small").putExtra("l_icon", "no_such_icon");
        new NotificationService().onReceive(activity, intent);

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelPendingNotificationDropsOnlyThatAlarmAndId() {
        NotificationService.setupNotification(1, "Daily reward", "Your chest is ready", 60);
        NotificationService.setupNotification(2, "Energy", "Your energy is full", 60);
        NotificationService.cancelPendingNotification(1);
        // Cancelling an id that was never scheduled must not touch the others.
        NotificationService.cancelPendingNotification(99);

        assertEquals(1, scheduled().size());
        // The alarm that is left is the one whose PendingIntent carries id 2.
        assertEquals(2, shadowOf(scheduled().get(0).operation).getSavedIntent().getIntExtra("id", 0));
        assertEquals("[2]", storedIds());
    }

    @Test
    public void cancelAllCancelsEveryAlarmAndClearsShownNotifications() {
        NotificationService.setupNotification(1, "Daily reward", "Your chest is ready", 5);
        NotificationService.setupNotification(2, "Energy", "Your energy is full", 60);
        // After one alarm fires there is a shown notification and a pending alarm, so cancelAll
        // has to clear both kinds.
        fire(scheduled().get(0));
        assertEquals(1, shadowOf(notifications).size());

        NotificationService.cancelAll();

        assertTrue(scheduled().isEmpty());
        // The list is stored as an empty array rather than being removed.
        assertEquals("[]", storedIds());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void createChannelMakesTheChannelAsAsked() {
        NotificationService.createChannel("events", "Events", "Live events", NotificationManager.IMPORTANCE_HIGH);

        NotificationChannel channel = notifications.getNotificationChannel("events");
        assertEquals("Events", channel.getName().toString());
        assertEquals("Live events", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // Lights and the 1000/1000 vibration pattern are not arguments, so createChannel sets them
        // itself.
        assertTrue(channel.shouldShowLights());
        assertArrayEquals(new long[] {1000, 1000}, channel.getVibrationPattern());
    }

    @Test
    public void storedValueThatIsNoJsonArrayReadsAsNoIds() {
        // A corrupt stored value is read as an empty list and then overwritten, so the result is
        // "[3]" alone.
        prefs.edit().putString(activity.getPackageName() + ":fgl_alarms", "not json").commit();
        NotificationService.setupNotification(3, "Daily reward", "Your chest is ready", 60);

        assertEquals(1, scheduled().size());
        assertEquals("[3]", storedIds());
    }
}
