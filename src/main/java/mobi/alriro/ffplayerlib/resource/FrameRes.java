package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * A frame effect of the catalogue; its path says which frame part draws it.
 */
public class FrameRes extends WBRes {

    private static final long serialVersionUID = 1L;
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
