/*
 * Checks the app's two camera links and the broadcasts built from camera replies. Tests that
 * listen register their receiver first, so every broadcast lands in heard in order. Each test then
 * checks that list, what the camera saw and what the screen shows.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norribex.object.DeviceMode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraLinksTest extends AppTestBase {

    private final List<String> heard = new ArrayList<>();

    /**
     * The action's ending decides what is recorded: the "IPStatus" string for an IPStatus
     * broadcast, or else battery, LED, photo and video from "deviceValue".
     */
    private void listen(final String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (action.endsWith("IPStatus")) {
                    heard.add(intent.getStringExtra("IPStatus"));
                } else {
                    DeviceMode mode = (DeviceMode) intent.getSerializableExtra("deviceValue");
                    heard.add(mode.getStr_BAT() + " " + mode.getStr_LED() + " " + mode.getStr_Photo() + " " + mode.getStr_Video());
                }
            }
        }, new IntentFilter(action));
    }

    @Test
    public void wifiOpensTheLinksAndLeavingClosesThemAndStopsTheVideo() throws Exception {
        listen("com.amos.et20.net.IPStatus");
        playing();
        // Expects two clients on the camera side, one per link.
        assertEquals(2, camera.clients.size());
        assertTrue(app.SysNettyTcpClient.getConnectStatus() && app.CustomNettyTcpClient.getConnectStatus());

        wifi(true, "10.1.2.3");
        waitFor(() -> camera.clients.isEmpty() && !player.isConnectVideo, 3000);
        run(300);
        assertEquals(LiveVideoTest.STATUS + "stopped", player.getPlayerStatus());

        wifi(true, CAMERA_WIFI_ADDRESS);
        waitFor(() -> camera.clients.size() == 2, 3000);
        wifi(false, "0.0.0.0");
        waitFor(() -> camera.clients.isEmpty(), 3000);
        assertFalse(app.SysNettyTcpClient.getConnectStatus());
        // Pins the exact order and number of IPStatus broadcasts over the Wi-Fi changes.
        assertEquals(Arrays.asList("0", "1", "0", "2"), heard);
    }

    @Test
    public void thePollShowsTheCameraStateAndTheSeekBarSetsItsLed() throws Exception {
        // The camera's state is set before launch, so the first poll already reports it.
        camera.press("bat 57");
        camera.led = 4;
        launch();
        wifi(true, CAMERA_WIFI_ADDRESS);
        waitFor(() -> "57%".contentEquals(player.mBatteryView.getContentDescription())
                && player.seekBar.getProgress() == 4, 8000);
        // This follows from setMyProgress: 0.25 + 4 * 0.15 = 0.85.
        assertEquals(0.85f, player.focusImage.getAlpha(), 0.01f);
        assertTrue(camera.received.contains("{\"status\":\"0\",\"command\":\"0\"}"));

        player.seekBar.setProgress(1);
        // Calls the registered stop-tracking callback the way a finished drag would.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        waitFor(() -> camera.led == 1, 3000);
        assertTrue(camera.received.contains("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"1\"}"));
    }

    @Test
    public void analyticalDataBroadcastsWhatEachReplySets() {
        listen("com.amos.et20.net.data");
        String[] replies = {"{\"cmd\":\"GETINFO\",\"BAT\":66,\"value\":3}", "not json",
                "{\"cmd\":\"PHOTO\",\"value\":\"1\"}", "{\"cmd\":\"VIDEO\",\"value\":\"1\"}"};
        for (String reply : replies) {
            app.AnalyticalData(reply, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cleared first, so the assertion shows that the index-0 reply sets it again.
        app.isConnectET20 = false;
        app.AnalyticalData("{\"command\":\"5\",\"status\":\"0\",\"info\":\"ok\"}", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isConnectET20);
        // GETINFO sets BAT 66 and LED 3. A PHOTO or VIDEO value of "1" shows only in its own
        // broadcast; the next broadcast has photo back at 0 and video at 3.
        assertEquals(Arrays.asList("66 3 0 3", "66 3 0 3", "66 3 1 3", "66 3 0 1", "66 3 0 3"), heard);
    }
}
