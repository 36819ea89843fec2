/*
 * Cursor adapter for search suggestions that draws each row's text1 in white and converts a
 * selected row to the text of its suggestion column.
 */
package org.velbemex.askislam.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import org.velbemex.askislam.data.DatabaseHelper;

public class SuggestionSimpleCursorAdapter extends SimpleCursorAdapter
{
    public SuggestionSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // The row layout must contain android.R.id.text1; otherwise findViewById returns null and
        // setTextColor throws.
        TextView text1 = rowView.findViewById(android.R.id.text1);
        text1.setTextColor(Color.WHITE);
        return rowView;
    }

    @Override
    public CharSequence convertToString(Cursor cur) {
        // The cursor must include this column, since getColumnIndex returns -1 when it is absent.
        int index = cur.getColumnIndex(DatabaseHelper.FIELD_SUGGESTION);
        return cur.getString(index);
    }
}
