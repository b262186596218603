/*
 * Shows a list of images in a full-screen dialog with a swipeable pager, where each page loads its
 * large image asynchronously and, for video entries, overlays a play button. getInstance hands out
 * one shared viewer and rebuilds it whenever a flag it has not seen arrives. imageShow then
 * supplies the list, the start index and whether the entries are photos (true) or video thumbnails
 * (false), shows the dialog and refreshes the pager. Selecting a page updates the counter, the
 * title and imagePath, which the delete, share and play handlers read. Loaded bitmaps are kept per
 * page in tmpBitmaps for the save handler, and a successful delete is reported through
 * OnDeleteCallback.
 */
package com.norribex.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.amos.video.PlayBackActivity;
import com.norribex.amos.video.R;
import com.norribex.object.ListImage_object;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DataView_showImage {
	private List<ListImage_object> mimagedata;
	/**
	 * True when the entries are photos; false when they are video thumbnails, whose video path is
	 * made by swapping "jpg" for "mp4" or "mov".
	 */
	private boolean fileType;
	private ViewPagerFixed mViewPager;
	private int image_index = 0;
	private CustomDialog mDialog;
	private MyPagerAdapter myviewAdapter;
	private Context context = null;
	private ImageView save_imv;
	private TextView save_tv;
	private TextView titleView;
	/**
	 * Size of the current list, used as the denominator of the "n/sum" page counter.
	 */
	private int sum = 0;
	/**
	 * Index of the selected page; the save handler uses it as the key into tmpBitmaps.
	 */
	private int position = 0;
	private static DataView_showImage mdataimage = null;
	private List<String> imageArray;
	/**
	 * First non-null bitmap loaded for each page index, keyed by position.
	 */
	private Map<Integer, Bitmap> tmpBitmaps;
	/**
	 * Static record of the flags getInstance has seen, shared by every instance.
	 */
	private static List<Long> flags = new ArrayList<>();
	/**
	 * Big-image path of the selected page, set by showUIPhoto and read by the delete, share and
	 * play handlers.
	 */
	private String imagePath;
	/**
	 * Static scratch flag for getInstance; it is reset to false before each return.
	 */
	private static boolean result = false;
	public OnDeleteCallback onDeleteCallback;

	/**
	 * Removes the first entry equal to flag, so a later getInstance call with that flag builds a
	 * new viewer instead of reusing the current one.
	 */
	public void removeFlag(int flag) {
		for (int i = 0; i < flags.size(); i++) {
			if (flags.get(i) == flag) {
				flags.remove(i);
				break;
			}
		}
	}

	/**
	 * Reuses the shared viewer only for a flag already in flags. For example, with flags empty,
	 * getInstance(7) adds 7 and builds a viewer; a second getInstance(7) finds 7 and returns the
	 * same viewer; getInstance(9) adds 9 and replaces the shared viewer with a new one.
	 */
	public static synchronized DataView_showImage getInstance(long flag,
			Context context) {
		for (int i = 0; i < flags.size(); i++) {
			if (flags.get(i) == flag) {
				result = true;
				break;
			}
		}
		if (!result) {
			flags.add(flag);
		}
		if (mdataimage == null || !result) {
			mdataimage = new DataView_showImage(context);
		}
		// Because result is static, it must be cleared here or the next call would see a stale
		// true.
		result = false;
		return mdataimage;

	}

	public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
		this.onDeleteCallback = onDeleteCallback;
	}

	/**
	 * Private, so instances come only from getInstance; the whole dialog is built once per
	 * instance.
	 */
	private DataView_showImage(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		tmpBitmaps = new HashMap<>();
		mDialog = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_layout, null, true);
		RelativeLayout re = (RelativeLayout) view
				.findViewById(R.id.id_dialog_layout);
		save_imv = (ImageView) view.findViewById(R.id.id_dialog_save);
		save_tv = (TextView) view.findViewById(R.id.id_dialog_tv);
		titleView = (TextView) view.findViewById(R.id.top_title);
		titleView.setTextSize(18f);
		Button btnBack = (Button) view.findViewById(R.id.top_leftbtn);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button btnDelete = (Button) view.findViewById(R.id.top_deletetbtn);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.deletefile);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Deletes only a non-empty path that names an existing regular
								// file, and calls the callback only when delete() reports success.
								// setOnDeleteCallback must already have been called by then. The
								// dialog closes on OK whether or not anything was deleted.
								if (imagePath != null && imagePath.length() > 0) {
									File file = new File(imagePath);
									if (file.exists()) {
										if (file.isFile()) {
											if (file.delete()) {
												onDeleteCallback.delete(imagePath);
											}
										}
									}
								}
								mDialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog ad = builder.create();
				ad.show();
			}
		});

		Button btnShare = (Button) view.findViewById(R.id.top_sharebtn);
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imagePath != null) {
					ShareUtil shareUtil = new ShareUtil();
					if (fileType == true) {
						shareUtil.sendSingleImage(context, imagePath);
					} else {
						String shareVideo = null;
						// For example, "a_U1.jpg" becomes "a_U1.mp4", and "a1.jpg" becomes
						// "a1.mov". replace changes every "jpg" in the whole path, not only the
						// extension.
						if (imagePath.indexOf("_U") != -1)
							shareVideo = imagePath.replace("jpg", "mp4");
						else
							shareVideo = imagePath.replace("jpg", "mov");
						shareUtil.sendSingleVideo(context, shareVideo);
					}
				}
			}
		});
		// The save icon and the counter start hidden, although the counter text is still updated
		// on every page change.
		save_imv.setVisibility(View.INVISIBLE);
		save_tv.setVisibility(View.INVISIBLE);
		mViewPager = new ViewPagerFixed(context);
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(params1);
		re.addView(mViewPager);
		myviewAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myviewAdapter);
		mDialog.setContentView(view);
		// Page selection is the step that keeps position, the counter, the title and imagePath in
		// step with the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int page_index) {
				Log.e("=====g图片位置为==", "" + page_index);
				position = page_index;
				save_tv.setText((page_index + 1) + "/" + sum);
				showUIPhoto(page_index);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 点击save图片的监听事件
		save_imv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the selected page's cached bitmap as a JPEG at quality 100 to a file
				// named after the current time in milliseconds, then registers it with MediaStore
				// and asks the media scanner to index it.
				String pathSave = Environment.getExternalStorageDirectory()
						.toString();
				// 获取当前系统的时间值
				Long time = System.currentTimeMillis();
				String localPath = pathSave + "/cem/babyfish/savaImage/" + time
						+ ".jpg";
				File file = new File(localPath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// tmpBitmaps holds an entry only for pages whose load has completed, so this
					// depends on the current page having finished loading.
					tmpBitmaps.get(position).compress(
							Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					MediaStore.Images.Media.insertImage(
							context.getContentResolver(), localPath, "leyu_"
									+ time, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://" + localPath)));
			}
		});
	}
	/*
	 * 传入一个值定位图片的位置
	 */
	private void showUIPhoto(int page_index) {
		// Sets imagePath and the title for the given page. For videos, the title shows the file
		// name with its extension swapped; for example, "IMG_U01.jpg" is shown as "IMG_U01.mp4".
		String image = mimagedata.get(page_index).getBigimagePath();
		imagePath = image;
		String showString = new File(image.trim()).getName();
		if (fileType == false) {
			if (showString.indexOf("_U") != -1)
				showString = showString.replace("jpg", "mp4");
			else
				showString = showString.replace("jpg", "mov");
		}
		titleView.setText(showString);
	}
	/*
	 * 赋值
	 */
	public void imageShow(List<ListImage_object> mimagedata, int image_index,
			boolean fileType) {
		// context must be an Activity, because of the cast below. image_index must be a valid
		// index into mimagedata.
		this.mimagedata = mimagedata;
		this.fileType = fileType;
		this.image_index = image_index;

		mViewPager.setCurrentItem(this.image_index);
		// The dialog is shown only if it is not already visible and the host Activity is not
		// finishing.
		if (mDialog.isShowing() || ((Activity) context).isFinishing()) {
		} else {
			mDialog.show();
		}
		sum = mimagedata.size();
		save_tv.setText((image_index + 1) + "/" + mimagedata.size());
		// Because getItemPosition returns POSITION_NONE, this call rebuilds every page with the
		// new list and fileType.
		myviewAdapter.notifyDataSetChanged();
		// Called directly so the title and imagePath match image_index even when the pager reports
		// no page change.
		showUIPhoto(image_index);
	}

	/**
	 * Creates page views on demand from mimagedata. A null list gives zero pages.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if (mimagedata != null) {
				return mimagedata.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page's root view as the key object, so identity
			// comparison is enough here.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View_Item curview = curview(container.getContext(), position);
			downImage(mimagedata.get(position), curview, position);
			container.addView(curview.view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			return curview.view;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager destroy and recreate all pages after
			// notifyDataSetChanged, instead of keeping views built for the old list.
			return POSITION_NONE;
		}

		/*
		 * 设置播放图片的view 参数context 上下文，position 位置
		 */
		private View_Item curview(Context context, int position) {
			// Builds one page as a RelativeLayout that stacks a full-size PhotoView, a centered
			// spinner that starts hidden, and a play overlay that is visible only for videos.
			final View_Item vItem = new View_Item();
			RelativeLayout re = new RelativeLayout(context);
			final PhotoView tView = new PhotoView(context);
			tView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A tap on the photo cancels any pending load into that PhotoView and then closes the
			// viewer.
			tView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					LoadLocalImageUtil.getInstance().CancelDownload(
							(PhotoView) arg0);
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
			});
			ProgressBar spinner = new ProgressBar(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			spinner.setLayoutParams(params);
			spinner.setVisibility(View.GONE);
			ImageView imageView = new ImageView(context);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(imageParams);
			imageView.setImageResource(R.mipmap.playbtn1);
			if (fileType == false) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
			re.addView(tView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			re.addView(spinner);
			re.addView(imageView);
			// 播放
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("=======DataView_ShowImage 播放视频地址====="
							+ imagePath);
					// Reads the shared imagePath of the selected page rather than this page's own
					// item. It uses the same "_U" rule as the share button to choose between mp4
					// and mov.
					if (imagePath != null && imagePath.length() > 3) {
						String video = null;
						if (imagePath.indexOf("_U") != -1)
							video = imagePath.replace("jpg", "mp4");
						else
							video = imagePath.replace("jpg", "mov");
						Intent intent = new Intent();
						intent.putExtra("url", video);
						intent.setClass(context, PlayBackActivity.class);
						context.startActivity(intent);
					}
				}
			});
			vItem.view = re;
			vItem.PhotoView = tView;
			vItem.spinner = spinner;
			vItem.playImage = imageView;
			return vItem;
		}

		/**
		 * Holds a page's views so the loader callbacks can toggle the spinner for that page.
		 */
		class View_Item {
			View view;
			PhotoView PhotoView;
			ProgressBar spinner;
			ImageView playImage;
		}
		/**
		 * Bitmaps are not loaded for big-image types 4 and 6. Every other type is handed to
		 * LoadLocalImageUtil, and the spinner is shown while the load is running.
		 */
		private void downImage(final ListImage_object mobj_i, final View_Item view, 
				final int position) {
			PhotoView tView = view.PhotoView;
			if(mobj_i.getBigImageType() == 6){
				
			} else {
				LoadLocalImageUtil instance = LoadLocalImageUtil.getInstance();
				if (mobj_i.getBigImageType() == 4) {
				} else {
					String tempsimg = mobj_i.getBigimagePath();
					instance.displayImage(mobj_i.getBigImageType(), tempsimg, tView,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view1) {
									view.spinner.setVisibility(View.VISIBLE);
								}
								@Override
								public void onLoadingFailed(String imageUri,
										View view1, FailReason failReason) {
									view.spinner.setVisibility(View.GONE);
									// Every failure type is handled the same way: the spinner is
									// hidden and nothing else happens.
									switch (failReason.getType()) {
									case IO_ERROR:
										break;
									case OUT_OF_MEMORY:
										break;
									case DECODING_ERROR:
										break;
									case NETWORK_DENIED:
										break;
									case UNKNOWN:
										break;
									}
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view1, Bitmap loadedImage) {
									// Stores only the first bitmap for a position; later loads for
									// the same index do not replace it.
									if (loadedImage != null) {
										Bitmap bitmap = tmpBitmaps.get(position);
										if (bitmap == null)
											tmpBitmaps.put(position, loadedImage);
									}
									view.spinner.setVisibility(View.GONE);
								}
								@Override
								public void onLoadingCancelled(String arg0,
										View view1) {
									view.spinner.setVisibility(View.GONE);
								}
							});
				}
				
			}

		}
	}

	/**
	 * Receives the path of a file that has just been deleted from disk.
	 */
	public interface OnDeleteCallback {
		void delete(String path);
	}
}
