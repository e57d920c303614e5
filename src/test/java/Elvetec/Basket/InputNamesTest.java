/*
 * Sets two players, fills in their names and presses Play, then restarts to show the names were
 * saved when the game began.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class InputNamesTest extends GameTest {

    @Test
    public void oneNameAPlayerIsSavedAndPlayStartsTheGame() throws Exception {
        menu(0);
        ((OptionsForm) current()).playerCountField.setString("2");
        command("Play");
        TextField[] fields = ((OptionsForm) current()).nameFields;
        // Each name field holds at most three characters.
        assertEquals(3, fields[0].getMaxSize());
        fields[0].setString("ANA");
        fields[1].setString("BOB");
        command("Play");
        BasketCanvas canvas = canvas();
        waitForState(canvas, 7);
        assertEquals(2, BasketCanvas.playerCount);
        // Leaving the game and restarting means the names are read back from the store.
        toMainMenu();
        restart();
        assertEquals("ANA", MainClass.instance.playerNames[0]);
        assertEquals("BOB", MainClass.instance.playerNames[1]);
    }
}
