package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Drills: joining cards, the schedule, and their files.
 */
public class FlashCardTest
{
    static List<String> ids(List<FlashCardItem> cards)
    {
        String[] ids = new String[cards.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = cards.get(i).IdString();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void joinKeepsProgressAddsAndDrops()
    {
        FlashCardSet set = new FlashCardSet();
        assertEquals(2, set.JoinCards(Arrays.asList("a,Present,1", "b,Present,1")));
        set.GetCards().get(0).Grade(true, (short) 100);
        assertEquals(2, set.JoinCards(Arrays.asList("a,Present,1", "c,Present,1")));
        assertEquals(0, set.JoinCards(Arrays.asList("a,Present,1", "c,Present,1")));
        assertEquals(1, set.NumCardsBads());
        assertEquals(1, set.NumCardScheduled((short) 101));
        set.SetTitle("My drill/1");
        assertEquals("My+drill%2F1", set.Filename());
    }

    @Test
    public void gradingSchedulesAndResetStartsAgain()
    {
        FlashCardSet set = new FlashCardSet();
        set.JoinCards(Arrays.asList("a", "b", "c"));
        FlashCardItem a = set.GetCards().get(0), b = set.GetCards().get(1);
        a.Grade(true, (short) 10);
        a.Grade(true, (short) 11);
        b.Grade(true, (short) 10);
        // a: level 2, due on day 13; b: level 1, due on day 11
        assertEquals(Arrays.asList("b", "c"), ids(set.CardsToTrain((short) 12)));
        assertEquals(Arrays.asList("a", "b", "c"), ids(set.CardsToTrain((short) 13)));
        b.Grade(false, (short) 13);
        assertEquals(2, set.NumCardsBads());
        set.Reset();
        assertEquals(3, set.NumCardsBads());
        assertEquals(0, set.NumCardScheduled((short) 20));
    }

    @Test
    public void filesKeepABackupAndJunkFailsToLoad() throws Exception
    {
        File dir = new File("target/drills");
        dir.mkdirs();
        String name = dir + "/drill";
        FlashCardSet set = new FlashCardSet();
        set.SetTitle("first");
        FileCache.WriteToFile(name, set, true, 111, true);
        set.SetTitle("second");
        FileCache.WriteToFile(name, set, true, 111, true);
        assertEquals("second", ((FlashCardSet) FileCache.ReadFromFile(name, true, true)).Title());
        assertEquals("first", ((FlashCardSet) FileCache.ReadFromFile(name + "[backup]", true, true)).Title());
        FileOutputStream out = new FileOutputStream(name);
        out.write("junk".getBytes());
        out.close();
        assertThrows(Exception.class, () -> FileCache.ReadFromFile(name, true, true));
    }
}
