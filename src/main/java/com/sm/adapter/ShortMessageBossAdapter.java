package com.sm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.bean.ShortMessage;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * Boss message list on ShortMessageAdapter's item_message row. Boss messages carry a sender but
 * no read flag: the date line shows "sender date", and every row gets the read colour.
 */
public class ShortMessageBossAdapter extends ShortMessageAdapter {

    public ShortMessageBossAdapter(Context context, ArrayList<ShortMessage> shortMessages) {
        super(context, shortMessages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ShortMessage message = mShortMessages.get(position);
        ((TextView) view.findViewById(R.id.tv_datetime)).setText(message.getSender() + "\u3000" + message.getDatetime());
        ((TextView) view.findViewById(R.id.tv_flag_new)).setText("");
        view.findViewById(R.id.pnl_message).setBackgroundColor(bkgColors[0]);
        return view;
    }
}
