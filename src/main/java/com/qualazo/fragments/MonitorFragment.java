/*
 * Shows a monitor screen with a number field prefilled from the device's own line number and a
 * button whose background switches between two drawables depending on whether the field has text;
 * tapping it only shows a toast.
 */
package com.qualazo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.base.BaseFragment;

/**
 * 监听
 *
 */
public class MonitorFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private TextView title_name_tv;
	private EditText monitorET;
	private TextView monitorTV;

	
	/**
	 * 新实例该页
	 */
	public MonitorFragment newInstance() {
		MonitorFragment mFragment = new MonitorFragment();
		return mFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frag_monitor, null);
		initView();
		getPhone();
		return view;
	}
	
	/**
	 * Reads the device line number. If it contains "+86", the first three characters are dropped,
	 * so "+86123" becomes "123".
	 */
	private void getPhone(){
		//当前手机号码显示在输入框
				TelephonyManager tm = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE);
				String phoneNo = tm.getLine1Number();
				if(phoneNo!=null&&!phoneNo.equals(0)){
					if(phoneNo.indexOf("+86")!=-1){
						phoneNo = phoneNo.substring(3);
					}
					monitorET.setText(phoneNo);
				}
		
	}
	
	private void initView(){
		title_name_tv = (TextView) view.findViewById(R.id.title_name_tv);
		title_name_tv.setText("监听");
		monitorET = (EditText) view.findViewById(R.id.monitor_ET);
		monitorET.addTextChangedListener(monitorTW);
		monitorTV = (TextView) view.findViewById(R.id.monitor_TV);
		monitorTV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monitor_TV:
			showToast("监听");
			break;

		default:
			break;
		}
	}
	

	/**
	 * onTextChanged keeps the latest text, and afterTextChanged uses it to pick the button
	 * background: one drawable for non-empty text, another once the field is cleared.
	 */
	TextWatcher monitorTW = new TextWatcher() {
		
		private CharSequence cs;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			cs = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(cs.length()>0){
				monitorTV.setBackgroundResource(R.drawable.selected_bule);
			}else if(cs.length()<=0){
				monitorTV.setBackgroundResource(R.drawable.not);
			}
		}
	};
}
