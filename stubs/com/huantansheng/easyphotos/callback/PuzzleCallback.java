/*
 * Stand-in for EasyPhotos' PuzzleCallback (not served by any registry here): the saved collage.
 */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

public interface PuzzleCallback {

    void onResult(Photo photo);

    void onCancel();
}
