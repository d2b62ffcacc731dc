package org.melrolin.android.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the layout given: a name in its android.R.id.text1 over a status in android.R.id.text2.
 * An item's id is its position.
 */
public class TwoLineListAdaptor extends ArrayAdapter<String>
{
    private final List<String> mStatus;

    public TwoLineListAdaptor(Context context, int layout, List<String> names, List<String> status)
    {
        super(context, layout, android.R.id.text1, names);
        mStatus = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text2)).setText(mStatus.get(position));
        return row;
    }
}
