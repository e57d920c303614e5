/*
 * Checks how pickNextPlayer ranks players and drops the last one. Each test starts a game through
 * the menus, then overwrites the canvas's static per-slot arrays and runs the private rule by
 * reflection through call. It then reads back playerOrder, the arrays that were reordered with it,
 * and which slot's playerState fell to 0.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EliminationTest extends GameTest {

    /**
     * Writes the values into the array's first slots as bytes, so any later slots keep what they
     * already held.
     */
    private static void set(byte[] array, int... values) {
        for (int i = 0; i < values.length; i++) array[i] = (byte) values[i];
    }

    @Test
    public void shootoutRanksByPointsAttemptsThenTimeAndDropsTheLast() throws Exception {
        BasketCanvas canvas = newGame(0, 4);
        set(BasketCanvas.playerOrder, 0, 1, 2, 3);
        set(BasketCanvas.playerState, 1, 1, 1, 1);
        set(BasketCanvas.points, 3, 9, 5, 1);
        // Points 9, 5, 3 and 1 put players 1, 2, 0 and 3 in that order, and the fourth slot drops
        // to state 0.
        assertEquals((byte) 15, call(canvas, "pickNextPlayer"));
        assertArrayEquals(new byte[] {1, 2, 0, 3}, BasketCanvas.playerOrder);
        assertArrayEquals(new byte[] {1, 1, 1, 0}, BasketCanvas.playerState);

        set(BasketCanvas.playerOrder, 0, 1, 2, 3);
        set(BasketCanvas.playerState, 1, 1, 1, 1);
        set(BasketCanvas.points, 4, 4, 4, 4);
        set(BasketCanvas.attempts, 1, 2, 2, 2);
        set(BasketCanvas.secondsLeft, 9, 0, 5, 5);
        set(BasketCanvas.centiseconds, 0, 0, 1, 2);
        // All four tie on 4 points. Player 0, with fewer attempts, goes last; among the rest, more
        // seconds and centiseconds left ranks higher, so the order is 3, 2, 1, 0, and attempts
        // come back in that slot order.
        call(canvas, "pickNextPlayer");
        assertArrayEquals(new byte[] {3, 2, 1, 0}, BasketCanvas.playerOrder);
        assertArrayEquals(new byte[] {2, 2, 2, 1}, BasketCanvas.attempts);

        set(BasketCanvas.playerState, 1, 1, 2, 2);
        // With slots 2 and 3 marked 2, only slots 0 and 1 are ranked. Slot 1 drops to 0, slots 2
        // and 3 keep 2, and the rule returns 0 instead of 15.
        assertEquals((byte) 0, call(canvas, "pickNextPlayer"));
        assertArrayEquals(new byte[] {1, 0, 2, 2}, BasketCanvas.playerState);
    }

    @Test
    public void slamDunkRanksByTotalThenTheDroppedScore() throws Exception {
        BasketCanvas canvas = newGame(1, 3);
        set(BasketCanvas.playerOrder, 0, 1, 2);
        set(BasketCanvas.playerState, 1, 1, 1);
        set(BasketCanvas.points, 80, 90, 80);
        set(BasketCanvas.worstThrowIndex, 0, 0, 2);
        set(BasketCanvas.throwScores[0], 30, 40, 40);
        set(BasketCanvas.throwScores[1], 30, 45, 45);
        set(BasketCanvas.throwScores[2], 40, 40, 35);
        // Players 0 and 2 tie on 80. Their dropped throws, 30 at index 0 against 35 at index 2,
        // put player 2 ahead, and each throwScores row moves with its player.
        assertEquals((byte) 15, call(canvas, "pickNextPlayer"));
        assertArrayEquals(new byte[] {1, 2, 0}, BasketCanvas.playerOrder);
        assertArrayEquals(new byte[] {40, 40, 35}, BasketCanvas.throwScores[1]);
        assertArrayEquals(new byte[] {1, 1, 0}, BasketCanvas.playerState);
    }
}
