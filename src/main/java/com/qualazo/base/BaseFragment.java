/*
 * Shared base for the app's fragments: onCreate binds the host activity, a loading dialog, an
 * image loader and a Gson instance, and the helpers start activities, show short toasts and log
 * under a tag. Subclasses must let super.onCreate run before using these fields, since they stay
 * null until then.
 */
package com.qualazo.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualazo.MainActivity;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.Logger;
import com.qualazo.utils.ToastUtils;

public class BaseFragment extends Fragment {
	protected String TAG;
	protected MainActivity activity;
	protected Dialog progressDialog;
	protected ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag comes from the host activity's class, so all fragments in one activity log under
		// the same name.
		TAG = getActivity().getClass().getSimpleName();
		// Throws ClassCastException if the host is not a MainActivity.
		activity = (MainActivity) getActivity();
		progressDialog = DialogUtils.createLoadingDialog(activity);
		imageLoader = ImageLoader.getInstance();
		gson = new Gson();
	}

	protected Gson gson;

	protected void intent2Activity(Class<? extends Activity> tarActivity) {
		Intent intent = new Intent(activity, tarActivity);
		startActivity(intent);
	}

	protected void showToast(String msg) {
		ToastUtils.showToast(getActivity(), msg + " ", Toast.LENGTH_SHORT);
	}

	protected void showLog(String msg) {
		Logger.show(TAG, msg);
	}
}
