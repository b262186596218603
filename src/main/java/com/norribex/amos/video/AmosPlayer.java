/*
 * Shows a live video stream from a network device in a TextureView, and drives photo capture,
 * video recording, the LED level and the battery display through native player calls and JSON text
 * commands. Most actions go through one handler, mHandlers: sendMessConnectDevice waits 200 ms on
 * a new thread and then posts a numeric code, so playback, stop, photo, recording and process exit
 * all run from its handleMessage. A Timer ticks m_Handler every 200 ms to count time, advance the
 * recording clock and retry playback. r_Socket polls the native player status and requests device
 * info every 3 s. Broadcast receivers feed device data and IP status back in, and these paths
 * share the flags isSockConnect, isConnectVideo, isStopPlay and isRecording.
 */
package com.norribex.amos.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.file.FileActivity;
import com.norribex.object.DeviceMode;
import com.norribex.setting.LanguageEvent;
import com.norribex.setting.SettingActivity;
import com.norribex.setting.Store;
import com.norribex.tool.AmosBroadCastReceiver;
import com.norribex.tool.SuperMeterApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseActivity, which supplies the fields used here but not declared, such as isRecording,
 * seconds, playerState, fiveSecondFlag, durationTime and the view references.
 */
public class AmosPlayer extends BaseActivity {

    /**
     * Guard that makes photoByAmos return at once; it stays true for 2 s after each photo and for
     * 2 s after each reConET20 call.
     */
    private boolean				isTakePhotoSuccess;
    private Button				rotateButton,takePhotoButton,recordButton;
    public boolean              isPlaying = false;

    public SuperMeterApplication myApp;
    private int                 nowBat;
    /**
     * Set to WIFIMODE by ChangeUIForWiFi and before play; every recording step is skipped while it
     * equals UVCMODE.
     */
    private PlayMode            playMode;
    public Thread               thread;

    /**
     * Captured when the texture becomes available, and read again from the view just before
     * playback starts.
     */
    public SurfaceTexture       videoSurfaceTexture;
    public TextureView          videoTextureView;
    /**
     * Released and replaced each time message 20480 starts playback, so that play always receives
     * a Surface over the current texture.
     */
    private Surface             disPlaySurface;

    public RelativeLayout.LayoutParams params;

    /**
     * int_Rotate holds the view rotation in degrees and cycles 0, 90, 180, 270; recordTime counts
     * the whole seconds of the current recording that message 600 displays.
     */
    private int                 int_Rotate,recordTime = 0;

    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press.
     */
    private long                mExitTime;

    /**
     * Set true when a device data broadcast arrives and cleared when the user leaves for another
     * screen or the IP status changes; it gates LED commands and playback retries.
     */
    private boolean             isSockConnect = false;
    /**
     * While true, the timer's automatic playback retry is suppressed; reConET20 clears it again.
     */
    public boolean              isStopPlay = false;

    /**
     * Stream source passed to the native play call.
     */
    private final String        inputurl = "http://192.168.168.1:8888/?action=stream";


    public enum PlayMode {
        UVCMODE, WIFIMODE
    }

    public int Screen_W, Screen_H;

