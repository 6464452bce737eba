/*
 * Shows toasts that use the toast_sd layout. The first makeText swaps network exception names for
 * user messages, drops other text containing Exception, and reuses one static Toast, so each new
 * message replaces the previous view. The second builds a fresh Toast and returns it unshown.
 */
package com.sm.open;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.ssd.R;

public class SDToast extends Toast {

	private static Toast result;

	public SDToast(Context context) {
		super(context);
	}

	public static void makeText(Context context, String message, int time) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_sd, null);

		// Order matters: java.net.SocketTimeoutException contains Timeout, so it is replaced here
		// before the generic Exception check can discard it.
		if (message.indexOf("Timeout") != -1) {
			message = "网络不好, 请重试!";
		} else if (message.indexOf("Host") != -1) {
			message = "您的手机为未连接网络, 请检查设置!";
		} else if (message.indexOf("Exception") != -1) {
			return;
		}

		TextView text = (TextView) layout.findViewById(R.id.message);
		text.setText(message);
		if(result == null){
			result = new SDToast(context);
		}
		result.setView(layout);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(time);
		result.show();
	}

	public static Toast makeText(Context context, int resourceId,
			CharSequence text, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_sd, null);
		TextView tv = (TextView) layout.findViewById(R.id.message);

		tv.setText(text);
		result.setView(layout);
		return result;
	}

}
