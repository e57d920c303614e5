/*
 * Drives the pause menu of a one player Shootout with key codes: opening it, checking the game is
 * frozen, moving the selection, resuming, pausing again when the canvas is hidden, and leaving to
 * the main menu.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest extends GameTest {

    @Test
    public void aSoftKeyPausesOnResumeOrNewGame() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        // Key -6 opens the menu, marked by menuState -1.
        canvas.keyPressed(-6);
        assertEquals(-1, BasketCanvas.menuState);
        int tick = field(canvas, "stateTick");
        short meter = BasketCanvas.meterX;
        // While paused, key 5 neither shoots nor moves the tick or the meter; the check is made
        // after 100 ms.
        canvas.keyPressed(53);
        Thread.sleep(100);
        assertEquals(tick, field(canvas, "stateTick"));
        assertEquals(meter, BasketCanvas.meterX);
        assertEquals(1, BasketCanvas.ballLoaded);
        // Key -2 moves the selection down to 1 and key -1 moves it back to 0.
        canvas.keyPressed(-2);
        assertEquals(1, BasketCanvas.menuSelection);
        canvas.keyPressed(-1);
        assertEquals(0, BasketCanvas.menuSelection);
        // Key -7 with item 0 selected closes the menu, and the tick starts moving again.
        canvas.keyPressed(-7);
        assertEquals(0, BasketCanvas.menuState);
        waitFor("the game to go on", () -> field(canvas, "stateTick") > tick);
        // Hiding the canvas opens the menu by itself.
        canvas.hideNotify();
        assertEquals(-1, BasketCanvas.menuState);
        // Item 1 followed by key -6 leaves the game for the main menu.
        canvas.keyPressed(-2);
        canvas.keyPressed(-6);
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }
}
