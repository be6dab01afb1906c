// Stand-in for the photoselector library's PhotoModel (one picked image file).
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
