/*
 * Checks that the application Robolectric created has, on start-up, filled the static settings of
 * the libraries the app uses. These are the name and context holder, five fonts shared with the
 * GIF text, music and timeline code, and the music folder. They also cover the text view's
 * typeface list, sized to the font manager, and the timeline's resource manager, set to the effect
 * catalogue.
 */
package com.pribelio.glitch.start.creator.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obmedex.proads.giphy.utils.UITextFont;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.videotracks.TracksConfig;

/** The app's start-up: its fonts, names and the music, GIF, text and timeline settings. */
@RunWith(RobolectricTestRunner.class)
public class VideoApplicationTest {

    @Test
    public void startingTheAppSetsUpEveryPartItNames() {
        // The runner creates TestVideoApplication, a subclass of VideoApplication, so the check is
        // instanceof rather than an exact class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        assertEquals("Star Video", AppContextHolder.appName);
        // assertSame requires the holder to keep the very application instance, not just an equal
        // object.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.context);
        for (Object font : new Object[]{VideoApplication.TextFont, VideoApplication.HomeFont,
                VideoApplication.ThemeFont, VideoApplication.DialogFont, VideoApplication.TimeFont}) {
            assertNotNull(font);
        }
        assertSame(VideoApplication.TextFont, UITextFont.UIFont);
        assertSame(VideoApplication.TimeFont, MusicSysConfig.TimeFont);
        // Only the tail of the folder is checked, so the test holds for whatever external storage
        // root Robolectric supplies.
        assertTrue(MusicSysConfig.dir.endsWith("/StarVlog/.music/"));
        assertEquals(FontManager.getInstance().getCount(), InstaTextView.getTfList().size());
        // getInstance is called again here, so this passes only if it returns one shared instance
        // and start-up stored that same one.
        assertSame(EffectItemMananger.getInstance(RuntimeEnvironment.getApplication()), TracksConfig.resourceManager);
        assertSame(VideoApplication.ThemeFont, TracksConfig.textTypeface);
    }
}
