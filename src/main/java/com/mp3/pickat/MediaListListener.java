/*
 * Callback that receives either a cancellation or the selected MediaItem list.
 */
package com.mp3.pickat;

import java.util.List;

public interface MediaListListener {
    void onCancelled();

    void onItemsSelected(List<MediaItem> items);
}
