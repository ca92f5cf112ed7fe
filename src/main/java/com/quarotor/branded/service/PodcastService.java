package com.quarotor.branded.service;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

/**
 * Plays and pauses the selected podcast, as StreamService does the stream.
 */
public class PodcastService extends StreamService {
    private Podcast podcast;

    /**
     * Resumes where it paused when the same podcast is still selected.
     */
    @Override
    protected void play() {
        Podcast selected = BrandedApplication.getContext().getSelectedPodcast();
        if (player != null && selected == podcast) {
            player.start();
        } else {
            super.stop();
            podcast = selected;
            start(podcast.getAudioUrl());
        }
    }

    @Override
    protected void stop() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected int getNotificationId() {
        return 2;
    }

    @Override
    protected String getNotificationTitle() {
        return BrandedApplication.getContext().getSelectedPodcast().getTitle();
    }

    @Override
    protected Class<?> getReceiverClass() {
        return NotificationPodcastPlayerBroadcastReceiver.class;
    }
}
