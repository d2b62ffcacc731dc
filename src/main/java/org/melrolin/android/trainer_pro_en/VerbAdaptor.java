package org.melrolin.android.trainer_pro_en;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.melrolin.android.base.WordListAdapter;

/**
 * The verb selector's rows: a checkable verb title with its translation, when there is one, on a
 * second line.
 */
public class VerbAdaptor extends WordListAdapter
{
    private final String[] mSecondary;

    public VerbAdaptor(Context context, String[] names, String[] secondary)
    {
        super(context, android.R.layout.simple_list_item_multiple_choice, names);
        mSecondary = secondary;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView row = (TextView) super.getView(position, convertView, parent);
        if (mSecondary != null && !mSecondary[position].isEmpty()) {
            row.setText(getItem(position) + "\n" + mSecondary[position]);
        }
        return row;
    }
}
