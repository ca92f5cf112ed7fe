/*
 * Turns Parse push payloads into analytics events, activity launches, in-app chat broadcasts or
 * system notifications. Parse's receiver sends arriving pushes to onPushReceive and opened ones to
 * onPushOpen. Both read the JSON string in the KEY_PUSH_DATA extra, and both do nothing when the
 * intent has no extras, no data or JSON that won't parse. On receipt, a chat link while the chat
 * screen is open becomes an ACTION_RESP_MESSAGE broadcast, and any other push with an alert goes
 * to generateNotification, sometimes after an asynchronous image download. Posted notifications
 * open NotificationActivity with the push extras, while onPushOpen logs a tap and brings up
 * MainActivity.
 */
package com.quarotor.branded.parsepush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;
import com.quarotor.branded.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {
    /**
     * Shared by the summary and every child notification, so that Android 7.0 and later bundle
     * them under one summary.
     */
    public static final String NOTIFICATION_GROUP_KEY = "com.quarotor.kool1017.NOTIFICATION_GROUP";
    /**
     * Fixed ID of the group summary, so each new summary replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 888888;
    /**
     * Action of the broadcast sent in place of a notification when a chat push arrives while the
     * chat screen is showing.
     */
    public static final String ACTION_RESP_MESSAGE = "com.quarotor.intent.action.MESSAGE_RECEIVED";

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                String url = json.optString("url");
                String message = json.optString("alert");
                String pushId = json.optString("pushStatusId");
                if (url != null && message != null) {
                    Bundle bundle = new Bundle();
                    // Message and url go through Utility.truncate with a limit of 97 before being
                    // logged as event parameters, and alert_id is added only when pushStatusId is
                    // non-empty.
                    bundle.putString("message", Utility.truncate(message, 97));
                    bundle.putString("url", Utility.truncate(url, 97));
                    bundle.putString("source", "push_notification");
                    if (pushId != null && !pushId.isEmpty()) {
                        bundle.putString("alert_id", pushId);
                    }
                    FirebaseAnalytics.getInstance(context).logEvent("push_notification_tap", bundle);
                    // Chat deep links also count as a live-chat entry, recorded with origin
                    // "message push".
                    if (url.startsWith("app://chat")) {
                        Bundle chatEventBundle = new Bundle();
                        chatEventBundle.putString("action", "entry");
                        chatEventBundle.putString("origin", "message push");
                        FirebaseAnalytics.getInstance(context).logEvent("live_chat", chatEventBundle);
                    }
                }
                System.out.println("OPENING PUSH NOTIFICATION AND GOING TO MAIN ACTIVITY");
                // The push extras, including the raw JSON, are copied so MainActivity can act on
                // the payload. NEW_TASK is needed to start an activity from a receiver's
                // non-activity context, and CLEAR_TOP reuses an existing MainActivity by clearing
                // whatever sits above it.
                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                if (intent.getExtras() != null) {
                    mainActivityIntent.putExtras(intent.getExtras());
                }
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainActivityIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between notifying and forwarding: a chat link while the chat screen is showing goes
     * to that screen as a broadcast and posts no notification, and anything else is notified only
     * when the payload has an alert.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        if (data != null) {
            try {
                JSONObject jsonData = new JSONObject(data);
                System.out.println("PUSH RECEIVED");

                boolean isOnChatScreen = BrandedApplication.getContext().isOnChatScreen();

                String url = jsonData.optString("url");
                if (url != null && url.startsWith("app://chat") && isOnChatScreen) {
                    Intent msgIntent = new Intent();
                    msgIntent.setAction(ACTION_RESP_MESSAGE);
                    msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    String[] urlParts = url.split("app://");
                    String[] parts = urlParts[1].split("/");
                    if (parts.length > 1 && !parts[1].isEmpty()) {
                        try {
                            msgIntent.putExtra("deepLinkShowName", URLDecoder.decode(parts[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    context.sendBroadcast(msgIntent);
                } else {
                    String title = null;
                    String alert = null;
                    if (jsonData.has("title")) {
                        // Title and alert stay null when absent. A null alert means nothing is
                        // posted, and a null title is later replaced by the app name.
                        title = jsonData.getString("title");
                    }
                    if (jsonData.has("alert")) {
                        alert = jsonData.getString("alert");
                    }
                    boolean specificSound = false;
                    boolean defaultSound = true;
                    // Sound rule: no "sound" key gives vibration only, "push-sound.wav" selects
                    // the bundled push_sound resource, and any other value uses the system default
                    // sound.
                    if (jsonData.has("sound")) {
                        specificSound = true;
                        defaultSound = !jsonData.getString("sound").equals("push-sound.wav");
                    }
                    // Final copies let the anonymous image listener capture these values, since
                    // title, alert and the sound flags are reassigned above.
                    final String finalMessage = alert;
                    final String finalTitle = title;
                    final boolean hasSound = specificSound;
                    final boolean useDefault = defaultSound;
                    if (jsonData.has("media-url")) {
                        // Full ARGB_8888 bitmap for the big-picture style, cached on disk so the
                        // same media URL is not downloaded again.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .cacheOnDisk(true)
                                .build();
                        String mediaUrl = jsonData.getString("media-url");
                        // Loading is asynchronous, so the notification is posted from the
                        // callback. If the image fails or comes back null, it is posted without a picture.
                        ImageLoader.getInstance().loadImage(mediaUrl, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, loadedImage, hasSound, useDefault);
                                    }
                                } else {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, null, hasSound, useDefault);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Delegating keeps the post-without-picture logic in one place.
                                onLoadingComplete(imageUri, view, null);
                            }
                        });
                    } else {
                        if (finalMessage != null) {
                            generateNotification(context, intent, finalTitle, finalMessage, null, hasSound, useDefault);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This generates our notifications for us
     */
    private void generateNotification(Context context, Intent intent, String title, String message, Bitmap bitmap, boolean hasSound, boolean defaultSound) {
        // Builds a summary and a child notification from the same content and tap intent, gives
        // both the image or long-text style and the sound settings, then posts them.
        Random random = new Random();
        Intent notificationActivity = new Intent(context, NotificationActivity.class);
        // The push extras reach NotificationActivity through the PendingIntent, and setPackage
        // keeps the intent within this app.
        if (intent.getExtras() != null) {
            notificationActivity.putExtras(intent.getExtras());
        }
        notificationActivity.setPackage(context.getPackageName());
        // Range 999 to 9997. PendingIntents are matched by request code and intent but not by
        // extras, so differing codes keep each notification's extras apart where
        // FLAG_UPDATE_CURRENT would otherwise overwrite an earlier one's. Two equal random codes
        // would still share one.
        int requestCode = random.nextInt(8999) + 999;
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, and Android 12 and later reject PendingIntents
        // that declare neither mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationActivity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (title == null) {
            title = context.getResources().getString(R.string.app_name);
        }
        // Summary and child carry the same title, text, icon, colour and tap action; only the
        // summary flag differs.
        NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(title)
                .setContentText(message)
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setGroup(NOTIFICATION_GROUP_KEY);

        // With an image, the picture is the large icon when collapsed and the big picture when
        // expanded, and bigLargeIcon(null) hides the large icon in the expanded view.
        if (bitmap != null) {
            summaryNotificationBuilder.setLargeIcon(bitmap);
            summaryNotificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null));
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null));
        } else {
            // Without an image, BigTextStyle shows the full alert when the notification is
            // expanded.
            summaryNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        boolean playSounds = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.quarotor.branded", Context.MODE_PRIVATE);
        // Sounds play when PushSounds was never saved; once the key exists, its stored value
        // decides.
        if (sharedPreferences.contains("PushSounds")) {
            // check if user has disabled push sounds
            playSounds = sharedPreferences.getBoolean("PushSounds", false);
        }
        // Examples: sound "push-sound.wav" with PushSounds unset gives hasSound true and
        // defaultSound false, so the custom resource plays. Sound "chime" gives DEFAULT_ALL.
        // PushSounds false forces vibration only, whatever the payload says.
        if (playSounds) {
            if (hasSound && !defaultSound) {
                // custom sound specified
                summaryNotificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
                notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
            } else if (hasSound && defaultSound) {
                // default sound specified
                summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            } else {
                // disable sounds
                summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        } else {
            // disable push sounds based on user setting
            summaryNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        // Child ID in 1000 to 9998, so each push normally gets its own entry rather than replacing
        // the last; a repeated random ID replaces the earlier child.
        int newRandomId = random.nextInt(8999) + 1000;
        // The summary is posted only on Android 7.0 and later, where grouped notifications are
        // bundled; earlier versions show the child alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationManager.notify(NOTIFICATION_ID, summaryNotificationBuilder.build());
        }
        notificationManager.notify(newRandomId, notificationBuilder.build());
    }
}
