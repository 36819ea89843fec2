package org.velbemex.askislam.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.velbemex.askislam.R;
import org.velbemex.askislam.data.Item;
import org.velbemex.askislam.data.TopicItem;

public class QuestionAdapter extends ArrayAdapter<Item> {
    private final Activity context;
    private final List<Item> items;

    public QuestionAdapter(Activity context, List<Item> items) {
        super(context, R.layout.row_layout, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ViewHolder buffer the assess to the individual fields of the row
        // layout
        ViewHolder holder;
        // Recycle existing view if passed as parameter
        // This will save memory and time on Android
        // This only works if the base layout for all classes are the same
        View rowView = convertView;
        if (rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.row_layout, null);
            // cache view fields into the holder
            holder = new ViewHolder();
            holder.text = rowView.findViewById(R.id.rowTitle);
            holder.subText = rowView.findViewById(R.id.rowSubTitle);
            holder.count = rowView.findViewById(R.id.rowCount);
            // associate the holder with the view for later reuse
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.setItem(context, items.get(position));

        return rowView;
    }

    static class ViewHolder {
        public TextView text;
        public TextView subText;
        public TextView count;

        public void setItem(Context context, Item item) {
            text.setText(item.getText());

            if (item instanceof TopicItem) {
                TopicItem topicItem = (TopicItem)item;
                this.subText.setText(topicItem.getSubText());
                this.count.setText(topicItem.getCount());

                @SuppressWarnings("deprecation")
                int styleId = android.R.style.TextAppearance_Large;
                text.setTextAppearance(context, styleId);
            }
            else {
                this.subText.setText("");
                this.count.setText("");

                @SuppressWarnings("deprecation")
                int styleId = android.R.style.TextAppearance_Medium;
                text.setTextAppearance(context, styleId);
            }

            this.subText.setVisibility(TextUtils.isEmpty(this.subText.getText()) ? View.GONE : View.VISIBLE);
            this.count.setVisibility(TextUtils.isEmpty(this.count.getText()) ? View.GONE : View.VISIBLE);
        }
    }
}
