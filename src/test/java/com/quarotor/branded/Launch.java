package com.quarotor.branded;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs BrandedApplication and MainActivity under Robolectric, prints what
 * MainActivity shows, delivers the push given as -Dpush to ParseReceiver as Parse would, and prints
 * each notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("MainActivity shows: " + ((TextView) content.getChildAt(0)).getText());
        String push = System.getProperty("push");
        if (push == null) return;
        activity.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(activity.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, push));
        // A media-url picture is loaded in the background, then posted from the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println((notification.isGroupSummary() ? "summary: " : "notification: ")
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
