package nobo.svideop.lib.sticker.callback;

import nobo.svideop.lib.sticker.core.Sticker;

/**
 * What a StickerCanvasView reports about touches on its stickers.
 */
public interface StickerCallback {

    void onImageDown(Sticker sticker);

    void stickerSelected(Sticker sticker);

    void noStickerSelected();

    /** The selected sticker's corner button was tapped. */
    void editButtonClicked();

    void onDoubleClicked();
}
