/*
 * Drives the capture buttons of a live AmosPlayer and checks what lands in BaseActivity's image
 * and video folders. It also checks the recording timer and controls, the rotate button, and what
 * a change to landscape tears down and rebuilds.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class CaptureTest extends AppTestBase {

    /**
     * Counts names by their ending. The folder must exist, because list() gives null otherwise.
     */
    private static int count(String folder, String ending) {
        String[] names = new File(folder).list();
        return (int) Arrays.stream(names).filter(name -> name.endsWith(ending)).count();
    }

    @Test
    public void thePhotoButtonsSaveAPhoto() throws Exception {
        playing();
        player.findViewById(R.id.takephotoButton).performClick();
        assertEquals("Photo Taken", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(BaseActivity.imageURL2, ".jpg") == 1, 2000);

        run(2000);
        // A press on the camera must also save a photo, so the count has to reach at least 2.
        camera.press("photo");
        waitFor(() -> count(BaseActivity.imageURL2, ".jpg") >= 2, 4000);
    }

    @Test
    public void aRecordingCountsRefusesAnEarlyStopAndStopsByHand() throws Exception {
        playing();
        View record = player.findViewById(R.id.camerButton);
        record.performClick();
        waitFor(() -> player.recordTVTime.getText().toString().equals("00:01"), 3000);
        assertEquals(View.VISIBLE, player.recLinear.getVisibility());
        assertEquals(R.mipmap.m_video_down, shadowOf(record.getBackground()).getCreatedFromResId());

        // A stop tapped this early is expected to be ignored: isRecording stays true until
        // threeSecondFlag is set.
        record.performClick();
        run(300);
        assertTrue(player.isRecording);
        waitFor(() -> player.threeSecondFlag, 5000);
        record.performClick();
        assertFalse(player.isRecording);
        assertEquals("00:00", player.recordTVTime.getText().toString());
        assertEquals(View.INVISIBLE, player.recLinear.getVisibility());
        // Stopping by hand leaves exactly one thumbnail and one .mov in the video folder.
        assertEquals(1, count(BaseActivity.videoURL2, ".jpg"));
        assertEquals(1, count(BaseActivity.videoURL2, ".mov"));

        camera.press("video");
        waitFor(() -> player.isRecording, 4000);
    }

    @Test
    public void rotateTurnsTheVideoAQuarterEachPress() {
        launch();
        // Each press adds 90 degrees, and the fourth press wraps from 270 back to 0.
        for (int degrees : new int[]{90, 180, 270, 0}) {
            player.findViewById(R.id.rotateButton).performClick();
            assertEquals(degrees, player.videoTextureView.getRotation(), 0);
        }
    }

    @Test
    public void turningThePhoneRebuildsTheScreenEndsTheRecordingAndReconnects() throws Exception {
        playing();
        player.findViewById(R.id.camerButton).performClick();
        run(500);
        View battery = player.mBatteryView;
        SurfaceTexture shown = player.videoTextureView.getSurfaceTexture();

        // After the change, the test expects recording and video stopped, a new battery view and
        // the old texture released. Video must then come back within 8 s.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(player.isRecording);
        assertFalse(player.isConnectVideo);
        assertTrue(player.verticalScreen);
        assertNotSame(battery, player.mBatteryView);
        // This check works because run() supplies textures that remember their release.
        assertTrue(shown.isReleased());

        waitFor(() -> player.isConnectVideo, 8000);
    }
}
