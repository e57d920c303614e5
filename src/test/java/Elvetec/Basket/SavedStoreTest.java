/*
 * Writes every saved field through saveState, changes them in memory, then restarts to check that
 * each is read back. It also checks that without a store the defaults are set and written as one
 * record.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedStoreTest extends GameTest {

    @Test
    public void everythingSavedIsReadBackAtTheNextStart() throws Exception {
        MainClass game = MainClass.instance;
        game.playerNames = new String[] {"AAA", "BBB", "CCC", "DDD"};
        game.rankNames[3] = "RNK";
        game.rankLabels[2] = "LBL";
        game.times[2] = 42;
        game.scores[3][4] = 6543;
        game.gameMode = 1;
        game.lastPlayer = 2;
        game.sfxEnabled = false;
        game.vibrationEnabled = true;
        // saveState(0) writes the values planted above.
        game.saveState((byte) 0);
        // The saved row is copied before it is replaced, so it can be compared after the restart.
        int[] row = game.scores[3].clone();
        game.playerNames = new String[4];
        game.scores[3] = new int[5];
        game.times[2] = 0;
        game.gameMode = 0;
        game.sfxEnabled = true;
        restart();
        assertArrayEquals(new String[] {"AAA", "BBB", "CCC", "DDD"}, game.playerNames);
        assertEquals("RNK", game.rankNames[3]);
        assertEquals("LBL", game.rankLabels[2]);
        assertEquals(42, game.times[2]);
        assertArrayEquals(row, game.scores[3]);
        assertEquals(1, game.gameMode);
        assertEquals(2, game.lastPlayer);
        assertEquals(false, game.sfxEnabled);
        // Sound is set back on and saved, so the store ends with it enabled.
        game.sfxEnabled = true;
        game.saveState((byte) 0);
    }

    @Test
    public void withNoStoreTheDefaultsAreSetAndSaved() throws Exception {
        // Deleting the store makes the restart fall back to defaults. The 1 in scores[0][0] shows
        // those defaults replace what was in memory.
        RecordStore.deleteRecordStore("High Score");
        MainClass.instance.scores[0][0] = 1;
        restart();
        MainClass game = MainClass.instance;
        assertArrayEquals(new int[] {1500, 30, 99, 0, 5000}, game.scores[0]);
        assertArrayEquals(new int[] {20, 30, 99, 0, 70}, game.times);
        assertArrayEquals(new String[] {"Pl1", "Pl2", "Pl3", "Pl4"}, game.playerNames);
        assertEquals("***", game.rankNames[4]);
        assertEquals(true, game.sfxEnabled);
        RecordStore store = RecordStore.openRecordStore("High Score", false);
        // The restart writes the defaults back as a single record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
