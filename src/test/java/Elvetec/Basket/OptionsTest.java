/*
 * Sets the sound and vibration flags on the Options form, then checks that they survive a restart
 * and that the sound flag decides whether the basket sound plays.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends GameTest {

    private void setOptions(boolean sound, boolean vibration) throws Exception {
        menu(3);
        OptionsForm form = (OptionsForm) current();
        // The form's first flag mirrors the current sound setting.
        assertEquals(MainClass.instance.sfxEnabled, form.optionsGroup.isSelected(0));
        // The flags are in the order sound, vibration.
        form.optionsGroup.setSelectedFlags(new boolean[] {sound, vibration});
        command("Back");
    }

    @Test
    public void soundAndVibrationAreSaved() throws Exception {
        setOptions(false, false);
        restart();
        assertFalse(MainClass.instance.sfxEnabled);
        assertFalse(MainClass.instance.vibrationEnabled);
        setOptions(true, true);
        restart();
        assertTrue(MainClass.instance.sfxEnabled);
        assertTrue(MainClass.instance.vibrationEnabled);
    }

    @Test
    public void soundGatesTheEffects() throws Exception {
        setOptions(false, true);
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        // Stopping the meter and bar at aimTargetX and aimTargetY makes the shot a basket.
        shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
        waitFor("the basket", () -> BasketCanvas.points[0] == 1);
        // With sound off, a basket is scored but shotSound stays in state 1.
        assertEquals(1, BasketCanvas.shotSound.getState());
        toMainMenu();
        setOptions(true, true);
        canvas = newGame(0, 1);
        play(canvas);
        shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
        // With sound on, the same basket brings shotSound to state 0.
        waitFor("the basket sound", () -> BasketCanvas.shotSound.getState() == 0);
    }
}
