/*
 * Shows a paged list of messages for the device id held in App.currentWatchId, with pull-down
 * refresh and pull-up load-more. initView wires the refresh layout and list, then requests page
 * "1". onRefresh empties the list and asks for page "1" again, while onLoad asks for the page
 * after the last one that brought items. Every reply goes through OnOkgetMessageList, which
 * appends to the single messageInfoList that the adapter reads. Back, by button or by system key,
 * opens MainActivity.
 */
package com.qualazo.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.adapters.MessageAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.GetMessageList;
import com.qualazo.datamodel.MessageInfo;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.listrefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageManagementActivity extends BaseActivity implements android.view.View.OnClickListener, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	
	private SwipeRefreshLayout messageSRL;
	private ListView messageLV;
	private MessageAdapter messageAdapter;
	/**
	 * Holds every page loaded so far; only onRefresh clears it.
	 */
	private List<MessageInfo> messageInfoList;
	
	/**
	 * Last page number that brought items, kept as a string and passed as-is to the request;
	 * onLoad parses it and onRefresh resets it to "1".
	 */
	private String page = "1";

	@Override
	public int getLayoutId() {
		return R.layout.activity_message_management;
	}
	
	public MessageManagementActivity() {
		super();
		messageInfoList = new ArrayList<MessageInfo>();
	}

	@Override
	public void initView() {
		setViewAndListener();
		GetMessageList(page);
	}
	
	
	/*
	 * 获取消息列表
	 */
	private void GetMessageList(String page) {
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		// Shown before the request is queued and dismissed by whichever listener fires, so each
		// request closes it once.
		progressDialog.show();
		App.addRequest(
				ApiRequest.getMessageList(tokenid, device_id, page, "13", new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// Any reply that arrives, even one whose status is the error branch, sets
						// the NewMessage flag in sbd_preference to false.
						PreferenceHelper.write(MessageManagementActivity.this, "sbd_preference", "NewMessage", false);
						progressDialog.dismiss();
						OnOkgetMessageList(json, page);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");

					}

				}), "GetMessageList");
	}
	
	/*
	 * 请求数据成功后的解析与封装
	 */
	private void OnOkgetMessageList(String json, String page) {
		GetMessageList objJson = gson.fromJson(json, GetMessageList.class);
		// Status "1" takes the error branch: its msg is shown and the list stays as it was.
		if (objJson.getStatus().equals("1")) {
			showToast(objJson.getMsg());
		} else {
			if (objJson.getData().size() >= 1) {
				List<MessageInfo> messageInfo = objJson.getData();
				messageInfoList.addAll(messageInfo);
				// Only a page that brought items counts as loaded.
				this.page = page;
				// One adapter over the accumulated list; later pages only notify it.
				if (messageAdapter == null) {
					messageAdapter = new MessageAdapter(this, messageInfoList);
					messageLV.setAdapter(messageAdapter);
				} else {
					messageAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty page leaves page unchanged, so the next load-more asks for the same
				// number again.
				showToast("亲,没有更多了哦!");
			}
		}
	}
	
	
	@SuppressLint("ResourceAsColor")
	private void setViewAndListener() {
		messageSRL = (SwipeRefreshLayout) findViewById(R.id.message_SRL);
		messageSRL.setOnLoadListener(this);
		messageSRL.setOnRefreshListener(this);
		// 设置颜色属性的时候一定要注意是引用了资源文件还是直接设置16进制的颜色，因为都是int值容易搞混
		messageSRL.setColor(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// BOTH turns on pull-down and pull-up, which reach onRefresh and onLoad.
		messageSRL.setMode(SwipeRefreshLayout.Mode.BOTH);
		findViewById(R.id.back).setOnClickListener(this);
		messageLV = (ListView) findViewById(R.id.message_LV);

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			intent2Activity(MainActivity.class);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this screen, and MainActivity is then started as well.
		super.onBackPressed();
		intent2Activity(MainActivity.class);
	}

	@Override
	public void onLoad() {
		// The page number is kept as a string, so each load-more asks for the next one. For example,
		// after "1" it asks for "2", whose items are appended to messageInfoList; page becomes "2"
		// only once that page brings items.
		GetMessageList(String.valueOf(Integer.valueOf(page) + 1));
		// The loading indicator closes right after the request is queued, not when its reply
		// arrives.
		messageSRL.setLoading(false);

	}

	@Override
	public void onRefresh() {
		// Starting over from page "1" with an empty list, so the first page's items are appended
		// to nothing.
		page = "1";
		messageInfoList.clear();
		GetMessageList(page);
		// As with load-more, the spinner closes once the request is queued.
		messageSRL.setRefreshing(false);

	}

}
