/*
 * Callback interface that receives one MediaItem through onItemPicked.
 */
package com.mp3.pickat;

public interface OnMediaItemListener {
    void onItemPicked(MediaItem item);
}
