/*
 * Forwards the player play and stop broadcasts to StreamService as matching service actions and
 * records each as a player event with origin "lock screen". Any other action is ignored.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (intent.getAction().equals("com.quarotor.kool1017.BROADCAST_PLAYER_STOP")) {
            // stop player
            Intent streamService = new Intent(context, StreamService.class);
            streamService.setAction("com.quarotor.kool1017.ACTION_PLAYER_STOP");
            // ContextCompat calls startForegroundService on Android 8.0 and later and startService
            // below that.
            ContextCompat.startForegroundService(context, streamService);
            // A stop is recorded as "pause" in analytics.
            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
        } else if (intent.getAction().equals("com.quarotor.kool1017.BROADCAST_PLAYER_PLAY")) {
            // start player
            Intent streamService = new Intent(context, StreamService.class);
            // Same path as stop, recorded as "play".
            streamService.setAction("com.quarotor.kool1017.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(context, streamService);
            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
        }
    }
}
