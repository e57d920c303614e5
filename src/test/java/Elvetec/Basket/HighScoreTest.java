/*
 * Opens the records screen with values planted in MainClass's tables, then checks how the Shootout
 * and Slam Dunk tables are written out. It clears the Slam Dunk table and restarts to see which
 * values reached the store.
 */
package Elvetec.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest extends GameTest {

    @Test
    public void switchesTablesClearsTheShownOneAndSaves() throws Exception {
        MainClass.instance.cursor = 0;
        MainClass.instance.times[0] = 33;
        MainClass.instance.times[3] = 5;
        MainClass.instance.times[4] = 95;
        MainClass.instance.scores[1][4] = 8005;
        MainClass.instance.rankLabels[1] = "ZZZ";
        menu(2);
        assertEquals("Shootout records", current().getTitle());
        assertTrue(text().contains("*** 33/"));
        assertTrue(text().contains("''05"));
        command("Slam Dunk");
        assertEquals("Slam dunk records", current().getTitle());
        // The score 8005 in scores[1][4] is shown as 80.05 beside its rank label.
        assertTrue(text().contains("ZZZ    80.05"));
        command("Clear records");
        assertEquals("Slam dunk records", current().getTitle());
        assertTrue(text().contains("***    70"));
        // Clearing reset times[4] to 70 and saved it. This 1 is set only in memory, and after
        // leaving by Main Menu the restart reads 70, not 1, while the Shootout entry of 33
        // survives.
        MainClass.instance.times[4] = 1;
        command("Main Menu");
        restart();
        assertEquals(70, MainClass.instance.times[4]);
        assertEquals(5000, MainClass.instance.scores[1][4]);
        assertEquals(33, MainClass.instance.times[0]);
    }
}
