/*
 * Screen for adding or editing one silence period for the current watch, with four wheels for
 * start and end hour and minute, seven weekday check boxes and a label field. The "tag" intent
 * extra picks the mode, and in edit mode a SilenceTimeList extra fills the wheels, label and
 * weekdays and supplies the status and id sent back on save. Check box clicks keep the t1..t7
 * flags matched to the boxes. The confirm button checks the input, builds "HH:mm" strings and a
 * seven-field week string, and queues an add or edit request through App.addRequest. The reply
 * either shows the server message or closes the screen.
 */
package com.qualazo.activities.timemodel;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.disturb.SilenceTimeList;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.time.NumericWheelAdapter;
import com.qualazo.view.time.ScreenInfo;
import com.qualazo.view.time.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑时间界面
 */
public class AddTimeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Weekday flags in 一二三四五六日 order, each "1" for selected or "0" otherwise; they mirror the
	 * check boxes and are joined into the week string in silenceTime.
	 */
	private String t1 = "0";
	private String t2 = "0";
	private String t3 = "0";
	private String t4 = "0";
	private String t5 = "0";
	private String t6 = "0";
	private String t7 = "0";
	/**
	 * Rebuilt on every confirm as seven comma-separated flags, for example "1,0,1,0,0,1,1".
	 */
	private String week = "";
    
	//开始时间
	private WheelView startHourWV;
	//结束时间
	private WheelView endHourWV;
	//开始分钟
	private WheelView startMinWV;
	//结束分钟
	private WheelView endMinWV;
	//标签
	private EditText labelET;
	//一二三四五六日
	private CheckBox week1CB,week2CB,week3CB,week4CB,week5CB,week6CB,week7CB;
	
	//标题名称
	private TextView titleNameTV;
	//标题左边按钮
	private ImageView titleLeftIV;
	
	//静音时间关闭状态
	private String status;
	//加,编辑按钮
	private String tag;
	//静音时间的id
	private String silenceId;
	
	
	@Override
	public int getLayoutId() {
		
		return R.layout.activity_addtime;
	}

	@Override
	public void initView() {
		
		setViewAndListener();
		
	}

	/**
	 * 初始化 view 和  监听器
	 */
	private void setViewAndListener(){
		
		labelET = (EditText) findViewById(R.id.label_ET);
		
		week1CB = (CheckBox) findViewById(R.id.week1_CB);
		// Every weekday box routes to onClick, which updates its flag and text colour.
		week1CB.setOnClickListener(this);
		week2CB = (CheckBox) findViewById(R.id.week2_CB);
		week2CB.setOnClickListener(this);
		week3CB = (CheckBox) findViewById(R.id.week3_CB);
		week3CB.setOnClickListener(this);
		week4CB = (CheckBox) findViewById(R.id.week4_CB);
		week4CB.setOnClickListener(this);
		week5CB = (CheckBox) findViewById(R.id.week5_CB);
		week5CB.setOnClickListener(this);
		week6CB = (CheckBox) findViewById(R.id.week6_CB);
		week6CB.setOnClickListener(this);
		week7CB = (CheckBox) findViewById(R.id.week7_CB);
		week7CB.setOnClickListener(this);
		
		findViewById(R.id.addtime_ok_TV).setOnClickListener(this);
		
		
		titleNameTV = (TextView) findViewById(R.id.title_name);
		titleLeftIV = (ImageView) findViewById(R.id.back);
		titleLeftIV.setOnClickListener(this);
		
		
		startHourWV = (WheelView) findViewById(R.id.start_hour_WV);
		startMinWV = (WheelView) findViewById(R.id.start_min_WV);
		endHourWV = (WheelView) findViewById(R.id.end_hour_WV);
		endMinWV = (WheelView) findViewById(R.id.end_min_WV);

		//初始化 滑动选择控件view
		initWV();
		// 初始化控件的内容
		initDateTimePicker(0, 0, 0, 0);
		
		Intent intent = getIntent();
		if(intent.hasExtra("tag")){
			tag = intent.getStringExtra("tag");
			
			//加
			if(tag.equals("添加")){
				titleNameTV.setText("添加时间");
			}
			//编辑
			if(tag.equals("编辑")){
				titleNameTV.setText("编辑时间");
				
				// Status and id are kept so the edit request can send them back along with the new
				// values.
				SilenceTimeList silenceTimeList = (SilenceTimeList) intent.getSerializableExtra("SilenceTimeList");
				status = silenceTimeList.getStatus();
				silenceId = silenceTimeList.getId();
				
				//标签
				labelET.setText(silenceTimeList.getLabel());
				//时间
				String startTime = silenceTimeList.getSilence_start();
				// Times are split on ':' and each part is used directly as a wheel index, which
				// works because the adapters start at 0; for example "07:30" selects hour item 7
				// and minute item 30.
				String[] startTimes = startTime.split(":");
				
				String sH = startTimes[0];
				int sHInt = Integer.valueOf(sH);
				startHourWV.setCurrentItem(sHInt);
				String sM = startTimes[1];
				int sMInt = Integer.valueOf(sM);
				startMinWV.setCurrentItem(sMInt);
				
				String endTime = silenceTimeList.getSilence_end();
				String[] endTimes = endTime.split(":");
				
				String eH = endTimes[0];
				int eHInt = Integer.valueOf(eH);
				endHourWV.setCurrentItem(eHInt);
				String eM = endTimes[1];
				int eMInt = Integer.valueOf(eM);
				endMinWV.setCurrentItem(eMInt);
				
				//星期
				String week = silenceTimeList.getWeek();
				
				// Entries are read by position, Monday first, so the string needs seven
				// comma-separated entries. "1" checks the box, sets its flag and uses white text,
				// and any other value unchecks it with black text, matching what onClick does.
				if(week!=null&&!"".equals(week)){
					
						String[] weeks = week.split(",");
						if(weeks[0].equals("1")){
							
							week1CB.setChecked(true);
							t1 = "1";
							week1CB.setTextColor(Color.WHITE);
						}else{
							t1 = "0";
							week1CB.setChecked(false);
							week1CB.setTextColor(Color.BLACK);
						}
						if(weeks[1].equals("1")){
							t2 = "1";
							week2CB.setTextColor(Color.WHITE);
							week2CB.setChecked(true);
						}else{
							t2 = "0";
							week2CB.setTextColor(Color.BLACK);
							week2CB.setChecked(false);
						}
						if(weeks[2].equals("1")){
							t3 = "1";
							week3CB.setTextColor(Color.WHITE);
							week3CB.setChecked(true);
						}else{
							t3 = "0";
							week3CB.setChecked(false);
							week3CB.setTextColor(Color.BLACK);
						}
						if(weeks[3].equals("1")){
							t4 = "1";
							week4CB.setChecked(true);
							week4CB.setTextColor(Color.WHITE);
						}else{
							t4 = "0";
							week4CB.setChecked(false);
							week4CB.setTextColor(Color.BLACK);
						}
						if(weeks[4].equals("1")){
							t5 = "1";
							week5CB.setChecked(true);
							week5CB.setTextColor(Color.WHITE);
						}else{
							t5 = "0";
							week5CB.setChecked(false);
							week5CB.setTextColor(Color.BLACK);
						}
						if(weeks[5].equals("1")){
							t6 = "1";
							week6CB.setChecked(true);
							week6CB.setTextColor(Color.WHITE);
						}else{
							t6 = "0";
							week6CB.setChecked(false);
							week6CB.setTextColor(Color.BLACK);
						}
						if(weeks[6].equals("1")){
							t7 = "1";
							week7CB.setTextColor(Color.WHITE);
							week7CB.setChecked(true);
						}else{
							week7CB.setChecked(false);
							t7 = "0";
							week7CB.setTextColor(Color.BLACK);
						}
					
				}
				
			}
			
		}
		
	}
	

	/**
	 * 初始化 滑动控件
	 */
    private void initWV(){
    	
		// 获取屏幕高度

		ScreenInfo screenInfo = new ScreenInfo(this);
		// Drives the font size below; the division is integer division done first, so a height of
		// 1920 gives 19 * 3 = 57.
		int screenheight = screenInfo.getHeight();
		
		
		// 初始化控件的内容
		startHourWV.setAdapter(new NumericWheelAdapter(0, 23));
		// Hours run 0..23 and minutes 0..59, so a wheel's current item always equals the value it
		// shows.
		endHourWV.setAdapter(new NumericWheelAdapter(0, 23));

		// 设置标签内容
		startHourWV.setLabel("时");
		endHourWV.setLabel("时");
		// 设置是否可循环滑动
		startHourWV.setCyclic(true);
		// Cyclic wheels wrap around, so scrolling past 23 continues at 0.
		endHourWV.setCyclic(true);

		startMinWV.setAdapter(new NumericWheelAdapter(0, 59));
		endMinWV.setAdapter(new NumericWheelAdapter(0, 59));
		startMinWV.setCyclic(true);
		endMinWV.setCyclic(true);

		startMinWV.setLabel("分");
		endMinWV.setLabel("分");

		// 设置文字大小
		int textSize = (screenheight / 100) * 3;
		// The size is written straight into each wheel's TEXT_SIZE field.
		startHourWV.TEXT_SIZE = textSize;
		startMinWV.TEXT_SIZE = textSize;
		endHourWV.TEXT_SIZE = textSize;
		endMinWV.TEXT_SIZE = textSize;
		
		
    }
    /**
	 * 
	 * @param startH 开始小时        
	 * @param endH	结束小时
	 * @param startM 开始分钟
	 * @param endM 结束分钟
	 */
	private void initDateTimePicker(int startH,int endH,int startM,int endM) {
		
		// 设置当前选中项
		startHourWV.setCurrentItem(startH);
		// Called with all zeros, so a new entry starts at 00:00–00:00; edit mode then moves the
		// wheels to the stored times.
		endHourWV.setCurrentItem(endH);

		startMinWV.setCurrentItem(startM);
		endMinWV.setCurrentItem(endM);

		
	}
	
	
	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.back:
			finish();
			break;
		//星期一
		case R.id.week1_CB:
			// A CheckBox has already toggled when its click listener runs, so isChecked gives the
			// new state; checked boxes get white text and unchecked ones black.
			if(week1CB.isChecked()){
				
				t1="1";
				week1CB.setTextColor(Color.WHITE);
			}else{
                  t1 = "0";
				  week1CB.setTextColor(Color.BLACK);
			}
			break;
		//星期四
		case R.id.week4_CB:
			if(week4CB.isChecked()){
				t4 = "1";
				week4CB.setTextColor(Color.WHITE);
			}else{
				t4 = "0";
				week4CB.setTextColor(Color.BLACK);
			}
			break;
		//星期二
		case R.id.week2_CB:
			if(week2CB.isChecked()){
				t2 = "1";
				week2CB.setTextColor(Color.WHITE);
			}else{
				t2 = "0";
				week2CB.setTextColor(Color.BLACK);
			}
			break;
		//星期五
		case R.id.week5_CB:
			if(week5CB.isChecked()){
				t5 = "1";
				week5CB.setTextColor(Color.WHITE);
			}else{
				t5 = "0";
				week5CB.setTextColor(Color.BLACK);
			}
			break;
		//星期三
		case R.id.week3_CB:
			if(week3CB.isChecked()){
				t3 = "1";
				week3CB.setTextColor(Color.WHITE);
			}else{
				t3 = "0";
				week3CB.setTextColor(Color.BLACK);
			}
			break;
		//星期六
		case R.id.week6_CB:
			if(week6CB.isChecked()){
				t6 = "1";
				week6CB.setTextColor(Color.WHITE);
			}else{
				t6 = "0";
				week6CB.setTextColor(Color.BLACK);
			}
			break;
		//星期日
		case R.id.week7_CB:
			if(week7CB.isChecked()){
				t7 = "1";
				week7CB.setTextColor(Color.WHITE);
			}else{
				t7 = "0";
				week7CB.setTextColor(Color.BLACK);
			}
			break;
		//确定静音时间
		case R.id.addtime_ok_TV:
			//加
			if(tag.equals("添加")){
				silenceTime();
			}
			//编辑
			if(tag.equals("编辑")){
				silenceTime();
				
			}
			
			break;

		default:
			break;
		}
		
	}

	/**
	 * 添加或编辑静音时间
	 */
	private void silenceTime(){
		
		// Item indexes equal hour and minute values because of the 0-based adapters in initWV.
		int sH = startHourWV.getCurrentItem();
		int sM = startMinWV.getCurrentItem();
		int eH = endHourWV.getCurrentItem();
		int eM = endMinWV.getCurrentItem();
		
		// Only a start strictly earlier than the end within the same day passes. For example,
		// 22:00–06:00 fails because sH > eH, and 08:30–08:15 fails on minutes; both go to the else
		// branch. Equal times pass this test and are caught just below.
		if(sH<=eH&&(sH!=eH||sM<=eM)){
			if(sH==eH&&sM==eM){
				
				showToast("开始结束时间不能相同");
			}else{
				String label = labelET.getText().toString();
				// An empty label stops the save before any request is built.
				if(label.equals("")){
					showToast("请编写标签内容");
					return;
				}else{
					
					String sHstr = String.valueOf(sH);
					String sMstr = String.valueOf(sM);
					// Values under 10 get a leading zero, so 7 and 5 become "07:05".
					if (sH < 10) {
						sHstr = "0" + sHstr;
					}
					if (sM < 10) {
						sMstr = "0" + sMstr;
					}
					
					String silence_start = sHstr+":"+sMstr;
					
					String eHstr = String.valueOf(eH);
					String eMstr = String.valueOf(eM);
					if (eH < 10) {
						eHstr = "0" + eHstr;
					}
					if (eM < 10) {
						eMstr = "0" + eMstr;
					}
					String silence_end = eHstr+":"+eMstr;
					
					//时间
					String tokenid = SystemTool.getTokenId(this);
					// The request targets whichever watch App.currentWatchId currently holds.
					String device_id = App.currentWatchId;
					
					// At least one weekday must be selected.
					if(t1.equals("0")&&t2.equals("0")&&t3.equals("0")&&t4.equals("0")&&t5.equals("0")&&t6.equals("0")&&t7.equals("0")){
						
						showToast("请选择星期");
						return;
					}else{
						
						// The field is reset first because it persists between confirm taps. Each
						// flag appends "1," or "0,", and the trailing comma is cut afterwards; for
						// example Monday and Sunday selected gives "1,0,0,0,0,0,1".
						week = "";
						if(!t1.equals("0")){
							
							week = week+t1+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t2.equals("0")){
							
							week = week+t2+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t3.equals("0")){
							week = week+t3+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t4.equals("0")){
							week = week+t4+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t5.equals("0")){
							week = week+t5+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t6.equals("0")){
							
							week = week+t6+",";
						}else{
							
							week= week+"0"+",";
						}
						if(!t7.equals("0")){
							
							week = week+t7+",";
						}else{
							
							week = week+"0"+",";
						}
						//最后例如 1,0,1,0,0,1,1   七个数字
						
						
						week = week.substring(0, week.length()-1);
						//加
						if(tag.equals("添加")){
							
							// Queued under the name "AddSilenceTime". A reply goes to
							// OnOkAddSilenceTime, while a network error only shows a toast and
							// leaves the screen open so the user can retry.
							App.addRequest(ApiRequest.addSilenceTime(tokenid, device_id, silence_start, 
									silence_end, week, label, new Response.Listener<String>(){

										@Override
										public void onResponse(String jsons) {
											
											OnOkAddSilenceTime(jsons);
											
										}
				
									}, new Response.ErrorListener(){

										@Override
										public void onErrorResponse(VolleyError arg0) {
											
											showToast("网络异常,请检查网络状况");
											
										}
				
									}), "AddSilenceTime");
						}
						//编辑
						else if(tag.equals("编辑")){
							
							// Same fields as an add, plus the kept status and silenceId, so the
							// server updates the existing entry.
							App.addRequest(ApiRequest.editSilenceTime(tokenid, device_id, silence_start, silence_end
									, week, label, status, silenceId, new Response.Listener<String>(){

										@Override
										public void onResponse(String jsons) {
											
											OnOkAddSilenceTime(jsons);
										}
				
									}, new Response.ErrorListener(){

										@Override
										public void onErrorResponse(
												VolleyError arg0) {
											
											showToast("网络异常,请检查网络状况");
											
										}
				
									}), "EditSilenceTime");
							
						}
					}
				}
			}
			
		}else{
			
			showToast("开始时间不能大 于结束时间");
			return;
		}
		
	}

	/**
	 * 添加或编辑静音时间响应
	 * @param jsons
	 */
	private void OnOkAddSilenceTime(String jsons) {
		
		try {
	    	// A "status" of "1" shows the server's "msg" and keeps the screen open. Any other
	    	// status shows tag + "成功", for example "添加成功", and finishes, so the list screen
	    	// reloads in its onResume. A missing key throws JSONException, which is only printed.
	    	JSONObject jo = new JSONObject(jsons);
	        String status = jo.getString("status");
	        if (status.equals("1")) {
	        	
	        	String msg = jo.getString("msg");
	        	
	        	showToast(msg);
	        	
			} else
			{
				
				showToast(tag+"成功");
				
				finish();
				
	        }
	        
		  } catch (JSONException e) {
			 
			 e.printStackTrace();
		  }
		
	}

	

	

}
