package com.quarotor.branded;

import static com.parse.ParsePushBroadcastReceiver.ACTION_PUSH_OPEN;
import static com.parse.ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE;
import static com.parse.ParsePushBroadcastReceiver.KEY_PUSH_DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseInstallation;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;
import com.quarotor.branded.parsepush.ParseReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase {
    private Application context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Delivers a push as Parse does and returns the notifications posted.
     */
    private List<Notification> push(String action, String json) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(KEY_PUSH_DATA, json));
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getAllNotifications();
    }

    private static String shownBy(Intent intent) {
        ViewGroup content = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void startSetsUpPushesAndShowsTheAppName() {
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("branded_notification_channel"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ParseInstallation.getCurrentInstallation().getInstallationId());
        assertEquals(context.getString(R.string.app_name), shownBy(new Intent(context, MainActivity.class)));
    }

    @Test
    public void pushPostsGroupedNotificationsAndATapOpensMainActivity() throws Exception {
        String alert = "x".repeat(150);
        String json = "{\"title\":\"Hi\",\"alert\":\"" + alert + "\",\"url\":\"app://chat/show\",\"pushStatusId\":\"7\"}";
        List<Notification> posted = push(ACTION_PUSH_RECEIVE, json);
        assertEquals(2, posted.size());
        assertTrue(notifications.getNotification(ParseReceiver.NOTIFICATION_ID).isGroupSummary());
        for (Notification notification : posted) {
            assertEquals(ParseReceiver.NOTIFICATION_GROUP_KEY, notification.getGroup());
            assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(alert, notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        }

        // The tap opens NotificationActivity, which hands the push to ParseReceiver as an open.
        posted.get(0).contentIntent.send();
        Intent tapped = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(context, NotificationActivity.class), tapped.getComponent());
        Robolectric.buildActivity(NotificationActivity.class, tapped).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("push_notification_tap source=push_notification url=app://chat/show message=" + alert.substring(0, 97) + "... alert_id=7",
                "live_chat action=entry origin=message push"), events());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(context, MainActivity.class), opened.getComponent());
        assertEquals(alert, shownBy(opened));
    }

    @Test
    public void withoutATitleTheAppNameStandsAndWithoutAnAlertNothingIsPosted() {
        assertTrue(push(ACTION_PUSH_RECEIVE, "{\"title\":\"Hi\"}").isEmpty());
        Notification notification = push(ACTION_PUSH_RECEIVE, "{\"alert\":\"Hello\"}").get(0);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mediaUrlGivesABigPictureAndAFailedLoadNone() throws Exception {
        File picture = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        push(ACTION_PUSH_RECEIVE, "{\"alert\":\"a\",\"media-url\":\"" + Uri.fromFile(picture) + "\"}");
        push(ACTION_PUSH_RECEIVE, "{\"alert\":\"b\",\"media-url\":\"file:///missing\"}");
        for (int i = 0; i < 50 && notifications.size() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TEXT) + notification.extras.containsKey(Notification.EXTRA_PICTURE));
        }
        assertTrue(shown.contains("atrue") && shown.contains("bfalse"));
    }

    @Test
    public void chatPushOnTheChatScreenIsBroadcastInstead() {
        List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ParseReceiver.ACTION_RESP_MESSAGE));
        BrandedApplication.getContext().setOnChatScreen(true);
        assertTrue(push(ACTION_PUSH_RECEIVE, "{\"alert\":\"a\",\"url\":\"app://chat/Morning%20Show\"}").isEmpty());
        assertEquals("Morning Show", received.get(0).getStringExtra("deepLinkShowName"));
    }

    @Test
    public void openWithoutAlertIdOrChatLinkLogsTheTapAlone() {
        push(ACTION_PUSH_OPEN, "{\"alert\":\"Hello\",\"url\":\"app://news\"}");
        assertEquals(Arrays.asList("push_notification_tap source=push_notification url=app://news message=Hello"), events());
    }
}
