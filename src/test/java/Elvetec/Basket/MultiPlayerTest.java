/*
 * Plays a three player Shootout to its end, setting each turn's score. It checks that the round's
 * worst player is marked out and that the winner comes from the players left.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MultiPlayerTest extends GameTest {

    /** A key on the round table, once it has shown the round. */
    static void next(BasketCanvas canvas) throws Exception {
        // The round table accepts a key only after its stateTick passes 15.
        waitFor("the round table", () -> field(canvas, "stateTick") > 15);
        canvas.keyPressed(53);
    }

    @Test
    public void turnsEliminateTheWorstEachRoundUntilTheWinner() throws Exception {
        BasketCanvas canvas = newGame(0, 3);
        drawn(canvas);
        // Key 5 moves past the first screen, which is in state 7.
        canvas.keyPressed(53);
        int[] ids = new int[3];
        for (int turn = 0; turn < 3; turn++) {
            ids[turn] = BasketCanvas.playerOrder[turn];
            // Scores of 5, 3 and 1 make the third player the worst. selectedPlayer reads 14 after
            // the first two turns and 15 after the last one.
            turn(canvas, 5 - 2 * turn);
            assertEquals(turn < 2 ? 14 : 15, BasketCanvas.selectedPlayer);
            next(canvas);
        }
        waitForState(canvas, 1);
        // The eliminated player stays in slot 2, marked with state 2.
        assertEquals(2, BasketCanvas.playerState[2]);
        assertEquals(ids[2], BasketCanvas.playerOrder[2]);
        int second = BasketCanvas.playerOrder[1];
        // The slot 0 player scores 2 and the slot 1 player scores 4, so slot 1 wins.
        // selectedPlayer is 0 and the game moves to state 6 with that player first.
        turn(canvas, 2);
        next(canvas);
        turn(canvas, 4);
        assertEquals(0, BasketCanvas.selectedPlayer);
        next(canvas);
        waitForState(canvas, 6);
        assertEquals(second, BasketCanvas.playerOrder[0]);
        assertFalse(ids[2] == BasketCanvas.playerOrder[0]);
    }
}
