package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A gif frame that drops in: during its first second the gif slides down from above the top
 * edge to its place, then it plays like GifFramePart.
 */
public class DropGifFramePart extends GifFramePart {
    private static final long DROP_TIME = 1000;

    public DropGifFramePart(Context context) {
        super(context);
    }

    public DropGifFramePart(int phoneWidth, Context context, String gifPath, long startTime, long endTime, float frameW, float frameH) {
        super(phoneWidth, context, gifPath, startTime, endTime, frameW, frameH);
    }

    @Override
    public FramePart copy() {
        return new DropGifFramePart(phoneWidth, context, gifPath, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new DropGifFramePart(phoneWidth, context, gifPath, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        long playTime = currentTime - startTime;
        if (playTime >= DROP_TIME) {
            super.draw(canvas, currentTime);
            return;
        }
        // Shifts the canvas up by the part of its height still to fall.
        int count = canvas.save();
        canvas.translate(0, -canvas.getHeight() * (1f - Math.max(0, playTime) / (float) DROP_TIME));
        super.draw(canvas, currentTime);
        canvas.restoreToCount(count);
    }
}
