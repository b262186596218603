/*
 * Tests the gallery screen under Robolectric. Each test creates empty files with chosen ages in
 * the app's image or video folder, opens the gallery from the player's top-left button and builds
 * it from the intent the player started. It then checks the list order, the full-screen viewer
 * dialog, sharing through a content URI, deleting, and playback. The gallery controller is kept in
 * a field so a test can destroy the screen and open it again.
 */
package com.norribex.amos.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.norribex.file.FileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class GalleryTest extends AppTestBase {

    /**
     * The last gallery built by openGallery; the video test pauses, stops and destroys it before
     * opening a new one.
     */
    private ActivityController<FileActivity> gallery;

    /** FileProvider keeps its roots for the process; each test has other folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The support FileProvider keeps a static map of path roots per authority in sCache.
        // Clearing it before each test makes the next URI lookup read the roots again for the
        // folders this test uses.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File place(String folder, String name, long age) throws Exception {
        File file = new File(folder, name);
        // createNewFile returns false when the file already exists, so each name can be placed
        // only once per test.
        assertTrue(file.createNewFile());
        // The age is in milliseconds before now, so "new.jpg" with age 0 is newer than "old.jpg"
        // with age 60000, and the tests expect the newer file first.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /** A recording as the player leaves it: the thumbnail and the video beside it. */
    private static void placeVideo(String thumbnail, String video, long age) throws Exception {
        place(BaseActivity.videoURL2, thumbnail, age);
        place(BaseActivity.videoURL2, video, age);
    }

    private FileActivity openGallery() throws Exception {
        // The button is clicked only once the player's fiveSecondFlag is true, after waiting up to
        // 6000 ms. Robolectric records the intent instead of starting the activity, so the gallery
        // is built from that recorded intent.
        waitFor(() -> player.fiveSecondFlag, 6000);
        player.findViewById(R.id.top_leftbtn).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        gallery = Robolectric.buildActivity(FileActivity.class, intent).setup();
        return gallery.get();
    }

    private static List<String> listed(FileActivity files) {
        ListView list = files.findViewById(R.id.file_list);
        List<String> names = new ArrayList<>();
        // Names are read from the adapter in adapter order, which is the order the tests assert.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    /** Taps the item and returns the viewer that opens. */
    private Dialog view(FileActivity files, int position) throws Exception {
        shadowOf((ListView) files.findViewById(R.id.file_list)).performItemClick(position);
        // run(100) lets work posted by the item click happen before the newest dialog is taken as
        // the viewer.
        run(100);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        return viewer;
    }

    private static String text(Dialog viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, and the intent returned is the one wrapped inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String sharedFile(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI must come from the app's own FileProvider authority. Its last path segment is
        // then the file name.
        assertEquals("com.norribex.amos.video.fileProvider", uri.getAuthority());
        return uri.getLastPathSegment();
    }

    @Test
    public void photosPageDeleteAndShare() throws Exception {
        launch();
        place(BaseActivity.imageURL2, "old.jpg", 60000);
        File newer = place(BaseActivity.imageURL2, "new.jpg", 0);
        FileActivity files = openGallery();
        assertEquals(Arrays.asList("new.jpg", "old.jpg"), listed(files));

        // Position 1 is "old.jpg" because the list is newest first. The counter reads position
        // plus one over the count, so it shows "2/2".
        Dialog viewer = view(files, 1);
        assertEquals("old.jpg", text(viewer, R.id.top_title));
        assertEquals("2/2", text(viewer, R.id.id_dialog_tv));
        // The pager is the first child of the dialog layout. Moving it to item 0 changes the title
        // and counter to the other photo.
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(R.id.id_dialog_layout)).getChildAt(0);
        pager.setCurrentItem(0);
        assertEquals("new.jpg", text(viewer, R.id.top_title));
        assertEquals("1/2", text(viewer, R.id.id_dialog_tv));

        // Share acts on the page now shown, so the shared file is "new.jpg".
        viewer.findViewById(R.id.top_sharebtn).performClick();
        Intent send = shared(files);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("new.jpg", sharedFile(send));

        viewer.findViewById(R.id.top_deletetbtn).performClick();
        // The negative button leaves the file in place. The positive one deletes it, closes the
        // viewer and leaves only "old.jpg" in the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(newer.exists());
        viewer.findViewById(R.id.top_deletetbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(newer.exists());
        assertFalse(viewer.isShowing());
        assertEquals(Arrays.asList("old.jpg"), listed(files));

        // a tap on the picture closes the viewer
        viewer = view(files, 0);
        // The first page of the pager holds the PhotoView as its first child. The tap listener is
        // called directly at the picture's centre.
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        PhotoView photo = (PhotoView) page.getChildAt(0);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertFalse(viewer.isShowing());

        // The list's share button sends every listed file at once, so with one file left there is
        // one stream.
        files.findViewById(R.id.file_share).performClick();
        send = shared(files);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void videosShareAndPlayTheRecordingAndTheGalleryOpensAgain() throws Exception {
        launch();
        // Each recording is a thumbnail plus a video with the same base name. The list shows
        // thumbnails, and the viewer title shows the video.
        placeVideo("clip.jpg", "clip.mov", 60000);
        placeVideo("clip_U1.jpg", "clip_U1.mp4", 0);
        FileActivity files = openGallery();
        ((RadioGroup) files.findViewById(R.id.file_kind)).check(R.id.file_videos);
        // On the videos tab "clip_U1.jpg" (age 0) comes before "clip.jpg" (age 60000).
        assertEquals(Arrays.asList("clip_U1.jpg", "clip.jpg"), listed(files));

        Dialog viewer = view(files, 1);
        assertEquals("clip.mov", text(viewer, R.id.top_title));
        viewer.findViewById(R.id.top_sharebtn).performClick();
        assertEquals("clip.mov", sharedFile(shared(files)));

        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(R.id.id_dialog_layout)).getChildAt(0);
        // The third child of the last page is clicked to start playback. The recorded intent then
        // builds PlayBackActivity, whose first content child is the VideoView.
        ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
        page.getChildAt(2).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        Activity playBack = Robolectric.buildActivity(PlayBackActivity.class, play).setup().get();
        VideoView video = (VideoView) ((ViewGroup) playBack.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BaseActivity.videoURL2 + "clip.mov", shadowOf(video).getVideoPath());
        viewer.dismiss();

        // The gallery is torn down and opened again. The second opening must still list the videos
        // and share "clip_U1.mp4", the newest, at position 0.
        gallery.pause().stop().destroy();
        files = openGallery();
        ((RadioGroup) files.findViewById(R.id.file_kind)).check(R.id.file_videos);
        viewer = view(files, 0);
        assertEquals("clip_U1.mp4", text(viewer, R.id.top_title));
        viewer.findViewById(R.id.top_sharebtn).performClick();
        assertEquals("clip_U1.mp4", sharedFile(shared(files)));
    }
}
