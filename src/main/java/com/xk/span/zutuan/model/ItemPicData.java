package com.xk.span.zutuan.model;

import java.io.Serializable;

/**
 * The answer of the GET that ItemPic.ItemPicData points to: data is ImageData's JSON as text.
 */
public class ItemPicData implements Serializable {
    private String data;

    public String getData() {
        return data;
    }
}
