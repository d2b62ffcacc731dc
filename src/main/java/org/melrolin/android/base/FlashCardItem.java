package org.melrolin.android.base;

import java.io.Serializable;

/**
 * One card of a drill: its id, its level (0: not learned yet, a "bad" card) and the day it is due.
 */
public class FlashCardItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mId;
    private int mLevel = 0;
    private short mDay = 0;

    public FlashCardItem(String id)
    {
        mId = id;
    }

    public String IdString()
    {
        return mId;
    }

    public boolean IsBad()
    {
        return mLevel == 0;
    }

    public boolean IsDue(short today)
    {
        return !IsBad() && mDay <= today;
    }

    /**
     * Known moves the card one level up and its day 1, 2, 4 ... days ahead (512 at most); not
     * known makes it a bad card again.
     */
    public void Grade(boolean known, short today)
    {
        mLevel = known ? mLevel + 1 : 0;
        mDay = (short) (known ? today + (1 << Math.min(mLevel - 1, 9)) : today);
    }
}
