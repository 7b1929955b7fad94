/*
 * Supplies Button views to an AdapterView, one per entry in the given list. Only the list size is
 * used: every cell gets the same text and white colour, and each button's id is set to its
 * position.
 */
package com.jalsarex.module.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

public class ButtonAdapter extends BaseAdapter {

    private Context mContext;

    List<Button> buttons;


    public ButtonAdapter(Context c, List<Button> buttons ) {
        mContext = c;
        this.buttons = buttons;
    }

    @Override
    public int getCount() {

        return buttons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;

        // A new button is built only when there is no recycled view. A recycled view is cast back
        // to Button and reused, so the text, colour and id below are reset on every call.
        if (convertView == null) {
            button = new Button(mContext);
            button.setLayoutParams(new AbsListView.LayoutParams(100, 55));
            button.setPadding(8, 8, 8, 8);
        }
        else {
            button = (Button) convertView;
        }



        button.setText("fsafa");
        button.setTextColor(Color.WHITE);
        button.setId(position);

        return button;
    }
}
