// Stand-in for the UI kit's FileUtil (creates the kit's media folders).
package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;

import java.io.File;

public class FileUtil {
    /** Creates image/record/video/file folders under the app's files dir (external if present). */
    public static void initPath() {
        File root = TUIKitImpl.getAppContext().getExternalFilesDir(null);
        if (root == null) {
            root = TUIKitImpl.getAppContext().getFilesDir();
        }
        for (String name : new String[]{"image", "record", "video", "file"}) {
            new File(root, name).mkdirs();
        }
    }
}
