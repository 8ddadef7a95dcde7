/*
 * Keeps a process-wide registry of image items: a list in insertion order, a map from each item's
 * key to the item, and one current item with its index. add writes to both collections. clear
 * empties both but leaves current and currentIndex as they were.
 */
package com.lanmelia.multiple_images_selector.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRegistry {

    public static final List<ImageItem> items = new ArrayList<>();
    /**
     * A second add with the same key replaces the map entry, while the list keeps both items.
     */
    public static final Map<String, ImageItem> itemsByKey = new HashMap<>();

    public static ImageItem current;
    public static int currentIndex;

    public static ImageItem getCurrent() {
        return current;
    }
    //retrieve ImageItem by key
    public static ImageItem findByKey(String key){
        if (itemsByKey.containsKey(key)){
            return itemsByKey.get(key);
        }
        return null; //not present
    }

    public static void add(ImageItem imageItem){
        items.add(imageItem);
        // save image item by key
        itemsByKey.put(imageItem.key, imageItem);
    }

    /**
     * The index is stored as given and is not checked against the size of items.
     */
    public static void setCurrent(ImageItem item, int index){
        current = item;
        currentIndex = index;
    }
    public static void clear(){
        items.clear();
        itemsByKey.clear();
    }
}
