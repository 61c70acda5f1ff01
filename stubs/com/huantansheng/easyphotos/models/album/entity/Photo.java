/*
 * Stand-in for EasyPhotos' Photo (not served by any registry here): a picked or made picture.
 */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {

    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
