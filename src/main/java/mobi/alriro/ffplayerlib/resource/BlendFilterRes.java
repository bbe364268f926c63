package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * A blend filter of the filter catalogue.
 */
public class BlendFilterRes extends WBRes {

    private static final long serialVersionUID = 1L;
}