    /**
     * breakIPReCon is set when an IP status broadcast tears down the video; the next device data
     * broadcast then runs reConET20 on the UI thread.
     */
    private boolean                 breakIPReCon = false,takePhotoFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        myApp = (SuperMeterApplication) getApplication();
        Store.setLanguageLocal(AmosPlayer.this, "en");
        EventBus.getDefault().post(new LanguageEvent("EVENT_REFRESH_LANGUAGE"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Build.VERSION.SDK is the API level as a string, parsed here to an int.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        // Runtime permissions exist only from API 23 (M), so on older releases file access is
        // treated as already granted.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            requestPermission(true);
        }
        else{
            fileReadPermissions = true;
        }
        int_Rotate = 0;
        initUI();
        register();
        // The timer starts before the player is built; its first tick comes after 500 ms.
        startTimer();
        initPlayer();
        // r_Socket runs first after 1 s and then reschedules itself every 3 s.
        handler_Socket.postDelayed(r_Socket, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the settings or file screens, which set
        // isStopPlay; reConET20 clears it, so playback retries start again.
        reConET20();
    }

    /**
     * Rebuilds the video container and a fresh TextureView sized for the current orientation; it
     * removes the old views first, so repeated calls from reConET20, the configuration change or
     * message 20480 leave a single texture view.
     */
    private void initPlayer() {
        relativeVideo = (RelativeLayout) findViewById(R.id.surface_layout);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Screen_W = displayMetrics.widthPixels;
        Screen_H = displayMetrics.heightPixels;
        // Aspect ratio of height to width, used below to choose the container height in portrait.
        double double_wh = (double) Screen_H / Screen_W;
        orientation = getResources().getConfiguration().orientation;
        params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeVideo.removeAllViews();
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            verticalScreen = false;
            // Top margin is 70% of half the difference between height and width, with a minimum of
            // 200 px. For example, at 1080x1920, (1920-1080)/2 = 420, and 420 x 0.7 = 294.
            float margin = (Screen_H - Screen_W)/2 * 0.7F;
            if(margin<200)
                margin = 200;
            // A ratio below 1.6 gives a container 80% of the width tall, so a 1080x1600 screen
            // (ratio 1.48) gets a height of 864. Taller screens get a square container.
            if(double_wh<1.6) {
                params.height = (int)(Screen_W*0.8);
            }else{
                params.height = Screen_W;
            }
            params.width = Screen_W;
            params.setMargins(0,(int)margin,0,0);
            relativeVideo.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoTextureView = new TextureView(this);
            // The texture view keeps a 4:3 frame inside the container, so a width of 1080 gives a
            // height of 810.
            params.height = (int)(Screen_W*0.75);
            params.width = Screen_W;
            params.setMargins(0,0,0,0);
            videoTextureView.setLayoutParams(params);
            videoTextureView.setTag(100);
        }else {
            verticalScreen = true;
            // The top margin scales 88 px per 1280 px of width, so a width of 1920 gives 132. The
            // left margin is 11.7% of the width, which is about 224 px there.
            float margin = Screen_W/1280F*88;
            params.setMargins((int)(Screen_W*0.117), (int) margin, 0, 0);
            relativeVideo.setLayoutParams(params);

            params.height = (int)(Screen_H*0.88);
            params.width = (int)(Screen_H*1.25*0.88);

            // In landscape the texture view fills the whole container.
            params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoTextureView = new TextureView(this);
            params.setMargins(0,0,0,0);
            videoTextureView.setLayoutParams(params);
            videoTextureView.setTag(100);
        }
        // The listener only records the texture once it is available; play needs that texture
        // before a Surface can be built from it.
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoSurfaceTexture = videoTextureView.getSurfaceTexture();
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the SurfaceTexture when it is destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // The view is attached only after its listener is set, so the availability callback cannot
        // be missed.
        relativeVideo.addView(videoTextureView);

    }

