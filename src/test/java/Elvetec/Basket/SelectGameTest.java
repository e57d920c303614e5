/*
 * Picks Slam Dunk and an out-of-range player count, presses Play, and restarts to see both held
 * and saved.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectGameTest extends GameTest {

    @Test
    public void gameAndPlayerCountAreHeldAndSaved() throws Exception {
        menu(0);
        OptionsForm form = (OptionsForm) current();
        form.gameGroup.setSelectedIndex(1, true);
        // 7 is held to 4, so lastPlayer is 3 after the restart and the field shows 4.
        form.playerCountField.setString("7");
        command("Play");
        assertEquals(5, MainClass.instance.screenId);
        restart();
        assertEquals(1, MainClass.instance.gameMode);
        assertEquals(3, MainClass.instance.lastPlayer);
        menu(0);
        form = (OptionsForm) current();
        assertEquals(1, form.gameGroup.getSelectedIndex());
        assertEquals("4", form.playerCountField.getString());
    }
}
