/*
 * Launches the game and checks three results of a normal start: the application reports itself
 * valid, the GL view is the first child of the content view, and the engine's OS initialisation
 * received "GOOGLEPLAY" and 35.
 */
package com.dorrovo.ironfist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: Android starts the game from its launcher activity, with the storage
 * permission granted and the expansion file where the game looks for it. The engine stand-in
 * prints each call it receives (on stderr).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {

    @Test
    public void startsTheGame() throws Exception {
        IronfistActivity game = Launch.game();

        assertTrue(rlxApplication.isValid());
        assertSame(game.glView, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("native_onInitOS(\"GOOGLEPLAY\", 35)", Launch.engine("native_onInitOS").get(0));
    }
}
