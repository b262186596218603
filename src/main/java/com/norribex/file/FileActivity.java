/*
 * Lists the .jpg files of the photo or video folder held on BaseActivity, newest first, and opens
 * the picked one in a DataView_showImage viewer. load() rebuilds two collections in step, so their
 * positions match: items holds full paths for the viewer and for sharing, and the adapter holds
 * names for the list. The radio group switches folders and reloads, and a delete reported by the
 * viewer also reloads. The viewer is obtained with this activity's flag and released with the same
 * flag in onDestroy.
 */
package com.norribex.file;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norribex.amos.video.BaseActivity;
import com.norribex.amos.video.R;
import com.norribex.object.ListImage_object;
import com.norribex.tool.DataView_showImage;
import com.norribex.tool.ShareUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery: the photos, or the recordings' thumbnails, that AmosPlayer saved, newest first.
 */
public class FileActivity extends Activity {

    private final List<ListImage_object> items = new ArrayList<>();
    /**
     * The identity hash keys this activity's viewer, so getInstance and removeFlag address the
     * same one.
     */
    private final int flag = hashCode();
    private ArrayAdapter<String> adapter;
    private boolean photos = true;
    private DataView_showImage showImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImage = DataView_showImage.getInstance(flag, FileActivity.this);
                showImage.setOnDeleteCallback(new DataView_showImage.OnDeleteCallback() {
                    @Override
                    public void delete(String path) {
                        load();
                    }
                });
                // Passing a copy means a later load() that clears items does not change the list
                // the open viewer holds.
                showImage.imageShow(new ArrayList<>(items), position, photos);
            }
        });
        ((RadioGroup) findViewById(R.id.file_kind)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including the video choice, selects the video folder.
                photos = checkedId == R.id.file_photos;
                load();
            }
        });
        findViewById(R.id.file_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.file_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing happens only in photo mode. In video mode the button does nothing.
                if (photos) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (ListImage_object item : items) {
                        paths.add(item.getBigimagePath());
                    }
                    ShareUtil.sendMoreImage(FileActivity.this, paths);
                }
            }
        });
        load();
    }

    private void load() {
        items.clear();
        adapter.clear();
        String folder = photos ? BaseActivity.imageURL2 : BaseActivity.videoURL2;
        // A folder that is not set yet, or one that listFiles cannot read, leaves files null, and
        // the list stays empty.
        File[] files = folder == null ? null : new File(folder).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newer modification times come first. Equal times fall back to name descending,
                // which also puts later time-stamped names first.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            items.add(new ListImage_object(file.getAbsolutePath(), ListImage_object.TYPE_LOCAL));
            adapter.add(file.getName());
        }
    }

    @Override
    protected void onDestroy() {
        // showImage is null when no item was ever opened.
        if (showImage != null) {
            showImage.removeFlag(flag);
        }
        super.onDestroy();
    }
}
