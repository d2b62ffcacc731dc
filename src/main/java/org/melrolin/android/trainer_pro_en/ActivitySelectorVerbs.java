/*
 * Same selector, but VerbAdaptor draws the rows from names and secondary texts, with fast
 * scrolling for long lists.
 */
package org.melrolin.android.trainer_pro_en;

import android.widget.ListView;

import java.util.logging.Logger;

public class ActivitySelectorVerbs extends ActivitySelector
{
    private static Logger logger = Logger.getLogger("trainer");

    @Override
    protected void setupAdaptor()
    {
        setListAdapter(new VerbAdaptor(this, mNames, mSecondary));
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
    }
}
