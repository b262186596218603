package com.norribex.tool;

import com.norribex.object.ListImage_object;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the viewer's images through the app's image loader.
 */
public class LoadLocalImageUtil {

    private static final LoadLocalImageUtil instance = new LoadLocalImageUtil();

    public static LoadLocalImageUtil getInstance() {
        return instance;
    }

    /** A local file is loaded by its file URI; the path of any other type is a URI already. */
    public void displayImage(int type, String path, PhotoView view, ImageLoadingListener listener) {
        String uri = type == ListImage_object.TYPE_LOCAL ? ImageDownloader.Scheme.FILE.wrap(path) : path;
        SuperMeterApplication.mImageLoader.displayImage(uri, view, listener);
    }

    public void CancelDownload(PhotoView view) {
        SuperMeterApplication.mImageLoader.cancelDisplayTask(view);
    }
}
