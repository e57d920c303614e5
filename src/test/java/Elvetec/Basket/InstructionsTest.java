/*
 * Opens Instructions, checks the rules text, and checks that Back returns to the main menu.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest extends GameTest {

    @Test
    public void showsTheRulesAndBackReturnsToTheMenu() throws Exception {
        menu(1);
        assertTrue(text().startsWith("SHOOTOUT:"));
        assertTrue(text().contains("Worst player in each round will be eliminated."));
        command("Back");
        assertTrue(current() instanceof HomeMenu);
    }
}
