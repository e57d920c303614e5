/*
 * Checks the Slam Dunk scoring rules by calling the private recordThrow and computeBlockScore with
 * planted values. It covers the three-throw round total and the point below which a dunk fails.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlamDunkRulesTest extends GameTest {

    /**
     * recordThrow reads the throw from throwIndex and lastThrowScore.
     */
    private static void throwScore(BasketCanvas canvas, int index, int score) throws Exception {
        BasketCanvas.throwIndex = (byte) index;
        BasketCanvas.lastThrowScore = (byte) score;
        call(canvas, "recordThrow");
    }

    @Test
    public void theRoundTotalDropsTheWorstOfThree() throws Exception {
        BasketCanvas canvas = newGame(1, 1);
        BasketCanvas.points[0] = 0;
        throwScore(canvas, 0, 40);
        throwScore(canvas, 1, 20);
        // After two throws, points is still 0. The third sets 40 + 20 + 45 minus the worst 20,
        // which is 85, with worstThrowIndex 1.
        assertEquals(0, BasketCanvas.points[0]);
        throwScore(canvas, 2, 45);
        assertEquals(85, BasketCanvas.points[0]);
        assertEquals(1, BasketCanvas.worstThrowIndex[0]);
        throwScore(canvas, 0, 30);
        throwScore(canvas, 1, 30);
        throwScore(canvas, 2, 30);
        // 30, 30 and 30 give 60, replacing the earlier total rather than adding to it.
        assertEquals(60, BasketCanvas.points[0]);
    }

    /** Markers stopped 2k pixels off their marks: the score, or 30 for a failed dunk. */
    private static int dunkScore(BasketCanvas canvas, int... off) throws Exception {
        // Each defender is placed 2 × off pixels short of its maximum: 12, 16 and 20.
        BasketCanvas.defenderMaxX = new short[] {12, 16, 20};
        BasketCanvas.defenderX = new short[3];
        for (int i = 0; i < 3; i++) BasketCanvas.defenderX[i] = (short) (BasketCanvas.defenderMaxX[i] - 2 * off[i]);
        call(canvas, "computeBlockScore");
        return BasketCanvas.lastThrowScore;
    }

    @Test
    public void belowThirtySixTheDunkFails() throws Exception {
        BasketCanvas canvas = newGame(1, 1);
        // All on their marks gives 50. The third marker 14 pixels off still gives 36, while 16
        // pixels off gives the failed-dunk score of 30.
        assertEquals(50, dunkScore(canvas, 0, 0, 0));
        assertEquals(36, dunkScore(canvas, 0, 0, 7));
        assertEquals(30, dunkScore(canvas, 0, 0, 8));
    }
}
