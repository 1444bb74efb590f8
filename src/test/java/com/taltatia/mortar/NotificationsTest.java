/*
 * Checks three things. A scheduled local notification becomes an RTC_WAKEUP alarm, and firing it
 * posts a notification whose tap intent relaunches the game with the notification's token.
 * Cancelling removes the alarm. GCM registration and message intents reach the engine and post
 * notifications. Alarm and notification state is read from shadows of the application's system
 * services.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Local notifications through the alarm, push registration and push messages. */
public class NotificationsTest extends AppTestBase {
    /**
     * The application context serves both the alarm and the notification shadows in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void scheduledNotificationFiresThroughTheAlarmAndItsTapOpensTheGame() throws Exception {
        // Taken before scheduling so the trigger time can be compared: a 60-second delay should
        // give now plus 60000 ms, within 1000 ms.
        long now = System.currentTimeMillis();
        LocalNotificationSender.ScheduleLocalNotification(7, "Your crops are ready", "token-1", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 1000);

        // Sends the alarm's PendingIntent as the system would. Device.idle then runs the posted
        // work before the notification is read.
        alarm.operation.send();
        com.taltatia.standin.Device.idle();
        Notification notification = notifications().get(0);
        assertEquals("Mortar", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your crops are ready", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MortarGameActivity.class.getName(), tap.getComponent().getClassName());
        // The fromNotification extra is the string "true" for a local notification; a pushed
        // message gets "false" in the GCM test below.
        assertEquals("true", tap.getStringExtra("com.taltatia.mortar.fromNotification"));
        assertEquals("token-1", tap.getStringExtra("o"));

        // Relaunches the game with the tap intent, builds its surface and runs up to 100 frames
        // until GameInit has been recorded.
        device.openGame(tap);
        device.createSurface();
        device.framesUntil(() -> !calls("GameInit").isEmpty(), 100);
        List<String> launch = calls("PushReceived", "GameInit", "LaunchedFromUrl");
        // Of the three watched calls, exactly two are recorded, and the first is PushReceived with
        // the payload and a final false argument. Since GameInit is known to have run,
        // LaunchedFromUrl must not have been called.
        assertTrue(launch.toString(), launch.get(0).contains("payload=Your crops are ready") && launch.get(0).endsWith(", false)"));
        assertEquals(2, launch.size());
    }

    @Test
    public void cancelledNotificationLeavesNoAlarm() {
        LocalNotificationSender.ScheduleLocalNotification(3, "a", "b", 10);
        LocalNotificationSender.CancelNotification(3);
        // Cancelling id 3 right after scheduling it must leave no pending alarm.
        assertNull(alarms().getNextScheduledAlarm());
    }

    /**
     * Creates GCMIntentService with the given intent and runs its start command. The work may
     * finish off the test thread, which is why the callers wait with eventually.
     */
    private void deliver(Intent intent) throws InterruptedException {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationReachesTheEngineAndPushMessagesPostNotifications() throws InterruptedException {
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-9"));
        // The registration id reaches the engine as a single quoted string argument.
        assertTrue(eventually(() -> calls("PushRegisterSuccess").equals(List.of("PushRegisterSuccess(\"reg-9\")"))));
        deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("payload", "New event!").putExtra("sound", "none.ogg"));
        assertTrue(eventually(() -> notifications().size() == 1));
        Notification notification = notifications().get(0);
        assertEquals("New event!", shadowOf(notification).getContentText().toString());
        // Pushed messages mark their tap intent with "false", unlike local notifications.
        assertEquals("false", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("com.taltatia.mortar.fromNotification"));
    }

    @Test
    public void senderIdComesFromTheManifest() {
        // Expects exactly one sender id, taken from the manifest as the test name says.
        assertArrayEquals(new String[] {"000000000000"}, new GCMIntentService().getSenderIds(context));
    }
}
