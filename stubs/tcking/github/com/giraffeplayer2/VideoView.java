package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Stand-in for GiraffePlayer2's VideoView: a frame holding the platform's VideoView, which plays
 * the file through android.media.MediaPlayer. getPlayer() gives the controls this app uses.
 */
public class VideoView extends FrameLayout {
    /** Display model 0: the whole picture, its aspect kept, centred. */
    public static final int DISPLAY_FIT_PARENT = 0;

    private final android.widget.VideoView surface;
    private final Player player = new Player();

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new android.widget.VideoView(context);
        addView(surface, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoView setVideoPath(String path) {
        surface.setVideoPath(path);
        return this;
    }

    public Player getPlayer() {
        return player;
    }

    public class Player {
        /** DISPLAY_FIT_PARENT keeps the aspect inside the frame; any other model gives it the whole frame. */
        public Player setDisplayModel(int model) {
            int size = model == DISPLAY_FIT_PARENT ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
            return this;
        }

        public void start() {
            surface.start();
        }
    }
}
