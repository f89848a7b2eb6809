/*
 * Feeds ScreenElements to a ListView as single-line text rows, one per element, in list order.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        super(context, android.R.layout.simple_list_item_1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework's simple_list_item_1 row is a bare TextView, so the cast holds. The base
        // adapter fills it with the item's toString, which is replaced here by the element's title
        // in the app's list text colour.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        row.setTextColor(getContext().getColor(R.color.list_view_text_color));
        return row;
    }
}
