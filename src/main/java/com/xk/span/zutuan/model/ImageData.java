package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * An item's pictures, as the "data" text of ItemPicData holds them.
 */
public class ImageData implements Serializable {
    private ItemBean item;

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean implements Serializable {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
