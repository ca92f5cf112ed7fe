/*
 * Does the same for podcasts: play and stop broadcasts are forwarded to PodcastService, and each
 * is logged twice, once as a podcast event and once as a podcast-player event with origin "lock
 * screen", both carrying the selected podcast. Nothing happens when the app has no selected
 * podcast.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (intent.getAction().equals("com.quarotor.kool1017.BROADCAST_PLAYER_STOP")) {
            // stop player
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                Intent podcastService = new Intent(context, PodcastService.class);
                podcastService.setAction("com.quarotor.kool1017.ACTION_PLAYER_STOP");
                // ContextCompat starts it as a foreground service on Android 8.0 and later and
                // with startService below that.
                ContextCompat.startForegroundService(context, podcastService);
                // Stop maps to "pause" and AUDIO_PAUSE, and play maps to "play" and
                // AUDIO_PLAYBACK.
                Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }
        } else if (intent.getAction().equals("com.quarotor.kool1017.BROADCAST_PLAYER_PLAY")) {
            // start player
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                Intent podcastService = new Intent(context, PodcastService.class);
                podcastService.setAction("com.quarotor.kool1017.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, podcastService);
                Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }
        }
    }
}
