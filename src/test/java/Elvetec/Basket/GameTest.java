package Elvetec.Basket;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;

/**
 * Starts the game as the phone would, in MicroEmulator's headless launcher, and
 * drives it through what the program joins: the current screen, its commands
 * and the canvas keys.
 */
public abstract class GameTest {

    @Before
    public void toMainMenu() throws Exception {
        // The emulator starts once per JVM. Later tests begin on whatever screen the previous test
        // left.
        if (MainClass.instance == null) {
            // The record store lives in memory, so saved data lasts only for this JVM.
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--rms", "memory", "Elvetec.Basket.MainClass"});
            waitFor("the splash", () -> current() instanceof BasketCanvas);
        }
        Displayable screen = current();
        if (screen instanceof BasketCanvas) {
            // A canvas in a state other than 0 or 5 is sent to screen 7. The wait below expects
            // the main menu either way.
            int state = field((BasketCanvas) screen, "gameState");
            if (state != 5 && state != 0) ((BasketCanvas) screen).exitScreen((byte) 7);
        } else if (!(screen instanceof HomeMenu)) {
            MainClass.instance.showScreen((byte) 7);
        }
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }

    static Displayable current() {
        return Display.getDisplay(MainClass.instance).getCurrent();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms for up to 30 s. The condition is checked before the deadline, so a late
        // success still passes.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Presses the command of the current screen that bears this label; a new screen follows. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        // The command list is not public, so it is read by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            // The label must match exactly; the first match is pressed.
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) screen).commandAction((Command) c, screen);
                // An EXIT command may leave no next screen, for example once the MIDlet has ended,
                // so only other commands wait.
                if (((Command) c).getCommandType() != Command.EXIT) {
                    waitFor("the screen after " + label, () -> current() != screen);
                }
                return;
            }
        }
        // Reached only when no command on the screen has this label.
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
        // Read through Number, so byte, short and int fields all come back as int.
        return ((Number) field.get(canvas)).intValue();
    }

    static void waitForState(BasketCanvas canvas, int state) throws Exception {
        waitFor("game state " + state, () -> field(canvas, "gameState") == state);
    }

    /** From the main menu: Play the Game, the game and player count, the names, Play. */
    static BasketCanvas newGame(int game, int players) throws Exception {
        menu(0);
        OptionsForm select = (OptionsForm) current();
        // Game 0 is Shootout and game 1 is Slam Dunk, as the tests use them.
        select.gameGroup.setSelectedIndex(game, true);
        select.playerCountField.setString(Integer.toString(players));
        // The first Play confirms the count and shows the name fields. The second Play starts the
        // game.
        command("Play");
        command("Play");
        BasketCanvas canvas = canvas();
        // One player goes straight to state 1. With more players the canvas waits in state 7.
        waitForState(canvas, players == 1 ? 1 : 7);
        return canvas;
    }

    /** Any key on the Get ready screen; then play, once the banner is gone. */
    static void play(BasketCanvas canvas) throws Exception {
        waitForState(canvas, 1);
        drawn(canvas);
        // 53 is the key code of '5'.
        canvas.keyPressed(53);
        waitForState(canvas, 2);
        waitFor("the banner to go", () -> field(canvas, "stateTick") > 20);
    }

    /** Shootout: stops the meter and then the bar where the test puts them; the shot flies. */
    static void shoot(BasketCanvas canvas, int meterX, int barY) throws Exception {
        waitFor("a ball in hand", () -> BasketCanvas.ballLoaded == 1);
        // Each value is set just before the press that stops it. The canvas lock is held across
        // all four steps.
        synchronized (canvas) {
            BasketCanvas.meterX = (short) meterX;
            canvas.keyPressed(53);
            BasketCanvas.barY = (short) barY;
            canvas.keyPressed(53);
        }
    }

    /** The round's clock runs out at the next tick. */
    static void timeOut(BasketCanvas canvas) {
        synchronized (canvas) {
            // Only the current player's clock is zeroed.
            BasketCanvas.secondsLeft[BasketCanvas.currentPlayer] = 0;
            BasketCanvas.centiseconds[BasketCanvas.currentPlayer] = 0;
        }
    }

    /** Waits until the canvas has drawn its new state (the ticks wait for each frame). */
    static void drawn(BasketCanvas canvas) throws Exception {
        waitFor("the frame", () -> field(canvas, "stateTick") > 2);
    }

    /** Plays the current player's Shootout turn to the clock's end with this score. */
    static void turn(BasketCanvas canvas, int points) throws Exception {
        play(canvas);
        // The score is set directly and the clock runs out, so the turn ends in state 3 with
        // exactly this score.
        BasketCanvas.points[BasketCanvas.currentPlayer] = (byte) points;
        timeOut(canvas);
        waitForState(canvas, 3);
        drawn(canvas);
    }

    /** Starts the MIDlet again, as the phone does: the saved store is read back. */
    static void restart() throws Exception {
        // startApp runs again on the same MIDlet instance, which reads the store back.
        MainClass.instance.startApp();
        waitFor("the splash", () -> current() instanceof BasketCanvas);
        waitFor("the main menu", () -> current() instanceof HomeMenu);
    }

    /** Runs one of the canvas's own rules, as the game calls it. */
    static Object call(BasketCanvas canvas, String rule, Object... args) throws Exception {
        // Picks the first method with this name, so overloads are not told apart. Arguments must
        // box to the parameter types, for example (byte) 0 for a byte parameter; an Integer makes
        // invoke fail.
        for (Method method : BasketCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(rule)) {
                method.setAccessible(true);
                synchronized (canvas) {
                    return method.invoke(canvas, args);
                }
            }
        }
        throw new NoSuchMethodException(rule);
    }

    /** The text of the current form. */
    static String text() {
        Form form = (Form) current();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Only StringItems are joined, with no separator between them.
            if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }
}
