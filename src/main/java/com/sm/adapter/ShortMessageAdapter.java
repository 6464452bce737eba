/*
 * Binds ShortMessage entries to rows with date, title, content and an unread marker, colouring
 * each row by read state rather than by position. Rows are reused through a ViewHolder kept in the
 * view tag. Every field is rewritten on bind, so a recycled row carries nothing over.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.ShortMessage;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ShortMessageAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<ShortMessage> mShortMessages;
	private LayoutInflater inflater;
	
	/**
	 * Index 0 is the background for read messages and index 1 the one for unread messages.
	 */
	int[] bkgColors = new int[] { 0xff5794c3, 0xffe5734f };

	public ShortMessageAdapter(Context context,
			ArrayList<ShortMessage> shortMessages) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mShortMessages = shortMessages;
	}

	@Override
	public int getCount() {
		return mShortMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.vContainer = convertView.findViewById(R.id.pnl_message);
			holder.tDateTime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			holder.tUnread = (TextView) convertView
					.findViewById(R.id.tv_flag_new);
			holder.tTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShortMessage shortMessage = mShortMessages.get(position);
		holder.tDateTime.setText(shortMessage.getDatetime());
		// Read messages get an empty string, which clears any unread label a recycled row still
		// shows.
		holder.tUnread.setText(shortMessage.isReaded() ? "" : "(未读)");
		holder.tTitle.setText(shortMessage.getTitle());
		holder.tContent.setText(shortMessage.getContent());

		// The label and the colour both come from isReaded, so they match for each row.
		holder.vContainer.setBackgroundColor(shortMessage.isReaded() ? bkgColors[0] : bkgColors[1]);
		return convertView;
	}

	private class ViewHolder {
		View vContainer;
		TextView tTitle, tDateTime, tUnread;
		TextView tContent;
	}
}
