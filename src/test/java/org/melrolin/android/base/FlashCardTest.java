/*
 * Checks that JoinCards returns the number of cards added plus dropped, keeps a graded card's
 * schedule, and that Filename URL-encodes the title.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Drills: joining cards keeps the progress of those that stay.
 */
public class FlashCardTest
{
    @Test
    public void joinKeepsProgressAddsAndDrops()
    {
        FlashCardSet set = new FlashCardSet();
        assertEquals(2, set.JoinCards(Arrays.asList("a,Present,1", "b,Present,1")));
        set.GetCards().get(0).Grade(true, (short) 100);
        // Adding c and dropping b counts 2, while a keeps the grade it got at day 100.
        assertEquals(2, set.JoinCards(Arrays.asList("a,Present,1", "c,Present,1")));
        // Joining the same list again changes nothing.
        assertEquals(0, set.JoinCards(Arrays.asList("a,Present,1", "c,Present,1")));
        assertEquals(1, set.NumCardsBads());
        assertEquals(1, set.NumCardScheduled((short) 101));
        set.SetTitle("My drill/1");
        assertEquals("My+drill%2F1", set.Filename());
    }
}
