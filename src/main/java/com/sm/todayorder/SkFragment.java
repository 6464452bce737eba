/*
 * Lists the SK entries handed over by the host activity, falling back to the empty-data image when
 * there are none, and passes the tapped entry's id to the host through SkDetailListener. Data
 * comes in through setList, which only records it. notifyList draws it, either at the host's
 * request or when onCreateView finds a pending change.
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

public class SkFragment extends Fragment {
	@ViewInject(R.id.iv_null_data)
	ImageView null_data;
	@ViewInject(R.id.list)
	ListView list;
	View rootView;

	/**
	 * Set by setList and cleared by notifyList; tells onCreateView that skList still needs
	 * binding.
	 */
	boolean isChange = false;

	ArrayList<SkInfo> skList;
	SkAdapter adapter;

	SkDetailListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (SkDetailListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated on the first view creation only; later recreations reuse this tree after
		// detaching it from any old parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_today_sk, container,
					false);
		}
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

	public void setList(ArrayList<SkInfo> skList) {
		this.skList = skList;
		isChange = true;
	}

	/**
	 * Relies on the injected views, so it can only bind once onCreateView has run; each call
	 * builds a new SkAdapter.
	 */
	public void notifyList() {
		if (skList != null && skList.size() > 0) {
			null_data.setVisibility(View.GONE);
			adapter = new SkAdapter(getActivity(), skList);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			null_data.setVisibility(View.GONE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SkInfo sk = skList.get(position);
					listener.getSkDetail(sk.getId());
				}
			});

		} else {
			null_data.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		isChange = false;
	}

	public interface SkDetailListener {
		public void getSkDetail(String id);
	}
}
