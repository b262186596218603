package com.norribex.amos.video;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * The live-view screen's state and the storage helpers it shares with the gallery.
 */
public class BaseActivity extends Activity {

    private static final int REQUEST_STORAGE = 1;

    // The app's photo and video folders. AmosPlayer sets them; the gallery reads them.
    public static String imageURL2, videoURL2;

    protected int sdkVersion, orientation;
    protected boolean fileReadPermissions, exitPermission, isSystemExit, verticalScreen;
    protected volatile boolean isConnectVideo;
    protected boolean isRecording, threeSecondFlag, fiveSecondFlag, SelectSeekBar;
    protected int seconds, connectTime, recordTimeLoop, durationTime, playerState;
    protected Timer mTimer;

    protected RelativeLayout relativeVideo;
    protected BatteryView mBatteryView;
    protected SeekBar seekBar;
    protected ImageView focusImage;
    protected TextView recordTVTime;
    protected LinearLayout recLinear;

    /**
     * Sets fileReadPermissions when storage may be written; otherwise asks for it when request is
     * true.
     */
    public void requestPermission(boolean request) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            fileReadPermissions = true;
        } else if (request) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    /** A refusal sets exitPermission, on which the timer ends the app. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fileReadPermissions = true;
            } else {
                exitPermission = true;
            }
        }
    }

    public void createFilePath() {
        new File(imageURL2).mkdirs();
        new File(videoURL2).mkdirs();
    }

    /**
     * A new .jpg path named from the current time: a photo in the image folder, or a recording's
     * thumbnail in the video folder (the player writes the video beside it). Null while the folder
     * is not known.
     */
    public String getPictureToFolder(boolean photo) {
        String folder = photo ? imageURL2 : videoURL2;
        if (folder == null) {
            return null;
        }
        return folder + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /** Seconds as "mm:ss". */
    public String pareRecTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The LED level 0..5 shows as the LED icon's brightness. */
    public void setMyProgress(int level) {
        focusImage.setAlpha(0.25f + level * 0.15f);
    }
}
