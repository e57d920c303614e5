/*
 * Shows the main menu as an implicit list and turns a choice into a screen change on MainClass, or
 * exits through the Exit command.
 */
package Elvetec.Basket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HomeMenu extends List implements CommandListener, GameConstants {

	public HomeMenu() {
		super(basketTitle, List.IMPLICIT, menuItems, null);

		try {
			addCommands();
		} catch (Exception e) {

		}

	}

	private void addCommands() throws Exception {
		setCommandListener(this);
		addCommand(new Command(commandTexts[3], Command.OK, 1));
		addCommand(new Command(commandTexts[4], Command.EXIT, 2));
		
	}

	public void commandAction(Command c, Displayable d) {

		// Any other command, including the list's own select, falls through, and choosing the
		// screen already shown does nothing.
		if (c.getCommandType() == Command.EXIT)
			MainClass.exitApp();
		else if (getSelectedIndex() != MainClass.instance.screenId) {
			// "Play the Game" opens the game selection screen
			if (getSelectedIndex() == 0)
				MainClass.instance
						.showScreen((byte) 4);
			else
				MainClass.instance.showScreen((byte) getSelectedIndex());
		}
	}

}
