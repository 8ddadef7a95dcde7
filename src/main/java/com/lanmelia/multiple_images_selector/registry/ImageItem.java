package com.lanmelia.multiple_images_selector.registry;

public class ImageItem {

    /**
     * Local file path of the image; also its key in ImageRegistry.
     */
    public String key;

    public ImageItem(String key) {
        this.key = key;
    }
}
