/*
 * Plays one player Shootout shots by setting the meter and bar positions directly. It checks
 * scoring, misses, skipping a ball in flight, the five trolleys, the clock, and where the meter
 * can be stopped.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ShootoutTest extends GameTest {

    /** A new one player Shootout, its first shot aimed true and flying. */
    private static BasketCanvas aimedShotInFlight() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
        // phase 2 marks a shot in flight.
        waitFor("the shot to fly", () -> BasketCanvas.phase == 2);
        return canvas;
    }

    @Test
    public void aBasketScoresAndAMissCountsAnAttempt() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
        waitFor("the basket", () -> BasketCanvas.points[0] == 1);
        assertEquals(1, BasketCanvas.attempts[0]);
        // The meter stopped at meterMinX with the bar at barLimitY misses: attempts rise to 2
        // while points stay 1.
        shoot(canvas, BasketCanvas.meterMinX, BasketCanvas.barLimitY);
        waitFor("the miss", () -> BasketCanvas.attempts[0] == 2);
        assertEquals(1, BasketCanvas.points[0]);
    }

    @Test
    public void oneOrThreeSkipsToTheNextBallWhileTheShotFlies() throws Exception {
        BasketCanvas canvas = aimedShotInFlight();
        // Key 49 loads the next ball while phase stays 2.
        canvas.keyPressed(49);
        waitFor("the next ball", () -> BasketCanvas.ballLoaded == 1);
        assertEquals(2, BasketCanvas.phase);
    }

    @Test
    public void theLastBallOfEachOfFiveTrolleysScoresTwiceThenTheGameFinishes() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        int side = BasketCanvas.flipFlag;
        for (int trolley = 1; trolley <= 5; trolley++) {
            waitFor("a ball in hand", () -> BasketCanvas.ballLoaded == 1 && BasketCanvas.phase == 0);
            // Setting throwIndex to 3 makes the aimed shot the trolley's last ball. It adds 2
            // points and 2 attempts, so after trolley n both read 2n.
            BasketCanvas.throwIndex = 3;
            shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
            int points = 2 * trolley;
            waitFor("the basket", () -> BasketCanvas.points[0] == points);
            assertEquals(points, BasketCanvas.attempts[0]);
            if (trolley == 1) {
                waitFor("the next trolley", () -> BasketCanvas.ballLoaded == 1);
                // After the first trolley, flipFlag changes the side.
                assertNotEquals(side, BasketCanvas.flipFlag);
            }
        }
        waitForState(canvas, 3);
        assertEquals(10, BasketCanvas.points[0]);
        // The fifth trolley ends the round before the clock runs out, so secondsUsed is not the 99
        // that a timeout leaves.
        assertNotEquals(99, BasketCanvas.secondsUsed[0]);
    }

    @Test
    public void theClockEndsTheRound() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        timeOut(canvas);
        waitForState(canvas, 3);
        // Running out of time leaves 0 seconds left and records 99 seconds used.
        assertEquals(0, BasketCanvas.secondsLeft[0]);
        assertEquals(99, BasketCanvas.secondsUsed[0]);
    }

    @Test
    public void theClockWaitsForTheShotInFlight() throws Exception {
        BasketCanvas canvas = aimedShotInFlight();
        timeOut(canvas);
        // With a shot flying, timeExpired is set but the state stays 2 until the shot lands, and
        // its basket still counts.
        waitFor("the clock to run out", () -> BasketCanvas.timeExpired == 1);
        assertEquals(2, field(canvas, "gameState"));
        waitForState(canvas, 3);
        assertEquals(1, BasketCanvas.points[0]);
    }

    @Test
    public void theMeterStopsOnlyInItsZoneAndTheBarRisesByItself() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        waitFor("a ball in hand", () -> BasketCanvas.ballLoaded == 1);
        synchronized (canvas) {
            // One pixel inside meterMaxX, key 5 does not stop the meter and the ball stays loaded;
            // at aimTargetX the same key takes the ball.
            BasketCanvas.meterX = (short) (BasketCanvas.meterMaxX - 1);
            canvas.keyPressed(53);
            assertEquals(1, BasketCanvas.ballLoaded);
            BasketCanvas.meterX = BasketCanvas.aimTargetX;
            canvas.keyPressed(53);
            assertEquals(0, BasketCanvas.ballLoaded);
        }
        // The bar rises with no key pressed, and the shot is then taken.
        waitFor("the bar to rise", () -> BasketCanvas.barY < BasketCanvas.barLimitY);
        waitFor("the shot", () -> BasketCanvas.attempts[0] == 1);
    }
}
