// Stand-in for the Phoenix media picker's entry point; it opens the photoselector stand-in's picker.
package com.guoxiaoxing.phoenix.picker;

import android.content.Intent;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class Phoenix {
    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    /** The picks in a picker result, empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<MediaEntity> result(Intent data) {
        List<MediaEntity> result = new ArrayList<>();
        List<PhotoModel> photos = data == null ? null : (List<PhotoModel>) data.getSerializableExtra("photos");
        if (photos != null) {
            for (PhotoModel photo : photos) {
                result.add(new MediaEntity(photo.getOriginalPath()));
            }
        }
        return result;
    }
}
