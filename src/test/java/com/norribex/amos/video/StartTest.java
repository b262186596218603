/*
 * Checks what launch sets up: the battery view, the image and video folders, the record limit read
 * from preferences, the English locale, and one language event.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norribex.setting.LanguageEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    public static class LanguageListener {
        final List<String> events = new ArrayList<>();

        public void onEvent(LanguageEvent event) {
            events.add(event.msg);
        }
    }

    @Test
    public void startShowsTheLiveViewMakesTheFoldersAndReadsTheLimit() {
        // The limit is stored in the "config" preferences before launch, so the player reads 30
        // into durationTime.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("recordTime", 30).commit();
        LanguageListener listener = new LanguageListener();
        // The listener is registered only while launch runs and is removed even if launch throws.
        // Greenrobot EventBus finds onEvent methods by name.
        EventBus.getDefault().register(listener);
        try {
            launch();
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("no reading", player.mBatteryView.getContentDescription());
        assertTrue(new File(BaseActivity.imageURL2).isDirectory());
        assertTrue(new File(BaseActivity.videoURL2).isDirectory());
        assertEquals(30, player.durationTime);
        assertEquals("en", player.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(1, listener.events.size());
    }
}
