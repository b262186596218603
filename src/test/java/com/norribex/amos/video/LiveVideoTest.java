/*
 * Checks that live video reaches playing status, then after a play ends by itself, drops
 * isConnectVideo and reconnects to playing again.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LiveVideoTest extends AppTestBase {

    static final String STATUS = "AmosPlayerLib-Log--CallBack---";

    @Test
    public void videoStartsOnceTheLinksAreUpAndReconnectsAfterPlayEnd() throws Exception {
        // This play ends by itself after 6 s, the next one plays on.
        System.setProperty("play_video.seconds", "6");
        playing();
        assertEquals(STATUS + "playing", player.getPlayerStatus());
        // Cleared once playing starts, so the reconnected play keeps going.
        System.clearProperty("play_video.seconds");

        waitFor(() -> !player.isConnectVideo, 12000);
        waitFor(() -> player.isConnectVideo, 8000);
        run(500);
        assertEquals(STATUS + "playing", player.getPlayerStatus());
    }
}
