package org.melrolin.android.base;

import android.content.Context;
import android.widget.ArrayAdapter;

// A list of words, one a row of the layout given.
public class WordListAdapter extends ArrayAdapter<String>
{
    public WordListAdapter(Context context, int layout, String[] words)
    {
        super(context, layout, words);
    }
}
