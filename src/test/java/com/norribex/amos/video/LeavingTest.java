/*
 * Tests the player's three exits: two back presses, the home key, and a refused storage
 * permission. Each step runs under a security manager that turns System.exit into a
 * SecurityException with the message "exit " plus the status. This lets the test read the status
 * instead of losing the JVM. The recording tests also check that the recording stopped before
 * exiting.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The app's exits call System.exit; here each is caught as an exception instead. */
public class LeavingTest extends AppTestBase {

    interface Step {
        void run() throws Exception;
    }

    /**
     * Every other permission check is allowed, including the one needed to remove this manager
     * again in exitOf.
     */
    private static final SecurityManager EXIT_TRAP = new SecurityManager() {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    };

    /** What the step's System.exit asked for, or null when it did not exit. */
    private static String exitOf(Step step) throws Exception {
        // The manager is set only for the step. The finally block removes it even on failure, so
        // later code and tests exit and run normally.
        System.setSecurityManager(EXIT_TRAP);
        try {
            step.run();
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheRecordingAndExits() throws Exception {
        playing();
        player.findViewById(R.id.camerButton).performClick();
        run(500);
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and does not exit. The second
        // follows at once, inside two seconds, and exits with status 0.
        assertNull(exitOf(() -> player.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertEquals(player.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertEquals("exit 0", exitOf(() -> player.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertFalse(player.isRecording);
    }

    @Test
    public void homeEndsTheRecordingAndExits() throws Exception {
        playing();
        player.findViewById(R.id.camerButton).performClick();
        run(500);
        assertTrue(player.isRecording);
        String exit = exitOf(() -> {
            // The home key reaches the app as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey".
            // run(1000) gives the receiver time to stop the recording and exit.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            run(1000);
        });
        assertEquals("exit 0", exit);
        assertFalse(player.isRecording);
    }

    @Test
    public void aRefusedStoragePermissionExits() throws Exception {
        // The player is built without launch, so its storage permission request is still open.
        // Answering it with PERMISSION_DENIED must lead to exit 0.
        controller = Robolectric.buildActivity(AmosPlayer.class).setup();
        player = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        String exit = exitOf(() -> {
            player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            run(1000);
        });
        assertEquals("exit 0", exit);
    }
}
