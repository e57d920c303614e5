/*
 * Builds one of six Form screens, chosen by MainClass.instance.screenId at construction, and
 * writes the user's input back to MainClass when a command fires. buildForm reads screenId to set
 * the title, main command and items, and commandAction reads it again to decide what to store,
 * when to call saveState and which screen showScreen opens next. Screen 4 sets lastPlayer and
 * gameMode, and screen 5 then uses lastPlayer to size its name fields.
 */
package Elvetec.Basket;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class OptionsForm extends Form implements CommandListener,
		ItemStateListener, GameConstants {

	/**
	 * Holds one title and command label pair per screenId, with pair k at 2(k-1) and 2(k-1)+1, so
	 * screenId 4 gives titles[3] and commandTexts[5]. screenId must be 1 to 6 for both lookups to
	 * stay within the 12 entries.
	 */
	public String[] modeLabels =
		  { titles[0], commandTexts[1], titles[1],commandTexts[6],  titles[2], commandTexts[1],
			titles[3],
			commandTexts[5],  titles[4],commandTexts[5]	, titles[5], commandTexts[0]
			

	};

	public ChoiceGroup gameGroup;

	public ChoiceGroup optionsGroup;

	public TextField[] nameFields;

	public TextField playerCountField;
	public Image barImage;
	public Graphics barGraphics;

	public Command actionCommand;

	public OptionsForm() {
		super("");

		try {
			buildForm();
		} catch (Exception e) {
		}
	}

	private void buildForm() throws Exception {
		int i;
		System.gc();
		setTitle(modeLabels[(MainClass.instance.screenId - 1) * 2]);

		setCommandListener(this);
		setItemStateListener(this);

		// Each screen's main command is BACK type, and only the records screen adds further
		// commands and tells them apart by type.
		actionCommand = new Command(
				modeLabels[(MainClass.instance.screenId - 1) * 2 + 1],
				Command.BACK, 0);
		addCommand(actionCommand);

		if (MainClass.instance.screenId == 1) {
			append(INSTRUCTIONSTEXT);
		} else if (MainClass.instance.screenId == 5) {
			nameFields = new TextField[4];
			// lastPlayer is the zero-based index of the last player, so a count of 3, stored as 2,
			// gives three name fields.
			for (i = 0; i < MainClass.instance.lastPlayer + 1; i++) {
				nameFields[i] = new TextField("",
						MainClass.instance.playerNames[i], 3, TextField.ANY);
				append(nameFields[i]);

				// Draws a 4-pixel strip in the player's colour, then appends an immutable copy
				// made from it, so each name field is followed by its own coloured bar.
				barImage = Image.createImage(BasketCanvas.screenWidth, 4);
				barGraphics = barImage.getGraphics();
				barGraphics.setColor(barColors[i]);
				barGraphics.fillRect(0, 0, BasketCanvas.screenWidth, 4);
				barImage = Image.createImage(barImage);
				append(barImage);
			}

		} else if (MainClass.instance.screenId == 4) {
			gameGroup = new ChoiceGroup(messages[16], Choice.EXCLUSIVE, gameNames,
					null);
			append(gameGroup);
			gameGroup.setSelectedIndex(MainClass.instance.gameMode, true);
			playerCountField = new TextField(messages[17], Integer
					.toString(MainClass.instance.lastPlayer + 1),
					1, TextField.NUMERIC);
			append(playerCountField);
		} else if (MainClass.instance.screenId == 3) {

			optionsGroup = new ChoiceGroup("", Choice.MULTIPLE, optionNames,
					null);
			append(optionsGroup);

			optionsGroup.setSelectedIndex(optionSound, MainClass.instance.sfxEnabled);
			optionsGroup.setSelectedIndex(optionVibration, MainClass.instance.vibrationEnabled);

		} else if (MainClass.instance.screenId == 2) {

			// Replaces the generic command with one labelled by the other game, because pressing
			// it flips cursor; with cursor 0 the title is Shootout records and the command reads
			// Slam Dunk.
			removeCommand(actionCommand);
			actionCommand = new Command(
					commandTexts[6 + MainClass.instance.cursor], Command.BACK,
					0);

			setTitle(titles[6 + MainClass.instance.cursor]);
			addCommand(actionCommand);
			addCommand(new Command(commandTexts[2], Command.ITEM, 1));
			addCommand(new Command(commandTexts[8], Command.OK, 1));

			appendResults((byte) 0, MainClass.instance.cursor,
					(byte) 2);

			for (i = 0; i < 4; i++) {
				append(recordHeaders[i + 6] + "\n");
				appendResults((byte) i, MainClass.instance.cursor,
						(byte) 1);
			}

		}

		else if (MainClass.instance.screenId == 6) {
			appendResults(MainClass.instance.lastPlayer,
					MainClass.instance.gameMode, MainClass.instance.selection);

		}
	}

	// selection bit 1 appends the score average, bit 2 the best round score
	private void appendResults(byte index, byte game, byte selection) {
		// Game 0 reads columns 0, 2 and 3 of the scores row and times 0 to 3, and any other game
		// reads column 4 and times[4].
		if (game == 0) {
			if ((selection & 1) != 0) {

				append(messages[10] + "\n");
				// Column 0 prints as value/100, a dot and value%100 padded to two digits, so 1205
				// gives 12.05. Columns 2 and 3 follow, split by two apostrophes with column 3
				// padded, so 2 and 7 print as 2''07.
				append(MainClass.instance.rankNames[index]
						+ "  "
						+ Integer
								.toString(MainClass.instance.scores[index][0] / 100)
						+ (MainClass.instance.scores[index][0] % 100 < 10 ? ".0" : ".")
						+ Integer.toString(MainClass.instance.scores[index][0]%100) + "  "
						+ Integer
								.toString(MainClass.instance.scores[index][2])
						+ (MainClass.instance.scores[index][3] < 10 ? "''0" : "''")
						+ Integer
								.toString(MainClass.instance.scores[index][3])
						+ "\n\n");
			}
			if ((selection & 2) != 0) {

				append(messages[13] + "\n");
				append("" + MainClass.instance.rankNames[4] + " "
						+ Integer
								.toString(MainClass.instance.times[0])
						+ "/"
						+ Integer
								.toString(MainClass.instance.times[1])
						+ "  "
						+ Integer
								.toString(MainClass.instance.times[2])
						+ (MainClass.instance.times[3] < 10 ? "''0" : "''")
						+ Integer
								.toString(MainClass.instance.times[3]) + "\n\n");
			}
		} else {
			if ((selection & 1) != 0) {

				append(messages[10] + "\n");
				append("     "
						+ MainClass.instance.rankLabels[index]
						+ "    "
						+ Integer
								.toString(MainClass.instance.scores[index][4] / 100)
						+ (MainClass.instance.scores[index][4] % 100 < 10 ? ".0" : ".")
						+ Integer.toString(MainClass.instance.scores[index][4]%100)
						+ "\n\n");
			}
			if ((selection & 2) != 0) {

				append(messages[13] + "\n");
				append("     " + MainClass.instance.rankLabels[4] + "    "
						+ Integer
								.toString(MainClass.instance.times[4])
						+ "\n\n");
			}
		}
	}

	public void itemStateChanged(Item item) {
		// Acts only when the player-count field exists and holds text, and it runs on each edit,
		// so a typed digit is pulled back into 1 to 4 at once.
		if (item instanceof TextField && playerCountField != null
				&& playerCountField.size() > 0) {
			int count = Integer
					.parseInt(playerCountField.getString());
			if (count < 1)
				playerCountField.setString(Integer.toString(1));
			else if (count > 4)
				playerCountField.setString(Integer.toString(4));
		}
	}

	public void commandAction(Command c, Displayable d) {

		if (MainClass.instance.screenId == 4) {
			// An empty field counts as one player, and the count is clamped to 1 to 4 and then
			// stored zero-based, so 4 becomes lastPlayer 3.
			MainClass.instance.lastPlayer = (byte)(playerCountField.size() == 0 ? 1 : Integer.parseInt(playerCountField.getString()));
			if(MainClass.instance.lastPlayer < 1)MainClass.instance.lastPlayer = 1;
			else if(MainClass.instance.lastPlayer > 4)MainClass.instance.lastPlayer = 4;
			MainClass.instance.lastPlayer --;
			MainClass.instance.gameMode = (byte) gameGroup
					.getSelectedIndex();
			MainClass.instance.saveState((byte) 0x00);

			removeCommand(actionCommand);
			MainClass.instance
					.showScreen((byte) 5);

		} else if (MainClass.instance.screenId == 5) {

			for (int i = 0; i < MainClass.instance.lastPlayer + 1; i++)
				MainClass.instance.playerNames[i] = nameFields[i].getString();

			MainClass.instance.saveState((byte) 0x00);

			// Deletes from the last index down, so each delete leaves the lower indexes still
			// valid.
			for (int i = size() - 1; i >= 0; i--)
				delete(i);

			removeCommand(actionCommand);

			MainClass.instance.showScreen((byte) 0);
		} else if (MainClass.instance.screenId == 3) {
			MainClass.instance.sfxEnabled = optionsGroup
					.isSelected(optionSound);
			MainClass.instance.vibrationEnabled = optionsGroup
					.isSelected(optionVibration);
			MainClass.instance.saveState((byte) 0x00);
			MainClass.instance
					.showScreen((byte) 7);
		} else if (MainClass.instance.screenId == 2) {

			// ITEM is Clear records: it resets the table for cursor, saves, and rebuilds the
			// records screen by showing it again.
			if (c.getCommandType() == Command.ITEM) {
				MainClass.instance
						.resetDefaults(MainClass.instance.cursor);

				MainClass.instance.saveState((byte) 0x00);
				MainClass.instance
						.showScreen((byte) 2);
			}

			else if (c.getCommandType() == Command.OK)
				MainClass.instance
						.showScreen((byte) 7);
			else {
				// switch between the two record tables
				MainClass.instance.cursor = (byte) (1 & ~MainClass.instance.cursor);
				MainClass.instance
						.showScreen((byte) 2);
			}

		}

		else if (MainClass.instance.screenId == 6) {
			MainClass.instance.saveState((byte) 0x00);
			// Sets cursor to the game just played, so the records screen later opens on that
			// game's table.
			MainClass.instance.cursor = MainClass.instance.gameMode;
			MainClass.instance
					.showScreen((byte) 7);
		}

		else {

			MainClass.instance
					.showScreen((byte) 7);
		}
	}

}
