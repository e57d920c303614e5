/*
 * Checks how the player count field is held to 1..4, both while typing and when Play is pressed
 * with a value out of range or an empty field.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.Test;

public class PlayerCountTest extends GameTest {

    /** The player types into the field; the form tells its listener, as the phone does. */
    private static void type(OptionsForm form, String text) throws Exception {
        form.playerCountField.setString(text);
        // setString alone does not call an ItemStateListener, so the form's private
        // fireItemStateListener is invoked to deliver the change as typing would.
        Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        fire.setAccessible(true);
        fire.invoke(form, form.playerCountField);
    }

    @Test
    public void theFieldIsHeldToOneToFour() throws Exception {
        menu(0);
        OptionsForm form = (OptionsForm) current();
        // 0 is raised to 1, 9 is lowered to 4, and an empty field is left empty while typing.
        type(form, "0");
        assertEquals("1", form.playerCountField.getString());
        type(form, "9");
        assertEquals("4", form.playerCountField.getString());
        type(form, "");
        assertEquals("", form.playerCountField.getString());
    }

    @Test
    public void playHoldsTheCountToOne() throws Exception {
        menu(0);
        ((OptionsForm) current()).playerCountField.setString("0");
        command("Play");
        // lastPlayer holds the count minus one, so 0 means one player, and half the names form's
        // item count is 1.
        assertEquals(0, MainClass.instance.lastPlayer);
        assertEquals(1, ((OptionsForm) current()).size() / 2);
    }

    @Test
    public void playWithTheFieldLeftEmptyIsOnePlayer() throws Exception {
        menu(0);
        ((OptionsForm) current()).playerCountField.setString("");
        command("Play");
        // An empty field still goes on to screen 5 with one player, lastPlayer 0.
        assertEquals(5, MainClass.instance.screenId);
        assertEquals(0, MainClass.instance.lastPlayer);
    }
}
