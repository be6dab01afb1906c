// Stand-in for the photoselector library's picker: a grid of the image files on the device's storage.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists image files under external storage, newest first. In SINGLE_PHOTO mode a tap returns that
 * image; in MORE_PHOTO mode taps toggle up to SELECT_MAX picks and OK returns them. The result
 * extra "photos" is an ArrayList of PhotoModel. Intent extras "max" and "span" (used by the
 * Phoenix stand-in) force multi-pick with that maximum and set the column count.
 */
public class PhotoSelectorActivity extends Activity {
    public static final int SINGLE_PHOTO = 0;
    public static final int MORE_PHOTO = 1;
    public static int SELECT_MODEL = SINGLE_PHOTO;
    public static int SELECT_MAX = 9;

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final int MAX_DEPTH = 5;

    private final List<File> images = new ArrayList<>();
    private final ArrayList<PhotoModel> picked = new ArrayList<>();
    private boolean single;
    private int max;
    private TextView count;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("max", SELECT_MAX);
        single = !getIntent().hasExtra("max") && SELECT_MODEL == SINGLE_PHOTO;
        // Images are found by walking the file system up to MAX_DEPTH folders deep, skipping
        // hidden folders and the top-level Android folder, unlike the library, which lists them
        // from the MediaStore, so images deeper down or in skipped folders never show here.
        scan(Environment.getExternalStorageDirectory(), 0);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        count = new TextView(this);
        bar.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicks();
            }
        });
        bar.addView(ok);
        if (single) {
            ok.setVisibility(View.GONE);
        }
        root.addView(bar);
        int span = getIntent().getIntExtra("span", 3);
        final int cell = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = images.get(position).getAbsolutePath();
                view.setImageBitmap(thumbnail(path, cell));
                boolean isPicked = indexOf(path) >= 0;
                view.setPadding(isPicked ? 8 : 0, isPicked ? 8 : 0, isPicked ? 8 : 0, isPicked ? 8 : 0);
                view.setBackgroundColor(isPicked ? Color.rgb(66, 145, 241) : Color.TRANSPARENT);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position).getAbsolutePath();
                if (single) {
                    picked.add(new PhotoModel(path));
                    finishWithPicks();
                    return;
                }
                int index = indexOf(path);
                if (index >= 0) {
                    picked.remove(index);
                } else if (picked.size() < max) {
                    picked.add(new PhotoModel(path));
                }
                updateCount();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateCount();
    }

    private void scan(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH && !name.startsWith(".") && !(depth == 0 && name.equals("android"))) {
                    scan(file, depth + 1);
                }
                continue;
            }
            for (String suffix : IMAGE_SUFFIXES) {
                if (name.endsWith(suffix) && file.length() > 0) {
                    images.add(file);
                    break;
                }
            }
        }
    }

    private int indexOf(String path) {
        for (int i = 0; i < picked.size(); i++) {
            if (picked.get(i).getOriginalPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void updateCount() {
        count.setText(single ? "" : picked.size() + "/" + max);
    }

    private static android.graphics.Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void finishWithPicks() {
        Intent data = new Intent();
        data.putExtra("photos", picked);
        setResult(RESULT_OK, data);
        finish();
    }
}
