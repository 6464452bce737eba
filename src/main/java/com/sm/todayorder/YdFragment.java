/*
 * Displays the YD entries from the host activity, or the empty-data image when the list is null or
 * empty. On a tap it sends both the entry's id and its yd value to the host through
 * YdDetailListener. setYdList stores the list and flags it; notifyList builds a fresh YdAdapter
 * and switches the views, either when the host calls it or when onCreateView sees the flag.
 */
package com.sm.todayorder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.ssd.R;

import java.util.ArrayList;

public class YdFragment extends Fragment {

	@ViewInject(R.id.iv_null_data)
	ImageView null_data;
	@ViewInject(R.id.list)
	ListView list;

	YdAdapter adapter;
	ArrayList<YdInfo> ydList;
	View rootView;

	/**
	 * Pending-data flag: set by setYdList, cleared at the end of notifyList.
	 */
	boolean isChange = false;

	YdDetailListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the hosting activity implements YdDetailListener.
		listener = (YdDetailListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_today_yd, container,
					false);
		}
		// A reused rootView may still belong to the previous container and must be detached before
		// being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		ViewUtils.inject(this, rootView);
		if (isChange) {
			notifyList();
		}
		return rootView;
	}

	public void setYdList(ArrayList<YdInfo> ydList) {
		this.ydList = ydList;
		isChange = true;
	}

	public void notifyList() {
		if (ydList != null && ydList.size() > 0) {
			null_data.setVisibility(View.GONE);
			adapter = new YdAdapter(getActivity(), ydList);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			null_data.setVisibility(View.GONE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					YdInfo yd = ydList.get(position);
					// The yd value travels with the id so the host can pass it on to the detail
					// screen.
					listener.getYdDetail(yd.getId(), yd.getYd());
				}
			});
		} else {
			null_data.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		isChange = false;
	}

	public interface YdDetailListener {
		public void getYdDetail(String yid, String yd);
	}
}
