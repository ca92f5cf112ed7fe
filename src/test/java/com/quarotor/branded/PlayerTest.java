package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestBase {
    private static final String PODCAST_URL = "http://127.0.0.1:8000/podcast.mp3";
    private static final String PLAY = "com.quarotor.kool1017.BROADCAST_PLAYER_PLAY";
    private static final String STOP = "com.quarotor.kool1017.BROADCAST_PLAYER_STOP";

    private Application context;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context.getString(R.string.stream_url)), new MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PODCAST_URL), new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Returns the service command that the last broadcast started, or null.
     */
    private Intent startedCommand() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedService();
    }

    private Intent broadcast(Class<?> receiver, String action) {
        context.sendBroadcast(new Intent(context, receiver).setAction(action));
        return startedCommand();
    }

    /**
     * Taps the one action of a player notification, as on the lock screen.
     */
    private Intent tapNotification(int id) throws PendingIntent.CanceledException {
        shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id).actions[0].actionIntent.send();
        return startedCommand();
    }

    private static void command(ServiceController<?> service, Intent intent) {
        service.withIntent(intent).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockScreenPlaysAndStopsTheStream() throws Exception {
        Intent play = broadcast(NotificationPlayerBroadcastReceiver.class, PLAY);
        assertEquals(new ComponentName(context, StreamService.class), play.getComponent());
        assertEquals(StreamService.ACTION_PLAYER_PLAY, play.getAction());
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class).create();
        command(service, play);
        assertEquals(DataSource.toDataSource(context.getString(R.string.stream_url)), players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());

        Intent stop = tapNotification(1);
        assertEquals(StreamService.ACTION_PLAYER_STOP, stop.getAction());
        command(service, stop);
        assertEquals(State.END, players.get(0).getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // The notification stays, with Play as its action.
        assertEquals(StreamService.ACTION_PLAYER_PLAY, tapNotification(1).getAction());
        assertEquals(Arrays.asList("streaming_player action=play origin=lock screen", "streaming_player action=pause origin=lock screen",
                "streaming_player action=play origin=lock screen"), events());
    }

    @Test
    public void lockScreenPlaysPausesAndResumesThePodcast() throws Exception {
        BrandedApplication.getContext().setSelectedPodcast(new Podcast("Morning Show", PODCAST_URL));
        Intent play = broadcast(NotificationPodcastPlayerBroadcastReceiver.class, PLAY);
        assertEquals(new ComponentName(context, PodcastService.class), play.getComponent());
        ServiceController<PodcastService> service = Robolectric.buildService(PodcastService.class).create();
        command(service, play);
        assertEquals(DataSource.toDataSource(PODCAST_URL), players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());

        command(service, tapNotification(2));
        assertEquals(State.PAUSED, players.get(0).getState());
        command(service, play);
        assertEquals(1, players.size());
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(Arrays.asList("podcast action=play title=Morning Show", "podcast_player origin=lock screen event=audio_playback title=Morning Show",
                "podcast action=pause title=Morning Show", "podcast_player origin=lock screen event=audio_pause title=Morning Show"), events());
    }

    @Test
    public void withoutASelectedPodcastNothingHappens() {
        assertNull(broadcast(NotificationPodcastPlayerBroadcastReceiver.class, PLAY));
        assertNull(broadcast(NotificationPodcastPlayerBroadcastReceiver.class, STOP));
        assertTrue(events().isEmpty());
    }
}
