/*
 * Checks that a recording limit chosen in the settings screen stops a recording by itself. The
 * player is paused while settings are open and resumed afterwards, as when leaving and returning.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.norribex.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

    @Test
    public void theChosenLimitStopsARecordingByItself() throws Exception {
        playing();
        waitFor(() -> player.fiveSecondFlag, 5000);
        player.findViewById(R.id.top_rightbtn).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        controller.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        RadioGroup times = settings.get().findViewById(R.id.setting_times);
        // The checked id starts as 45 and id 10 is chosen. The back button must finish the
        // settings screen.
        assertEquals(45, times.getCheckedRadioButtonId());
        times.check(10);
        settings.get().findViewById(R.id.setting_back).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        controller.resume();
        waitFor(() -> player.isConnectVideo, 10000);
        player.findViewById(R.id.camerButton).performClick();
        // Once the timer reads "00:09", the recording must still be on and then stop within 2000
        // ms.
        waitFor(() -> player.recordTVTime.getText().toString().equals("00:09"), 12000);
        assertTrue(player.isRecording);
        waitFor(() -> !player.isRecording, 2000);
    }
}
