/*
 * Binds Staff entries to rows holding one checkbox labelled with the staff name, keeping each
 * Staff's selected flag in step with its checkbox. getView restores the checkbox from isSelected
 * and attaches a click listener bound to that row's position, which writes the new state back.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sm.bean.Staff;
import com.sm.ssd.R;

import java.util.ArrayList;

public class StaffAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Staff> mStaffs;
	private LayoutInflater inflater;

	public StaffAdapter(Context context, ArrayList<Staff> staffs) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mStaffs = staffs;
	}

	@Override
	public int getCount() {
		return mStaffs.size();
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

			convertView = inflater.inflate(R.layout.item_staff, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chk_staff);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Staff staff = mStaffs.get(position);
		// A new listener is set on every bind because a recycled checkbox would otherwise still
		// point at its old position.
		holder.checkBox.setOnClickListener(new onCheckBoxClick(position));
		// setChecked does not fire the OnClickListener, so restoring the state here writes nothing
		// back.
		holder.checkBox.setChecked(staff.isSelected());
		holder.checkBox.setText(" " + staff.getName());

		return convertView;
	}

	private class ViewHolder {
		TextView staff;
		CheckBox checkBox;
	}

	class onCheckBoxClick implements View.OnClickListener {
		int mIndex;

		public onCheckBoxClick(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			// By the time the click listener runs, CompoundButton has already toggled the box, so
			// this reads the new state.
			boolean isChecked = ((CheckBox) v).isChecked();
			mStaffs.get(mIndex).setSelected(isChecked);
		}
	}
}
