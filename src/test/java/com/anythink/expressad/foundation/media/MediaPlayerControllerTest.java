/*
 * Robolectric tests check that MediaPlayerController prepares an attached player asynchronously
 * and hands it to the prepared listener once, whether the listener is set before or after
 * preparation. Preparation only finishes when the main looper is idled, so each test idles the
 * shadow looper before checking isPrepared and the recorded calls.
 */
package com.anythink.expressad.foundation.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {
    private static final String URL = "http://localhost/a.mp4";
    private final MediaPlayerController controller = new MediaPlayerController();
    /**
     * Collects each player passed to the prepared listener, in order.
     */
    private final List<MediaPlayer> calls = new ArrayList<>();

    private MediaPlayer playerWithSource() throws Exception {
        // MediaInfo(1000, 0) gives this URL a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(URL);
        return player;
    }

    @Test
    public void preparesAndCallsListenerOnce() throws Exception {
        MediaPlayer player = playerWithSource();
        controller.setPreparedListener(calls::add);
        controller.attachAndPrepare(player, URL);
        // Nothing is prepared or reported until the looper runs.
        assertFalse(controller.isPrepared());
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPrepared());
        assertEquals(List.of(player), calls);
        assertSame(player, controller.getPlayer());
    }

    @Test
    public void playerThatCannotPrepareStaysUnprepared() {
        MediaPlayer player = new MediaPlayer();
        // With ASSERT, the shadow throws on calls made in an invalid state, and this player has no
        // data source.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.setPreparedListener(calls::add);
        controller.attachAndPrepare(player, URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isPrepared());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void listenerSetAfterPreparationIsCalledOnce() throws Exception {
        MediaPlayer player = playerWithSource();
        controller.attachAndPrepare(player, URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPrepared());
        // The listener arrives late but must still receive the already prepared player.
        controller.setPreparedListener(calls::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(player), calls);
    }
}
