/*
 * Plays one player's slam-dunk round of three attempts and checks how the round is scored. Each
 * attempt stops three sliding markers through stopMarker, then waits for that attempt's score
 * before moving on. The test tells a new attempt has begun when defenderStates becomes a different
 * array.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlamDunkTest extends GameTest {

    /** '5' stops the marker once it slides into the bar, where the test puts it. */
    static void stopMarker(BasketCanvas canvas, int i, int x) throws Exception {
        waitFor("marker " + i, () -> BasketCanvas.defenderStates[i] == 0
                && BasketCanvas.defenderX[i] < BasketCanvas.hoopSprite.frameSizes[0]);
        synchronized (canvas) {
            BasketCanvas.defenderX[i] = (short) x;
            canvas.keyPressed(53);
        }
        assertEquals(127, BasketCanvas.defenderStates[i]);
    }

    @Test
    public void threeAttemptsAndTheRoundTotalIsTheBestTwo() throws Exception {
        BasketCanvas canvas = newGame(1, 1);
        play(canvas);
        for (int attempt = 0; attempt < 3; attempt++) {
            byte[] markers = BasketCanvas.defenderStates;
            for (int i = 0; i < 3; i++) {
                // The second attempt parks every marker at x 30, and the other two park them at
                // each marker's defenderMaxX, giving one lower score between two equal ones.
                stopMarker(canvas, i, attempt == 1 ? 30 : BasketCanvas.defenderMaxX[i]);
            }
            // The loop variable is copied into a local so the lambda can capture it.
            int scored = attempt;
            waitFor("the dunk's score", () -> BasketCanvas.throwScores[0][scored] != 0);
            // Comparing references, not contents, detects the fresh marker array that the next
            // attempt brings.
            if (attempt < 2) waitFor("the next attempt", () -> BasketCanvas.defenderStates != markers);
        }
        waitForState(canvas, 3);
        // Scores 50, 30 and 50 sum to 100 only by dropping the 30, so points hold the best two.
        assertArrayEquals(new byte[] {50, 30, 50}, BasketCanvas.throwScores[0]);
        assertEquals(100, BasketCanvas.points[0]);
        drawn(canvas);
        assertEquals(0, BasketCanvas.selectedPlayer);
    }
}
