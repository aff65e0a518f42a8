package com.miberix.unity_native_notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: plays a Unity game's part on a Robolectric device. It makes the calls that the file named
 * by -Dcalls lists, one a line ("method|arg|arg..." or "wait|seconds"), and prints what the device
 * holds after each wait and at the end. Not a test: run it with
 * mvn -q test -Dtest=UnityGameExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        // As Unity's player does, the game's activity is the current one.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The calls property must be given; without it Paths.get gets null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("game > " + line);
            // The -1 limit keeps trailing empty fields, so "m|a|" passes an empty last argument
            // and counts as two.
            String[] call = line.split("\\|", -1);
            if (call[0].equals("wait")) {
                // Real sleeping, as alarms are compared with wall-clock time; the long factor
                // keeps large waits from overflowing int.
                Thread.sleep(Integer.parseInt(call[1]) * 1000L);
                fireDueAlarms();
                printDevice();
            } else {
                callStatic(call);
            }
        }
        printDevice();
    }

    // As AndroidJavaClass.CallStatic: the static method of that name, each argument given its parameter's type.
    private static void callStatic(String[] call) throws Exception {
        for (Method method : NotificationService.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Matched by name and argument count only; among overloads of equal arity, the first
            // one getMethods returns wins.
            if (method.getName().equals(call[0]) && Modifier.isStatic(method.getModifiers()) && types.length == call.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only int parameters are parsed; every other parameter gets the raw string,
                    // and a non-number throws NumberFormatException.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(call[i + 1]) : call[i + 1];
                }
                method.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(call[0]);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
    }

    // Each alarm due by now goes off, earliest first, as Android fires them.
    private static void fireDueAlarms() {
        ScheduledAlarm next;
        // Stops at the first alarm still in the future, which stays pending.
        while ((next = alarms().peekNextScheduledAlarm()) != null && next.triggerAtTime <= Calendar.getInstance().getTimeInMillis()) {
            alarms().fireAlarm(next);
            // Idling runs the fired broadcast before the next alarm is looked at.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printDevice() {
        NotificationManager notifications = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
        System.out.println("device > channels:");
        for (NotificationChannel channel : notifications.getNotificationChannels()) {
            System.out.println("  " + channel.getId() + " | " + channel.getName() + " | importance " + channel.getImportance());
        }
        System.out.println("device > notifications on screen:");
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            System.out.println("  " + shown.getId() + " | " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + notification.getChannelId());
        }
        System.out.println("device > pending alarms:");
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Integer division truncates: 59 999 ms left prints 59 s; overdue alarms print
            // negative.
            long seconds = (alarm.triggerAtTime - Calendar.getInstance().getTimeInMillis()) / 1000;
            System.out.println("  " + intent.getIntExtra("id", 0) + " | " + intent.getStringExtra("title") + " | in " + seconds + " s");
        }
    }
}
