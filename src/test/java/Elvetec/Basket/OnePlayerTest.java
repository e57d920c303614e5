/*
 * Plays one player Shootouts against the per-round qualifying scores: one that qualifies through
 * all three rounds, and one that fails the first round.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class OnePlayerTest extends GameTest {

    @Test
    public void threeRoundsAgainstTheQualifyingScores() throws Exception {
        // Records of 99 and 9999 are out of reach, so these rounds set no record.
        MainClass.instance.times[0] = 99;
        MainClass.instance.scores[0][0] = 9999;
        BasketCanvas canvas = newGame(0, 1);
        // Scoring exactly 15, 20 and 25 qualifies in each round, keeping selectedPlayer at 0.
        int[] qualify = {15, 20, 25};
        for (int round = 0; round < 3; round++) {
            turn(canvas, qualify[round]);
            assertEquals(0, BasketCanvas.selectedPlayer);
            canvas.keyPressed(53);
        }
        waitForState(canvas, 6);
        drawn(canvas);
        canvas.keyPressed(53);
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }

    @Test
    public void notQualifiedEndsTheGame() throws Exception {
        MainClass.instance.times[0] = 99;
        MainClass.instance.sfxEnabled = true;
        BasketCanvas canvas = newGame(0, 1);
        // 14, one below the first round's 15, fails. selectedPlayer reads 14, and with sound on
        // the miss sound plays before the key ends the game.
        turn(canvas, 14);
        assertEquals(14, BasketCanvas.selectedPlayer);
        waitFor("the miss sound", () -> BasketCanvas.missSound.getState() == Sound.SOUND_PLAYING);
        canvas.keyPressed(53);
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }
}
