/*
 * Shows an app-market list: on view creation it registers a receiver for download broadcasts, then
 * requests one page of applications and fills a ListView through AppMarketAdapter. Tapping a row's
 * download button records that app's id in downPosition and starts a download half a second later.
 * Progress broadcasts then write the progress into the matching Application and refresh the
 * adapter, whose getView draws it and disables the button. The receiver lives from onCreateView to
 * onDestroyView, and the tabs, category label and pull-up load only show toasts or end the loading
 * indicator.
 */
package com.qualazo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.datamodel.app.Application;
import com.qualazo.datamodel.app.GetApplicationList;
import com.qualazo.utils.DownloadManager;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;
import com.qualazo.view.button.SubmitProcessButton;
import com.qualazo.view.button.processbutton.ProgressGenerator;
import com.qualazo.view.listrefresh.SwipeRefreshLayout;
import com.qualazo.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class AppMarketFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnLoadListener {

	private View view;
	private SegmentedRadioGroup switchSRG;
	private RadioButton recommendRB, appRB;
	private ListView appLV;
	private SwipeRefreshLayout appSPL;
	/**
	 * Page and page size are sent as strings, and page stays "1" because nothing here changes it.
	 */
	private String page = "1";// 页码
	private final String psize = "8";// 每页条数
	/**
	 * Replaced wholesale by each successful response; the adapter holds this same list by
	 * reference, so the receiver's updates show on the next notifyDataSetChanged.
	 */
	private List<Application> applicationList = new ArrayList<Application>();
	private AppMarketAdapter appMarketAdapter;
	// 下载接收
	private AppDownReceiver appDownReceiver;
	// app 当前下载进度
	private String downProgress = "0";
	/**
	 * Numeric id of the app whose download was last started, or -1 before any tap; getView and the
	 * receiver match items against it by parsing Application.getId as an int.
	 */
	private int downPosition = -1;

	public AppMarketFragment() {

	}

	/**
	 * Instance method that returns a new fragment; it needs an existing instance to be called and
	 * passes no arguments.
	 */
	public AppMarketFragment newInstance() {
		AppMarketFragment mFragment = new AppMarketFragment();

		return mFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// paired with the register in onCreateView
		getActivity().unregisterReceiver(appDownReceiver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frag_appmarket, null);
		initView();
		appDownReceiver = new AppDownReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppDownReceiver.Action);
		filter.addAction(AppDownReceiver.Action_app_Progress);
		// Registered before the data request returns, so a progress broadcast can arrive while
		// appMarketAdapter is still null, which onReceive checks for.
		getActivity().registerReceiver(appDownReceiver, filter);
		return view;
	}

	private void initView() {
		setViewAndListener();
		// Relies on progressDialog and gson from BaseFragment.onCreate, which runs before
		// onCreateView.
		GetApplicationList(page, psize);
	}

	@SuppressLint("ResourceAsColor")
	private void setViewAndListener() {
		TextView titleName = (TextView) view.findViewById(R.id.title_name);
		// When no watch is selected, the title keeps the layout's text.
		if (App.currentWatch != null) {
			String name = App.currentWatch.getName();
			titleName.setText(name);
		}
		view.findViewById(R.id.classification_TV).setOnClickListener(this);
		appLV = (ListView) view.findViewById(R.id.app_LV);
		recommendRB = (RadioButton) view.findViewById(R.id.recommend_RB);
		recommendRB.setChecked(true);
		appRB = (RadioButton) view.findViewById(R.id.app_RB);
		switchSRG = (SegmentedRadioGroup) view.findViewById(R.id.switch_SRG);
		switchSRG.setOnCheckedChangeListener(this);
		appSPL = (SwipeRefreshLayout) view.findViewById(R.id.app_SPL);
		appSPL.setOnLoadListener(this);
		appSPL.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		appSPL.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
	}

	@Override
	public void onClick(View v) {
		// This toast shows on every click before the per-view one, so tapping the category label
		// gives two toasts.
		showToast("应用市场");
		switch (v.getId()) {
		case R.id.classification_TV:
			showToast("分类");
			break;

		default:
			break;
		}
	}

	private void GetApplicationList(String page, String psize) {
		String tokenid = SystemTool.getTokenId(getActivity());
		// Both the success and the error listener dismiss the dialog, so each request closes it
		// once.
		progressDialog.show();
		App.addRequest(ApiRequest.getApplicationList(tokenid, page, psize, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				OnOkGetApplicationList(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络异常,请检查网络状况");
				progressDialog.dismiss();
			}
		}), "GetApplicationList");

	}

	private void OnOkGetApplicationList(String json) {
		GetApplicationList objJson = gson.fromJson(json, GetApplicationList.class);
		// Status "1" counts as failure and only its message is shown; any other status is read as
		// success, and a null status throws NullPointerException here.
		if (objJson.getStatus().equals("1")) {
			showToast(objJson.getMsg());
		} else {
			applicationList = objJson.getData();
			// A null data list throws here; an empty one only shows a toast, leaving any adapter
			// set earlier on the list view.
			if (applicationList.size() < 1) {
				showToast("亲,没有更多了哦!");
			} else {
				appMarketAdapter = new AppMarketAdapter(getActivity(), applicationList);
				appLV.setAdapter(appMarketAdapter);
			}
		}
	}

	/**
	 * Row adapter over the Application list; a position indexes straight into the list and also
	 * serves as the item id.
	 */
	class AppMarketAdapter extends BaseAdapter {
		private List<Application> applicationList = new ArrayList<Application>();
		private KJBitmap kjb = new KJBitmap();
		private Activity act;

		public AppMarketAdapter(Activity act, List<Application> applicationList) {
			this.act = act;
			this.applicationList = applicationList;
		}

		@Override
		public int getCount() {

			return applicationList.size();
		}

		@Override
		public Object getItem(int position) {

			return applicationList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not reused, so the disabled
			// state and progress set below never carry over to another row.
			View view = LayoutInflater.from(act).inflate(R.layout.item_app, null);
			TextView describe_TV = (TextView) view.findViewById(R.id.describe_TV);
			TextView name_TV = (TextView) view.findViewById(R.id.name_TV);
			ImageView header_IV = (ImageView) view.findViewById(R.id.header_IV);
			final SubmitProcessButton downSPB = (SubmitProcessButton) view.findViewById(R.id.app_down_spb);
			view.setTag(AppMarketFragment.this.view);
			final Application application = applicationList.get(position);
			String des = application.getApp_description();
			String name = application.getApp_name();
			String pic = application.getApp_picture();
			describe_TV.setText(des);
			name_TV.setText(name);
			// Loads the app picture into the header image, with the launcher icon as placeholder.
			kjb.displayWithLoadBitmap(header_IV, pic, R.drawable.ic_launcher);
			// 判断当前item是否需要显示进度
			if (downPosition == Integer.valueOf(application.getId())) {
				downSPB.setProgress(Integer.valueOf(application.getProgress()));
				downSPB.setEnabled(false);
			}

			downSPB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one download is tracked at a time: a later tap moves downPosition to
					// the new app, and earlier rows stop matching.
					downPosition = Integer.valueOf(application.getId());
					// Created inside a click on the UI thread, so the runnable runs on the main
					// thread after 500 ms.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							String url = "http://dldir1.qq.com/qqfile/qq/QQ7.9/16638/QQ7.9.exe";
							// The download URL is fixed and does not depend on the tapped
							// application.
							DownloadManager manager = new DownloadManager(act, false, url);
							manager.downloadResources();
						}
					}, 500);
				}
			});

			return view;
		}

		ProgressGenerator.OnCompleteListener pro = new ProgressGenerator.OnCompleteListener() {

			@Override
			public void onComplete() {
				ToastUtils.showToast(act, "安装完毕", Toast.LENGTH_LONG);
			}
		};
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs only shows a toast; the list is not reloaded.
		switch (checkedId) {
		case R.id.recommend_RB:
			showToast("推荐");
			break;
		case R.id.app_RB:
			showToast("应用");
			break;
		default:
			break;
		}
	}

	// 接收下载进度
	class AppDownReceiver extends BroadcastReceiver {
		/**
		 * Action is registered in onCreateView, but onReceive handles only Action_app_Progress, so
		 * Action broadcasts fall to the default case.
		 */
		public static final String Action = "android.intent.action.App_Down";
		public static final String Action_app_Progress = "android.intent.action.App_Down_Progrss";

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case Action_app_Progress:
				// The progress value is read from an extra whose key is the action string itself.
				downProgress = intent.getStringExtra(Action_app_Progress);
				Integer.valueOf(downProgress);
				// Every app whose parsed id equals downPosition gets the new progress; a
				// non-numeric id throws NumberFormatException.
				for (int i = 0; i < applicationList.size(); i++) {
					Application app = applicationList.get(i);
					if (Integer.valueOf(app.getId()) == downPosition) {
						app.setProgress(downProgress);
					}
				}
				// the list may not have loaded yet
				if (appMarketAdapter != null) {
					appMarketAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onLoad() {
		// 结束刷新
		appSPL.setLoading(false);
	}

}
