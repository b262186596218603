/*
 * Base class for the Robolectric tests of AmosPlayer. Before each test it starts a CameraStandIn
 * and fetches the app; after each it stops playback and recording, drops the app's sockets and
 * stops the camera. Subclasses call launch() to grant storage and build the activity, wifi() to
 * join or leave a network, and run() or waitFor() to let real time pass. playing() chains these
 * steps to reach live video.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norribex.stubs.CameraStandIn;
import com.norribex.tool.SuperMeterApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The phone's part around the app: the camera stand-in up, the app launched, the display's
 * SurfaceTexture, the Wi-Fi broadcasts, and the main looper run in step with real time (the
 * app's timer is a real thread).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * wifi() reports this phone address when joined to the camera's network. Tests pass any other
     * address to mean a different network.
     */
    public static final String CAMERA_WIFI_ADDRESS = "192.168.168.100";

    protected CameraStandIn camera;
    protected SuperMeterApplication app;
    protected ActivityController<AmosPlayer> controller;
    protected AmosPlayer player;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn();
        camera.start();
        app = (SuperMeterApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopCamera() throws Exception {
        // Cleared so the value does not carry into the next test in the same JVM.
        System.clearProperty("play_video.seconds");
        // player is null when a test never launched, as in
        // analyticalDataBroadcastsWhatEachReplySets.
        if (player != null) {
            player.stop();
            player.stopRecordVideo();
        }
        app.disConnectSock();
        camera.stop();
    }

    protected AmosPlayer launch() {
        // Granted before the activity is built, so its storage check passes without a request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(AmosPlayer.class).setup();
        player = controller.get();
        return player;
    }

    /** The phone's Wi-Fi: connected with this address, or disconnected. */
    protected void wifi(boolean connected, String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Gives the receivers time on the looper to act on the broadcast.
        run(100);
    }

    /** Launched, joined to the camera's Wi-Fi, with live video up. */
    protected AmosPlayer playing() throws Exception {
        launch();
        wifi(true, CAMERA_WIFI_ADDRESS);
        waitFor(() -> player.isConnectVideo, 10000);
        return player;
    }

    /**
     * Runs the main looper for this many real milliseconds; like a phone's display, gives each new
     * video view its SurfaceTexture.
     */
    protected void run(long millis) throws InterruptedException {
        // Works in 50 ms steps, sleeping for real and then advancing the looper, so background
        // threads and main-thread work move forward together. For example, run(120) takes three
        // steps, or 150 ms.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked on every step because a screen rebuild creates a new view without a texture.
            if (player != null && player.videoTextureView.getSurfaceTexture() == null) {
                // Robolectric's SurfaceTexture forgets its release; this one keeps it.
                player.videoTextureView.setSurfaceTexture(new SurfaceTexture(0) {
                    private boolean released;

                    @Override
                    public void release() {
                        released = true;
                        super.release();
                    }

                    @Override
                    public boolean isReleased() {
                        return released;
                    }
                });
            }
        }
    }

    protected void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Polls every 50 ms up to the limit. The final assert makes a condition that is still
        // false fail the test.
        for (long t = 0; t < millis && !condition.call(); t += 50) {
            run(50);
        }
        assertTrue(condition.call());
    }
}
