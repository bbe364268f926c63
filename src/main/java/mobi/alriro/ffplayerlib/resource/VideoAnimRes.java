package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * A motion preset of the picture animation catalogue.
 */
public class VideoAnimRes extends WBRes {

    private static final long serialVersionUID = 1L;
}
