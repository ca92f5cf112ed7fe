package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

import java.util.Locale;

/**
 * Logs the player events of the stream and of podcasts to Firebase Analytics.
 */
public class Analytics {
    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static Analytics instance;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String origin, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("origin", origin);
        FirebaseAnalytics.getInstance(context).logEvent("streaming_player", bundle);
    }

    /**
     * The origin is added only when it is given.
     */
    public void trackFirebasePodcastEvent(String action, Podcast podcast, String origin, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("title", Utility.truncate(podcast.getTitle(), 97));
        if (origin != null) {
            bundle.putString("origin", origin);
        }
        FirebaseAnalytics.getInstance(context).logEvent("podcast", bundle);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String origin, Podcast podcast, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event.name().toLowerCase(Locale.US));
        bundle.putString("origin", origin);
        bundle.putString("title", Utility.truncate(podcast.getTitle(), 97));
        FirebaseAnalytics.getInstance(context).logEvent("podcast_player", bundle);
    }
}
