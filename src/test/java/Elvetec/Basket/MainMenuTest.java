/*
 * Checks that each main menu item opens its screen and that Exit ends the MIDlet.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainMenuTest extends GameTest {

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        String[] titles = {"Select game", "Instructions", "Shootout records", "Options"};
        // With cursor 0, the records item opens the Shootout table, whose title is expected here.
        MainClass.instance.cursor = 0;
        for (int item = 0; item < 4; item++) {
            menu(item);
            assertEquals(titles[item], current().getTitle());
            toMainMenu();
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Exit has the EXIT type, so command waits for no new screen; the MIDlet clears its
        // instance.
        command("Exit");
        assertNull(MainClass.instance);
    }
}
