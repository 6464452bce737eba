/*
 * Shows a list of order entries supplied by the host activity, or an empty-data image when the
 * list is null or empty, and reports a tapped entry's id back to the host. setList only stores the
 * data and marks it pending. notifyList binds it, and runs either when the host calls it or from
 * onCreateView when a change is pending. The root view is inflated once and reused each time the
 * fragment's view is recreated.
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

public class OrderFragment extends Fragment {

	@ViewInject(R.id.iv_null_data)
	ImageView null_data;
	@ViewInject(R.id.list)
	ListView list;
	View rootView;

	/**
	 * True while a list from setList has not yet been bound to the views; notifyList clears it.
	 */
	boolean isChange = false;
	ArrayList<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	OrderAdapter adapter;

	OrderDetailListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OrderDetailListener, or this cast throws ClassCastException.
		listener = (OrderDetailListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_today_order,
					container, false);
		}
		// The cached view may still sit in an earlier container; detaching it lets it be returned
		// and added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		ViewUtils.inject(this, rootView);
		if (isChange) {
			// Binds data that arrived while no view existed, for example before this tab was first
			// shown.
			notifyList();
		}
		return rootView;
	}

	public void setList(ArrayList<OrderInfo> orderInfoList) {
		this.orderInfoList = orderInfoList;
		isChange = true;
	}

	/**
	 * Needs null_data and list injected, so it can only bind after onCreateView has run.
	 */
	public void notifyList() {
		if (orderInfoList != null && orderInfoList.size() > 0) {
			null_data.setVisibility(View.GONE);
			adapter = new OrderAdapter(getActivity(), orderInfoList);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			null_data.setVisibility(View.GONE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes the same list the adapter was built from.
					OrderInfo order = orderInfoList.get(position);
					listener.getOrderDetail(order.getId());
				}
			});
		} else {
			null_data.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		isChange = false;
	}

	public interface OrderDetailListener {
		public void getOrderDetail(String id);
	}

}
