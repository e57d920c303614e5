package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShootoutTest extends GameTest {

    @Test
    public void aBasketScoresAndAMissCountsAnAttempt() throws Exception {
        BasketCanvas canvas = newGame(0, 1);
        play(canvas);
        shoot(canvas, BasketCanvas.aimTargetX, BasketCanvas.aimTargetY);
        waitFor("the basket", () -> BasketCanvas.points[0] == 1);
        assertEquals(1, BasketCanvas.attempts[0]);
        shoot(canvas, BasketCanvas.meterMinX, BasketCanvas.barLimitY);
        waitFor("the miss", () -> BasketCanvas.attempts[0] == 2);
        assertEquals(1, BasketCanvas.points[0]);
    }
}
