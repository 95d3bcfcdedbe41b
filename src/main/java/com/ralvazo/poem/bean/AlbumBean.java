package com.ralvazo.poem.bean;

import java.util.List;

/**
 * A user's album and its pictures.
 */
public class AlbumBean {
    private List<PictureBean> images;

    public List<PictureBean> getImages() {
        return images;
    }
}
