/*
 * Holds app-wide state for a device reached over Wi-Fi. On creation it seeds a DeviceMode,
 * registers a Wi-Fi receiver and configures the global ImageLoader. When the phone joins a network
 * whose address has the device subnet prefix, initSocket opens two NettyTcpClient links with
 * indexes 0 and 1. Their replies arrive in onMessageResponseClient and are parsed by
 * AnalyticalData into deviceMode, which is then rebroadcast. isConnectET20 is shared by the socket
 * setup, the status callback, the parser and the receiver, and it stops the receiver from
 * reconnecting while it is set.
 */
package com.norribex.tool;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.norribex.net.NettyClientListener;
import com.norribex.net.NettyTcpClient;
import com.norribex.object.DeviceMode;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperMeterApplication extends Application implements NettyClientListener<String> {

    /**
     * Set in onCreate, so getContext returns null before that point.
     */
    private static SuperMeterApplication mContext;
    public NettyTcpClient CustomNettyTcpClient;
    public NettyTcpClient SysNettyTcpClient;
    public DeviceMode deviceMode;
	public boolean isConnectET20 =false;
    public String videoSource;
	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		mContext = this;
		deviceMode = new DeviceMode();
		deviceMode.setStr_BAT("0");
		deviceMode.setStr_LED("0");
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter1.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(networkConnectChangedReceiver,filter1);
		// isConnectET20 is still at its initial false here, so the sockets are opened by the Wi-Fi
		// receiver instead.
		if(isConnectET20){
			initSocket();
		}
		init();
	}

	private void init() {
		initImageLoader(getApplicationContext());
		MeterBoxPorConfig.getInstance().Init(this);
	}

	public static Context getContext() {
		return mContext;
	}

    public void initImageLoader(Context context) {
        // The memory cache is a quarter of the max heap; for example, a 256 MB heap gives 64 MB.
        // The disk cache is 100 MB. LIFO order loads the most recently requested images first, and
        // connect and read timeouts are 5 seconds each.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4) // 运行图像模块最大可用内存
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5 加密
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 5 * 1000)) // 连接时间，读取时间
                .writeDebugLogs();

        // 单例模式 ImageLoader 的生成
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config.build()); // 全局初始化此配置
    }

    @Override
    public void onMessageResponseClient(String msg ,int index) {
        AnalyticalData(msg , index);
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode ,int index) {
        // Status 1 marks the link as up; any other code clears the flag.
        switch (statusCode){
            case 1:
				this.isConnectET20 = true;
				break;
            default:
            	this.isConnectET20 = false;
                break;
        }
    }

    //初始化网络
    public void initSocket() {
        // Closes any previous clients first. Each client is then created with index 0 or 1, and
        // that index comes back in the callbacks to select the parsing branch in AnalyticalData.
        disConnectSock();
        SysNettyTcpClient = new NettyTcpClient("192.168.168.1",8899,0);
		if(!SysNettyTcpClient.getConnectStatus()){
			SysNettyTcpClient.setListener(SuperMeterApplication.this);
			SysNettyTcpClient.connect();
			// Setting the flag when a connect starts keeps the Wi-Fi receiver from calling
			// initSocket again.
			isConnectET20=true;
		}else{
			SysNettyTcpClient.disconnect();
			isConnectET20=false;
		}
		
		CustomNettyTcpClient = new NettyTcpClient("192.168.168.1",8336,1);
		if(!CustomNettyTcpClient.getConnectStatus()){
			CustomNettyTcpClient.setListener(SuperMeterApplication.this);
			CustomNettyTcpClient.connect();
			isConnectET20=true;
		}else{
			CustomNettyTcpClient.disconnect();
			isConnectET20=false;
		}
    }
    public void disConnectSock(){
		if(SysNettyTcpClient!=null)
			SysNettyTcpClient.disconnect();
		if(SysNettyTcpClient!=null)
			CustomNettyTcpClient.disconnect();
    }

    /**
     * Index 0 replies carry command, status and info; a status of "0" marks the link as up. Index
     * 1 replies carry cmd: PHOTO and VIDEO set their counter from value, and anything else reads
     * BAT and uses value as the LED state.
     */
    public void AnalyticalData(String data , int index){
        JSONObject mJSONObject;
		// Video is reset to "3" on every message, and Photo is reset to "0" on every index 1
		// message. For example, {"cmd":"PHOTO","value":"12"} leaves Photo "12", Video "3" and
		// Command "PHOTO".
		deviceMode.setStr_Video("3");
        String PicNumber = null;
        switch (index){
            case 0:
                try {
                    mJSONObject = new JSONObject(data);
                    String command = mJSONObject.getString("command");
                    String status = mJSONObject.getString("status");
                    if(status.equals("0")){
                    	this.isConnectET20 =true;
                    }
                    String info = mJSONObject.getString("info");
                    deviceMode.setStr_CR(info);
                    deviceMode.setStr_Command(command);
                } catch (JSONException e) {
                    Log.e("AnalyticalSysDatatError" , e.toString());
                }
                break;
            case 1:
                try {
                    mJSONObject = new JSONObject(data);
					String Command = mJSONObject.getString("cmd");
					deviceMode.setStr_Photo("0");
					if(!Command.isEmpty()&&Command.equals("PHOTO")){
						PicNumber = mJSONObject.getString("value");
						deviceMode.setStr_Photo(PicNumber);
					}else if(!Command.isEmpty()&&Command.equals("VIDEO")){
						PicNumber = mJSONObject.getString("value");
						deviceMode.setStr_Video(PicNumber);
					}else{
						String BAT = mJSONObject.getString("BAT");
						String LED = mJSONObject.getString("value");
						deviceMode.setStr_LED(LED);
						deviceMode.setStr_BAT(BAT);
					}
					deviceMode.setStr_Command(Command);
                } catch (JSONException e) {

                }
                break;
        }
		// The broadcast is sent for every message, including one whose JSON failed to parse, and
		// carries the current deviceMode.
		Intent intent = new Intent();
		intent.setAction("com.amos.et20.net.data");
		intent.putExtra("deviceValue" , deviceMode);
		sendBroadcast(intent);

    }
    // WIFI 状态监听广播
	private BroadcastReceiver networkConnectChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only network-state changes are acted on. IPStatus is "0" on the device subnet, "1"
			// on another network and "2" when disconnected.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					boolean mNetState = networkInfo.isConnected();
					Intent it = new Intent();
					it.setAction("com.amos.et20.net.IPStatus");
					if (mNetState == true) {

						String ipAddress = getIPAddress();
						if (ipAddress.indexOf("192.168.168.") != -1) {// 192.168.168.
							it.putExtra("IPStatus", "0");
							sendBroadcast(it);
							// Reconnects only when the link is not already marked up.
							if(isConnectET20 == false){
								initSocket();
							}
						} else {
							isConnectET20 =false;
							disConnectSock();
							it.putExtra("IPStatus", "1");
							sendBroadcast(it);
						}

					} else {
						it.putExtra("IPStatus", "2");
						sendBroadcast(it);
						isConnectET20 =false;
						disConnectSock();
					}
				}
			}
		}
	};

	private String getIPAddress(){
		//获取wifi服务
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intIP2StringIP(ipAddress);
	}

	static public String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}

	protected boolean IPGood = false;
    /**
     * Assigned by initImageLoader, so it is null until onCreate has run.
     */
    public static ImageLoader mImageLoader;
}