    /**
     * Switches to WiFi mode and shows the video, battery, LED seek bar and focus image; the null
     * check covers a call made before initPlayer has built the view.
     */
    private void ChangeUIForWiFi(){
        playMode = PlayMode.WIFIMODE;
        if(videoTextureView != null)
        videoTextureView.setVisibility(View.VISIBLE);
        mBatteryView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        focusImage.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and listeners. It runs again after a configuration change, because
     * setContentView replaces every view in the layout.
     */
    private void initUI(){
        mBatteryView = (BatteryView) findViewById(R.id.batterView);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        focusImage = (ImageView) findViewById(R.id.focusImage);
        recordTVTime = (TextView)findViewById(R.id.rec_time);
        recLinear = (LinearLayout) findViewById(R.id.rec_linear);

        // -1 is the same level the battery receiver shows when no valid reading is known.
        mBatteryView.setPower(-1,verticalScreen);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Screen_W = displayMetrics.widthPixels;
        Screen_H = displayMetrics.heightPixels;
        orientation = getResources().getConfiguration().orientation;
        rotateButton = (Button) findViewById(R.id.rotateButton);
        rotateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each press adds 90 degrees and wraps from 270 back to 0.
                int_Rotate = int_Rotate + 90;
                if(int_Rotate > 270){
                    int_Rotate = 0;
                }
                videoTextureView.setRotation(int_Rotate);
            }
        });

        takePhotoButton = (Button) findViewById(R.id.takephotoButton);
        takePhotoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               photoByAmos();
            }
        });

        recordButton = (Button) findViewById(R.id.camerButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordByAmos();
            }
        });

        ImageView topRightView = (ImageView) findViewById(R.id.top_rightbtn);
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Leaving the screen is allowed only when not recording and once fiveSecondFlag is
                // set, which happens on the 21st timer tick, about 4.5 s after the timer starts.
                if(!isRecording && fiveSecondFlag){
                    if(isConnectVideo) {
                        // If video is connected, message 700 stops the native player. The cleared
                        // flags stop the timer retry until onResume reconnects.
                        sendMessConnectDevice(700);
                    }
                    isSockConnect = false;
                    isConnectVideo = false;
                    isPlaying = false;
                    isStopPlay = true;
                    Intent intent = new Intent();
                    intent.setClass(AmosPlayer.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        ImageView topLeftView = (ImageView) findViewById(R.id.top_leftbtn);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isRecording && fiveSecondFlag){
                    if(isConnectVideo) {
                        sendMessConnectDevice(700);
                    }
                    isSockConnect = false;
                    isConnectVideo = false;
                    isPlaying = false;
                    isStopPlay = true;
                    Intent intent = new Intent();
                    intent.setClass(AmosPlayer.this, FileActivity.class);
                    startActivity(intent);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No LED command is sent until a device data broadcast has marked the socket
                // connected.
                if(!isSockConnect)
                    return;
                // Progress values 0 to 5 map to an LED command carrying the same value; any other
                // value sends nothing.
                switch (seekBar.getProgress()) {
                    case 0:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"0\"}");
                        break;
                    case 1:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"1\"}");
                        break;
                    case 2:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"2\"}");
                        break;
                    case 3:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"3\"}");
                        break;
                    case 4:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"4\"}");
                        break;
                    case 5:
                        myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"LED\",\"value\":\"5\"}");
                        break;
                }
                // Resetting seconds delays the timer's next playback retry by another 20 ticks.
                seconds = 0;
                SelectSeekBar = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SelectSeekBar = false;
            }
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                // Called for every change, including programmatic ones from the device data
                // receiver.
                setMyProgress(progress);
            }
        });
    }

    /**
     * Ignored while the 2 s guard is set or video is not connected. Message 12288 then gets an
     * image path and calls native takePhoto on the UI thread.
     */
    public void photoByAmos(){
        if(isTakePhotoSuccess){
            return;
        }
        if(!isConnectVideo){
            return;
        }
        takePhotoFlag = true;
        Toast toast = Toast.makeText(AmosPlayer.this,"Photo Taken",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        sendMessConnectDevice(12288);
        isTakePhotoSuccess = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isTakePhotoSuccess = false;
            }
        }, 2000);
    }

    public void recordByAmos(){
        // While recording, a stop is ignored until threeSecondFlag is set, so a recording is never
        // shorter than about 4 s.
        if(isRecording && !threeSecondFlag){
            return;
        }
        // Toggles recording, and only while video is connected. Starting it resets both counters
        // and queues message 16384, which starts native recording.
        if(isConnectVideo){
            if(!isRecording){
                recordTimeLoop = 0;
                recordTime = 0;
                threeSecondFlag = false;
                isRecording = true;
                recordButton.setBackgroundResource(R.mipmap.m_video_down);
                sendMessConnectDevice(16384);
            }else{
                disRecordVideo();
            }
        }
    }

    /**
     * Dispatches the codes queued by sendMessConnectDevice and by the timer; it is created as a
     * field on the main thread, so its cases can touch views.
     */
    Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Updates the elapsed-time label and shows the recording indicator the first time
                // the label is updated during a recording.
                case 600:
                {
                    recordTVTime.setText(pareRecTime(recordTime));
                    if(recLinear.getVisibility() == View.INVISIBLE && isRecording) {
                        recLinear.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case 700:{
                  stop();
                  break;
                }
                // Disconnects the socket, unregisters the receivers and ends the process.
                case 8192:
                {
                    myApp.disConnectSock();
                    unregister();
                    System.exit(0);
                    break;
                }
                // Same as 8192 but without disconnecting the socket.
                case 900:
                {
                    unregister();
                    System.exit(0);
                    break;
                }
                // Recording needs a non-empty video path and runs only outside UVCMODE.
                case 16384:{
                    String filePath1 = getPictureToFolder(false);
                    if(playMode != AmosPlayer.PlayMode.UVCMODE) {
                        if (filePath1 != null && filePath1.length() > 0) {
                            startRecordVideo(filePath1);
                        }
                    }
                    break;
                }
                case 12288:{
                    String filePath = getPictureToFolder(true);
                    if(filePath != null && filePath.length() > 0){
                        takePhoto(filePath);
                    }
                    break;
                }
                // If the native status is 1, a new Surface is built over the current texture and
                // play runs on a separate thread, off the UI thread. Otherwise the player view and
                // WiFi UI are rebuilt, and a later retry tries again.
                case 20480:{
                    if (playerState == 1) {
                        videoSurfaceTexture = videoTextureView.getSurfaceTexture();
                        if(videoSurfaceTexture!=null){
                            if(disPlaySurface!=null)
                                disPlaySurface.release();
                            disPlaySurface = new Surface(videoSurfaceTexture);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    playMode = AmosPlayer.PlayMode.WIFIMODE;
                                    myApp.setVideoSource("WiFi");
                                    isConnectVideo = true;
                                    play(inputurl,disPlaySurface);
                                }
                            }).start();
                        }
                    }
                    else{
                        initPlayer();
                        ChangeUIForWiFi();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };


    // Driven by startTimer every 200 ms
    private final Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // connectTime counts ticks only until fiveSecondFlag is set. After 21 ticks it resets
            // and unlocks screen navigation.
            if(!fiveSecondFlag){
                connectTime++;
                if(connectTime > 20){
                    connectTime = 0;
                    fiveSecondFlag = true;
                }
            }
            seconds++;
            if(isRecording) {
                recordTimeLoop++;
            }
            // recordTimeLoop reaches 5 once per second, and each such tick adds one second. After
            // 4 s recordTime exceeds 3, so a stop is allowed, and at durationTime (45 by default)
            // the recording ends on its own.
            if(isRecording && recordTimeLoop%5 == 0) {
                recordTime++;
                Message message = Message.obtain();
                message.what = 600;
                mHandlers.sendMessage(message);
                recordTimeLoop = 0;
                if(recordTime>3){
                    threeSecondFlag = true;
                }
                if(recordTime >= durationTime){
                    disRecordVideo();
                }
            }
            // A pending system exit during a WiFi recording stops the player and ends the
            // recording before the exit message below is queued.
            if(isRecording && playMode != AmosPlayer.PlayMode.UVCMODE && isSystemExit){
                stop();
                if(playMode != AmosPlayer.PlayMode.UVCMODE){
                    disRecordVideo();
                }
            }
            // isSystemExit and exitPermission are one-shot requests: each is cleared here and
            // turned into exit message 8192 or 900.
            if(isSystemExit){
                isSystemExit = false;
                sendMessConnectDevice(8192);
            }
            if(exitPermission){
                exitPermission = false;
                sendMessConnectDevice(900);
            }

            // Retries playback once the socket is up without video for more than 20 ticks (about 4
            // s), unless the user has left the screen; the counter resets in either case.
            if(seconds > 20 && isSockConnect && !isConnectVideo){
                if (!isStopPlay) {
                    sendMessConnectDevice(20480);
                }
                seconds = 0;
            }
        }
    };

    /**
     * TimerTask runs on the timer's own thread, so it only posts an empty message, and all tick
     * logic runs on m_Handler's thread.
     */
    public void startTimer() {
        this.mTimer = new Timer();
        this.mTimer.schedule(new TimerTask() {
            public void run() {
                m_Handler.sendEmptyMessage(0);
            }
        }, 500, 200);
    }

    /**
     * Does nothing unless recording. Otherwise it resets the label, button and indicator, and
     * calls native stopRecordVideo only outside UVCMODE.
     */
    private void disRecordVideo(){
        if(isRecording){
            isRecording = false;
            threeSecondFlag = false;
            recordTVTime.setText("00:00");
            recordButton.setBackgroundResource(R.mipmap.m_video);
            recLinear.setVisibility(View.INVISIBLE);
            if(playMode != AmosPlayer.PlayMode.UVCMODE){
                stopRecordVideo();
            }
        }
    }

    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Shows nowBat only when it lies in 1 to 100. Otherwise the view shows -1, but only
            // when video is not connected.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                if(nowBat >0 && nowBat <= 100){
                    mBatteryView.setPower(nowBat,verticalScreen);
                }else if(mBatteryView != null && !isConnectVideo){
                    mBatteryView.setPower(-1,verticalScreen);
                }
            }
        }
    };
    private BroadcastReceiver systemChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pressing Home or opening recent apps ends a WiFi recording and queues message 8192,
            // which ends the process.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if(isRecording && playMode != AmosPlayer.PlayMode.UVCMODE){
                            disRecordVideo();
                        }
                        sendMessConnectDevice(8192);
                    }
                    else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        if(isRecording && playMode != AmosPlayer.PlayMode.UVCMODE){
                            disRecordVideo();
                        }
                        sendMessConnectDevice(8192);
                    }
                }
            }
        }
    };
    /**
     * Extra key and reason values carried by the close-system-dialogs broadcast.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private AmosBroadCastReceiver mReceiver = new AmosBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any IP status other than "0" while video is connected stops playback, clears the
            // connection flags and marks breakIPReCon for the next data broadcast.
            if ("com.amos.et20.net.IPStatus".equals(action)) {
                String ip = (String) intent.getSerializableExtra("IPStatus");
                if (!ip.equals("0") && isConnectVideo){
                    sendMessConnectDevice(700);
                    isSockConnect = false;
                    isConnectVideo = false;
                    isPlaying = false;
                    isStopPlay = true;
                    breakIPReCon = true;
                }
            }

            if ("com.amos.et20.net.data".equals(action)) {
                DeviceMode info = (DeviceMode) intent.getSerializableExtra("deviceValue");
                // Integer.parseInt throws NumberFormatException on a null or non-numeric LED or
                // battery field, which ends onReceive at that point.
                if (info != null){
                    // Reconnection after an IP change waits for the first device data broadcast,
                    // and reConET20 itself clears breakIPReCon.
                    if(breakIPReCon){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reConET20();

                            }
                        });

                    }

                    isSockConnect = true;
                    final int LedValue = Integer.parseInt(info.getStr_LED());
                    final int BATValue = Integer.parseInt(info.getStr_BAT());

                    String str_Video = info.getStr_Video();
                    if(str_Video != null){
                        // Any video value other than 3 toggles recording through recordByAmos,
                        // which keeps its own 4 s minimum-length guard.
                        if(Integer.parseInt(str_Video) != 3){
                            recordByAmos();
                        }
                    }
                    String str_photo = info.getStr_Photo();
                    if(str_photo != null){
                        // A photo value of 1 requests a photo, which the 2 s guard in photoByAmos
                        // throttles.
                        if(Integer.parseInt(str_photo) == 1){
                            photoByAmos();
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only LED levels 0 to 5 reach the seek bar, but the battery value is
                            // applied unchecked.
                            if(LedValue>=0 && LedValue<6) {
                                seekBar.setProgress(LedValue);
                                setMyProgress(LedValue);
                            }
                            mBatteryView.setPower(BATValue,verticalScreen);
                        }
                    });
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first, non-repeated back press is consumed and sent to exit; held-key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit(){
        // mExitTime starts at 0, so the first press always shows the toast. A second press within
        // 2 s ends a running recording and exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(AmosPlayer.this, getResources().getString(R.string.press_exit), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            disRecordVideo();
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.main);
        if (isSockConnect){
            if(isRecording){
                disRecordVideo();
            }
            isConnectVideo = false;
            sendMessConnectDevice(700);
            playerState = 2;
            int state = playerStatus();
            if (state == 1) {
                playerState = state;
            }
        }
        initUI();
        initPlayer();
        seconds = 0;
        connectTime =0;
        fiveSecondFlag =false;
    }

    /**
     * From API 33 (TIRAMISU) the device receiver is registered as not exported, so broadcasts from
     * other apps do not reach it.
     */
    private void register() {
        registerReceiver(batteryChangedReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(systemChangedReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amos.et20.net.data");
        filter.addAction("com.amos.et20.net.IPStatus");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Called only by the exit messages 8192 and 900, just before the process ends.
     */
    private void unregister() {
        unregisterReceiver(batteryChangedReceiver);
        unregisterReceiver(systemChangedReceiver);
        unregisterReceiver(mReceiver);
    }


    /**
     * Each call uses its own thread and a 200 ms sleep, so two calls made close together are not
     * guaranteed to arrive in order. An interrupt drops the message.
     */
    private void sendMessConnectDevice(final int number){
        new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(200);
                    Message message = Message.obtain();
                    message.what = number;
                    mHandlers.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Resets the reconnection state and blocks photos for 2 s. When video is not connected, it
     * also picks the storage folders, reads the recording limit and rebuilds the player and WiFi
     * UI.
     */
    private void reConET20(){
        breakIPReCon = false;
        isTakePhotoSuccess = true;
        isStopPlay = false;
        int_Rotate = 0;

        if (!isConnectVideo){
            seconds = 0;
            isSockConnect = false;
            isConnectVideo = false;
            if(fileReadPermissions){
                // Above API 28 (P), files go under the first app-specific external directory;
                // older releases use the internal files directory.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    File[] externalFiles = ContextCompat.getExternalFilesDirs(this,null);
                    String path = externalFiles[0].getAbsolutePath();
                    imageURL2 = path+"/image/";
                    videoURL2 = path+"/video/";
                }else{
                    imageURL2 = getFilesDir().getAbsolutePath() + "/image/";
                    videoURL2 = getFilesDir().getAbsolutePath() + "/video/";
                }
                createFilePath();
            }

            SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
            // The recording limit in seconds defaults to 45 when the "config" preferences have no
            // "recordTime" entry.
            durationTime = sp.getInt("recordTime",45);

            initPlayer();
            ChangeUIForWiFi();
        }
        // With no video source recorded in the application yet, the WiFi UI is shown anyway.
        if (myApp.getVideoSource() == null) {
            isTakePhotoSuccess = true;
            ChangeUIForWiFi();
            Log.e("reConET20: ", "----6666------");
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isTakePhotoSuccess = false;
            }
        }, 2000);
    }

    final Handler   handler_Socket = new Handler();
    Runnable r_Socket = new Runnable() {
        @Override
        public void run() {
            // playerState is refreshed every 3 s from the native player and read by message 20480
            // to choose between play and rebuild.
            playerState = playerStatus();

            // When the native status string reports that playback ended, video is marked
            // disconnected and a reconnect plus a playback attempt is queued on the UI thread.
            if (getPlayerStatus().equals("AmosPlayerLib-Log--CallBack---play_End")){
                Log.e("run: ", "BS220 切换镜头... ");
                isConnectVideo = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reConET20();
                        sendMessConnectDevice(20480);
                    }
                });

            }

            // Sends GETINFO and a status request on both clients only when the custom client
            // exists.
            if(myApp.CustomNettyTcpClient != null){
                myApp.CustomNettyTcpClient.sendMsgToServer("{\"id\":\"0\",\"cmd\":\"GETINFO\",\"value\":\"0\"}");
                myApp.SysNettyTcpClient.sendMsgToServer("{\"status\":\"0\",\"command\":\"0\"}");
            }
            // Reposting at the end keeps the 3 s poll running for as long as the handler's looper
            // runs.
            handler_Socket.postDelayed(this, 3000);
        }
    };



    /**
     * These are implemented in the play_video library that the static block below loads.
     */
    public native int play(String inputUrl,Surface surface);
    public native int playBack(String inputUrl,Surface surface);
    public native void stop();
    public native void takePhoto(String path);
    public native void startRecordVideo(String path);
    public native void stopRecordVideo();
    public native int playerStatus();
    public native String getPlayerStatus();

    static {
        // The library loads when the class is initialized, before any native method can be called.
        System.loadLibrary("play_video");
    }
}
