package com.ralvazo.poem.bean;

import java.util.List;

/**
 * A banner with its pictures.
 */
public class ScrollPictureBean {
    private List<PictureBean> picList;

    public List<PictureBean> getPicList() {
        return picList;
    }
}
