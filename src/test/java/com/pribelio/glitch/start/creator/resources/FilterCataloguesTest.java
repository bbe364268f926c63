/*
 * Walks the effect, filter and transition catalogues, each a singleton WBManager. typesWithIcons
 * checks every item for an icon bitmap and for a lookup by its own name, and collects filter GPU
 * types, failing on a repeat. The tests then check what each catalogue must hold: a lightning
 * effect and no plain one, and a filter bar that opens with no filter followed by a real one. They
 * also check the transition types behind two named tiles.
 */
package com.pribelio.glitch.start.creator.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.TransRes;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/** The effect panel's and the filter bar's catalogues: one icon and name per item, one GPU type per filter. */
@RunWith(RobolectricTestRunner.class)
public class FilterCataloguesTest {

    /**
     * Fails on the first item with no icon (the item's name is the message) or whose name leads to
     * another item; only FilterRes items add a type, and other items are checked but add none.
     */
    private static Set<GPUFilterType> typesWithIcons(WBManager manager) {
        Set<GPUFilterType> types = new HashSet<>();
        for (int i = 0; i < manager.getCount(); i++) {
            WBRes res = manager.getRes(i);
            assertNotNull(res.getName(), res.getIconBitmap());
            assertEquals(res, manager.getRes(res.getName()));
            if (res instanceof FilterRes) {
                // Set.add returns false for a type already seen, so two filters sharing a GPU type
                // fail with the second one's name plus " twice".
                assertTrue(res.getName() + " twice", types.add(((FilterRes) res).getGpuFilterType()));
            }
        }
        return types;
    }

    @Test
    public void everyEffectNamesItsOwnGlitchFilter() {
        EffectItemMananger effects = EffectItemMananger.getInstance(RuntimeEnvironment.getApplication());
        Set<GPUFilterType> types = typesWithIcons(effects);
        assertTrue(types.contains(GPUFilterType.LIGHTNING));
        // NOFILTER must be absent: each effect has to apply a real filter.
        assertFalse(types.contains(GPUFilterType.NOFILTER));
        assertTrue(effects.contains(effects.getRes(0)));
        // A fresh FilterRes that was never in the catalogue must not be reported as contained.
        assertFalse(effects.contains(new FilterRes()));
    }

    @Test
    public void theFilterBarStartsWithTheOriginalPicture() {
        Context context = RuntimeEnvironment.getApplication();
        FilterItemMananger filters = FilterItemMananger.getInstance(context);
        typesWithIcons(filters);
        // Item 0 of the filter bar is NOFILTER, the picture left as it is; item 1 already applies
        // a filter.
        assertEquals(GPUFilterType.NOFILTER, ((FilterRes) filters.getRes(0)).getGpuFilterType());
        assertNotEquals(GPUFilterType.NOFILTER, ((FilterRes) filters.getRes(1)).getGpuFilterType());
    }

    /** The transition picker's "Rotate" and "Zoom" tiles. */
    @Test
    public void theRotateAndZoomTilesApplyThoseTransitions() {
        TransManager transitions = TransManager.getInstance(RuntimeEnvironment.getApplication());
        Map<String, VideoTransition.TransitionType> types = new HashMap<>();
        // Items that are not TransRes are skipped; entries are keyed by display name, so a
        // repeated name keeps the last type seen.
        for (int i = 0; i < transitions.getCount(); i++) {
            WBRes res = transitions.getRes(i);
            if (res instanceof TransRes) {
                types.put(res.getName(), ((TransRes) res).getVideoTransType());
            }
        }
        // The keys are the names exactly as the catalogue spells them, "rotate scall" included.
        assertEquals(VideoTransition.TransitionType.ROTATE_SCALE, types.get("rotate scall"));
        assertEquals(VideoTransition.TransitionType.CROSS_ZOOM, types.get("cross zoom"));
    }
}
