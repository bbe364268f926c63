package nobo.svideop.animtext.resources;

import nobo.svideop.animtext.AnimText;
import nobo.svideop.lib.resource.WBRes;

/**
 * One entry of the text animation list: its name, icon and the AnimText class it plays.
 */
public class AnimTextRes extends WBRes {
    private Class<? extends AnimText> animClass;

    public Class<? extends AnimText> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends AnimText> animClass) {
        this.animClass = animClass;
    }
}
