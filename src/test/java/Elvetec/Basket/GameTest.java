package Elvetec.Basket;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;

/**
 * Starts the game as the phone would, in MicroEmulator's headless launcher, and
 * drives it through what the program joins: the current screen, its commands
 * and the canvas keys.
 */
public abstract class GameTest {

    @Before
    public void toMainMenu() throws Exception {
        if (MainClass.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--rms", "memory", "Elvetec.Basket.MainClass"});
        }
        waitFor("a screen", () -> current() != null);
        if (current() instanceof BasketCanvas) {
            BasketCanvas canvas = (BasketCanvas) current();
            if (field(canvas, "gameState") != 5 && field(canvas, "gameState") != 0) {
                canvas.exitScreen((byte) 7);
            }
        } else {
            MainClass.instance.showScreen((byte) 7);
        }
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }

    static Displayable current() {
        return Display.getDisplay(MainClass.instance).getCurrent();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Presses the command of the current screen that bears this label; a new screen follows. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) screen).commandAction((Command) c, screen);
                if (((Command) c).getCommandType() != Command.EXIT) {
                    waitFor("the screen after " + label, () -> current() != screen);
                }
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Picks a main menu item. */
    static void menu(int item) throws Exception {
        HomeMenu menu = (HomeMenu) current();
        menu.setSelectedIndex(item, true);
        command("Select");
    }

    static BasketCanvas canvas() throws Exception {
        waitFor("the game canvas", () -> current() instanceof BasketCanvas);
        return (BasketCanvas) current();
    }

    /** A private field of the canvas: its state (gameState) or its tick in that state. */
    static int field(BasketCanvas canvas, String name) throws Exception {
        Field field = BasketCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(canvas)).intValue();
    }

    static void waitForState(BasketCanvas canvas, int state) throws Exception {
        waitFor("game state " + state, () -> field(canvas, "gameState") == state);
    }

    /** From the main menu: Play the Game, the game and player count, the names, Play. */
    static BasketCanvas newGame(int game, int players) throws Exception {
        menu(0);
        OptionsForm select = (OptionsForm) current();
        select.orderGroup.setSelectedIndex(game, true);
        select.playerCountField.setString(Integer.toString(players));
        command("Play");
        waitFor("the names", () -> MainClass.instance.screenId == 5 && current() instanceof OptionsForm);
        command("Play");
        BasketCanvas canvas = canvas();
        waitForState(canvas, players == 1 ? 1 : 7);
        return canvas;
    }

    /** Any key on the Get ready screen; then play, once the banner is gone. */
    static void play(BasketCanvas canvas) throws Exception {
        waitForState(canvas, 1);
        canvas.keyPressed(53);
        waitForState(canvas, 2);
        waitFor("the banner to go", () -> field(canvas, "stateTick") > 20);
    }

    /** Shootout: stops the meter and then the bar where the test puts them; the shot flies. */
    static void shoot(BasketCanvas canvas, int meterX, int barY) throws Exception {
        waitFor("a ball in hand", () -> BasketCanvas.ballLoaded == 1);
        synchronized (canvas) {
            BasketCanvas.meterX = (short) meterX;
            canvas.keyPressed(53);
            BasketCanvas.barY = (short) barY;
            canvas.keyPressed(53);
        }
    }
}
