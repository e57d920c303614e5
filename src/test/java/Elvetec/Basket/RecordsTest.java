/*
 * Scores one point over the best Shootout round. It checks the new record in memory, reaches the
 * New record form with the player's name, and restarts to see the record and name read back.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsTest extends GameTest {

    @Test
    public void aBetterRoundSetsTheRecordShownOnTheNewRecordScreenAndSaved() throws Exception {
        MainClass.instance.times[0] = 20;
        BasketCanvas canvas = newGame(0, 1);
        String name = MainClass.instance.playerNames[0];
        turn(canvas, 21);
        // 21 beats the stored 20, so selection is 2 and times[0] becomes 21.
        assertEquals(2, MainClass.instance.selection);
        assertEquals(21, MainClass.instance.times[0]);
        canvas.keyPressed(53);
        waitForState(canvas, 1);
        drawn(canvas);
        // From state 1, keys -7, -2 and -7 lead to screen 6, the New record form.
        canvas.keyPressed(-7);
        canvas.keyPressed(-2);
        canvas.keyPressed(-7);
        waitFor("the new record", () -> MainClass.instance.screenId == 6 && current() instanceof OptionsForm);
        assertEquals("New record", current().getTitle());
        assertTrue(text().contains("Best round score:"));
        assertTrue(text().contains(name + " 21/"));
        command("Ok");
        // Zeroing times[0] in memory shows that the 21 after restart comes from the store, with
        // the name in rankNames[4].
        MainClass.instance.times[0] = 0;
        restart();
        assertEquals(21, MainClass.instance.times[0]);
        assertEquals(name, MainClass.instance.rankNames[4]);
    }
}
