/*
 * Checks the app's launch path: canvas state 5, then state 0, then the HomeMenu screen. One test
 * skips each step with key code 35, the MIDP '#' key. The other leaves the screens to advance on
 * their own.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void splashThenTitleThenMainMenuAnyKeySkipsEach() throws Exception {
        MainClass.instance.startApp();
        BasketCanvas canvas = canvas();
        waitForState(canvas, 5);
        canvas.keyPressed(35);
        waitForState(canvas, 0);
        drawn(canvas);
        canvas.keyPressed(35);
        waitFor("the main menu", () -> current() instanceof HomeMenu);
        assertEquals("Allstar basket", current().getTitle());
    }

    @Test
    public void splashAndTitleMoveOnByThemselves() throws Exception {
        MainClass.instance.startApp();
        canvas();
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }
}
