package com.garmelia.rapidlove.Rapidlove.camera.model;

import java.io.Serializable;

/**
 * A picture on the device, by its file path.
 */
public class PhotoItem implements Serializable {
    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
