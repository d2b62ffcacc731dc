package org.melrolin.android.base;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drill: a title and its cards, kept in order.
 */
public class FlashCardSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mTitle = "";
    private List<FlashCardItem> mCards = new ArrayList<FlashCardItem>();

    // today as a day number
    public static short Now()
    {
        return (short) (System.currentTimeMillis() / (24L * 3600 * 1000));
    }

    public void SetTitle(String title)
    {
        mTitle = title;
    }

    public String Title()
    {
        return mTitle;
    }

    // the URL-encoded title
    public String Filename()
    {
        try {
            return URLEncoder.encode(mTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public List<FlashCardItem> GetCards()
    {
        return mCards;
    }

    /**
     * Makes the cards those of ids, in that order: a card that stays keeps its progress. Returns
     * how many cards were added or dropped.
     */
    public int JoinCards(List<String> ids)
    {
        Map<String, FlashCardItem> old = new HashMap<String, FlashCardItem>();
        for (FlashCardItem card : mCards) {
            old.put(card.IdString(), card);
        }
        List<FlashCardItem> cards = new ArrayList<FlashCardItem>(ids.size());
        int added = 0;
        for (String id : ids) {
            FlashCardItem card = old.remove(id);
            if (card == null) {
                card = new FlashCardItem(id);
                added++;
            }
            cards.add(card);
        }
        mCards = cards;
        return added + old.size();
    }

    public int NumCards()
    {
        return mCards.size();
    }

    public int NumCardsBads()
    {
        int n = 0;
        for (FlashCardItem card : mCards) {
            n += card.IsBad() ? 1 : 0;
        }
        return n;
    }

    public int NumCardScheduled(short today)
    {
        int n = 0;
        for (FlashCardItem card : mCards) {
            n += card.IsDue(today) ? 1 : 0;
        }
        return n;
    }

    // the cards to train today: those due, then those not learned yet
    public List<FlashCardItem> CardsToTrain(short today)
    {
        List<FlashCardItem> due = new ArrayList<FlashCardItem>();
        List<FlashCardItem> bad = new ArrayList<FlashCardItem>();
        for (FlashCardItem card : mCards) {
            if (card.IsDue(today)) {
                due.add(card);
            } else if (card.IsBad()) {
                bad.add(card);
            }
        }
        due.addAll(bad);
        return due;
    }

    public void Reset()
    {
        for (FlashCardItem card : mCards) {
            card.Grade(false, (short) 0);
        }
    }
}
