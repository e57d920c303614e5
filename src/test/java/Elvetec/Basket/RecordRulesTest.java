/*
 * Checks the record rules by calling the private scoreRound and scoreRoundTwo with planted values.
 * For each case it asserts whether the value beats the stored record, through MainClass's
 * selection flag and the record tables.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordRulesTest extends GameTest {

    /** Shootout round record: points, then attempts, then less time. */
    private static boolean betterRound(BasketCanvas canvas, int points, int attempts, int seconds, int centis)
            throws Exception {
        // The record is 20 points, 30 attempts, 50 seconds and 40 centiseconds, in the order the
        // round is compared.
        int[] record = {20, 30, 50, 40};
        System.arraycopy(record, 0, MainClass.instance.times, 0, 4);
        MainClass.instance.selection = 0;
        BasketCanvas.points[0] = (byte) points;
        BasketCanvas.attempts[0] = (byte) attempts;
        BasketCanvas.secondsUsed[0] = (byte) seconds;
        BasketCanvas.centisecondsUsed[0] = (byte) centis;
        // With 0, scoreRound compares slot 0's round against times. A better round sets selection
        // to 2 and copies the round into times.
        call(canvas, "scoreRound", (byte) 0);
        return MainClass.instance.selection == 2 && MainClass.instance.times[0] == points
                && MainClass.instance.times[1] == attempts && MainClass.instance.times[2] == seconds;
    }

    @Test
    public void shootoutBestRound() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        // 21 points beats the record whatever the rest, and 19 loses. At 20 points, 31 attempts
        // beats 30 and 29 loses. At 30 attempts, 49 seconds wins and 51 loses. At 50 seconds, 39
        // centiseconds wins and an equal 40 does not.
        assertEquals(true, betterRound(canvas, 21, 1, 99, 99));
        assertEquals(false, betterRound(canvas, 19, 40, 1, 0));
        assertEquals(true, betterRound(canvas, 20, 31, 99, 99));
        assertEquals(false, betterRound(canvas, 20, 29, 1, 0));
        assertEquals(true, betterRound(canvas, 20, 30, 49, 99));
        assertEquals(false, betterRound(canvas, 20, 30, 51, 0));
        assertEquals(true, betterRound(canvas, 20, 30, 50, 39));
        assertEquals(false, betterRound(canvas, 20, 30, 50, 40));
    }

    @Test
    public void shootoutBestAverageComparesTheAverageThenAttemptsThenTime() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        // The average record 1500 is points times 100 over three rounds. 46 points gives 4600/3 =
        // 1533 and wins, 44 gives 1466 and loses, and 45 gives exactly 1500. On that tie, 31
        // attempts win and 29 lose. Then total seconds 294 (98 a round) beat 99, while 297 (99 a
        // round) with 0 centiseconds only ties.
        int[] record = {1500, 30, 99, 0};
        int[][] cases = {{46, 0, 300, 1}, {44, 90, 0, 0}, {45, 31, 300, 1}, {45, 29, 0, 0},
            {45, 30, 294, 1}, {45, 30, 297, 0}};
        for (int[] c : cases) {
            System.arraycopy(record, 0, MainClass.instance.scores[0], 0, 4);
            MainClass.instance.selection = 0;
            // The totals are written for the player in slot 0, the one selectedPlayer 0 points to.
            BasketCanvas.totalPoints[BasketCanvas.playerOrder[0]] = c[0];
            BasketCanvas.totalAttempts[BasketCanvas.playerOrder[0]] = c[1];
            BasketCanvas.totalSeconds[BasketCanvas.playerOrder[0]] = c[2];
            BasketCanvas.totalCentiseconds[BasketCanvas.playerOrder[0]] = 0;
            BasketCanvas.selectedPlayer = 0;
            // With 1, scoreRound checks the average and sets selection to 1 when it wins.
            call(canvas, "scoreRound", (byte) 1);
            assertEquals(c[3], MainClass.instance.selection);
            // A winning average replaces scores[0][0], for example 1533; a losing one leaves 1500.
            assertEquals(c[3] == 1 ? c[0] * 100 / 3 : 1500, MainClass.instance.scores[0][0]);
        }
    }

    @Test
    public void slamDunkBestRoundAndAverage() throws Exception {
        BasketCanvas canvas = newGame(1, 1);
        MainClass.instance.times[4] = 70;
        MainClass.instance.scores[0][4] = 7000;
        MainClass.instance.selection = 0;
        BasketCanvas.points[0] = 70;
        // 70 only equals the best round of 70, so selection stays 0. 71 beats it, sets selection
        // to 2 and stores 71.
        call(canvas, "scoreRoundTwo", (byte) 0);
        assertEquals(0, MainClass.instance.selection);
        BasketCanvas.points[0] = 71;
        call(canvas, "scoreRoundTwo", (byte) 0);
        assertEquals(2, MainClass.instance.selection);
        assertEquals(71, MainClass.instance.times[4]);
        BasketCanvas.totalScores[BasketCanvas.playerOrder[0]] = 210;
        BasketCanvas.selectedPlayer = 0;
        // A total of 210 gives 21000/3 = 7000, equal to the record, so selection stays 2. 211
        // gives 7033, sets selection to 3 and puts the player's name in rankLabels[0].
        call(canvas, "scoreRoundTwo", (byte) 1);
        assertEquals(2, MainClass.instance.selection);
        BasketCanvas.totalScores[BasketCanvas.playerOrder[0]] = 211;
        call(canvas, "scoreRoundTwo", (byte) 1);
        assertEquals(3, MainClass.instance.selection);
        assertEquals(7033, MainClass.instance.scores[0][4]);
        assertEquals(MainClass.instance.playerNames[0], MainClass.instance.rankLabels[0]);
    }
}
