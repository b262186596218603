/*
 * Builds chooser intents that share one image, several images or one video as stream extras,
 * turning each path into a Uri through getFileUri.
 */
package com.norribex.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareUtil {

    private static Uri getFileUri(Context context , String path){
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, "com.norribex.amos.video.fileProvider", new File(path));
        }else {
            fileUri = Uri.fromFile(new File(path));
        }
        return fileUri;
    }
	//分享单个图片
	public static void sendSingleImage(Context context , String imgPath){
		Intent intent=new Intent(Intent.ACTION_SEND);   
		intent.putExtra(Intent.EXTRA_TEXT,"Sharing files" );
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
	    intent.setType("image/png"); 
		intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context,imgPath));
	    context.startActivity(Intent.createChooser(intent, ""));
	}
	
	//多图片分享
	public static void sendMoreImage(Context context, ArrayList<String> picList){
		 // A null or empty list shares nothing and opens no chooser.
		 if (picList != null && picList.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String pic : picList) {
                uris.add(getFileUri(context,pic));
            }
            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.putExtra(Intent.EXTRA_TEXT, "Sharing files");
            it.putExtra(Intent.EXTRA_SUBJECT, " ");
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            it.setType("image/jpeg");
            context.startActivity(Intent.createChooser(it, " "));
        }
	}
	
	//单个视频分享
	public static void sendSingleVideo(Context context, String url){
		Intent intent=new Intent(Intent.ACTION_SEND);   
		intent.putExtra(Intent.EXTRA_TEXT,"Sharing files" );
		intent.putExtra(Intent.EXTRA_SUBJECT, " ");
		intent.setType("video/*"); //设置分享内容的类型 
		// Only a remaining "jpg" is changed here, so a path the caller has already rewritten to
		// mp4 or mov passes through unchanged.
		intent.putExtra(Intent.EXTRA_STREAM,getFileUri(context,url.replace("jpg", "mov")));
		context.startActivity(Intent.createChooser(intent, " "));
	}
}
