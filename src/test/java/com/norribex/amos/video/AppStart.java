package com.norribex.amos.video;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The start: the app under Robolectric, the phone, with the camera stand-in up. It does the
 * host's part only: launches the app, gives the video view the display's SurfaceTexture, delivers
 * the Wi-Fi broadcast of joining the camera, runs the main looper and prints what the screen
 * shows. The README says how to run it.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        wifi(true, CAMERA_WIFI_ADDRESS);
        long seconds = Long.getLong("start.seconds", 15);
        for (long second = 1; second <= seconds; second++) {
            run(1000);
            if (second % 3 == 0 || second == seconds) {
                System.out.println("screen: battery " + player.mBatteryView.getContentDescription()
                        + ", LED " + player.seekBar.getProgress()
                        + ", video " + (player.isConnectVideo ? "playing" : "not playing")
                        + ", image/ " + Arrays.toString(new File(BaseActivity.imageURL2).list())
                        + ", video/ " + Arrays.toString(new File(BaseActivity.videoURL2).list()));
            }
        }
    }
}
