package Elvetec.Basket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerCountTest extends GameTest {

    @Test
    public void theFieldIsHeldToOneToFour() throws Exception {
        menu(0);
        OptionsForm form = (OptionsForm) current();
        form.playerCountField.setString("0");
        form.itemStateChanged(form.playerCountField);
        assertEquals("1", form.playerCountField.getString());
        form.playerCountField.setString("9");
        form.itemStateChanged(form.playerCountField);
        assertEquals("4", form.playerCountField.getString());
    }

    @Test
    public void playHoldsTheCountToOne() throws Exception {
        menu(0);
        ((OptionsForm) current()).playerCountField.setString("0");
        command("Play");
        assertEquals(0, MainClass.instance.difficulty);
        assertEquals(1, ((OptionsForm) current()).size() / 2);
    }
}
