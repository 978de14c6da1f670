/*
 * Shows a paged list of audio items under five tabs and plays them one at a time. Each tab click,
 * refresh or load-more requests ten items of the current list_type and page, and the reply is
 * appended to learningList and shown by LearningAdapter. A row's checkbox starts or pauses one
 * shared MediaPlayer. play() runs a worker that holds the single semaphore permit and polls the
 * position every 200 ms while isPlaying equals "播放", and mediaHandler copies that progress onto
 * the row's ProgressBar. Changing isPlaying from the UI thread is what ends that loop.
 */
package com.qualazo.activities.learning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.AppConfig;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.learning.GetLearningList;
import com.qualazo.datamodel.learning.Learning;
import com.qualazo.utils.FileUtil;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.listrefresh.SwipeRefreshLayout;
import com.qualazo.view.textview.MarqueeTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class LearningListActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener{
	private SwipeRefreshLayout learningSRL;
	private ListView learningLV;
	private LearningAdapter learningAdapter;
	/**
	 * The tab number, "1" to "5", and the 1-based page are kept as strings because they go
	 * straight into the request; onLoad parses page to step it.
	 */
	private String list_type="1"; 
	private String page="1"; 
	
	private List<Learning> learningList = new ArrayList<Learning>();
	private TextView guid1_TV;
	private View guid1_V;
	private TextView guid2_TV;
	private View guid2_V;
	private TextView guid3_TV;
	private View guid3_V;
	private TextView guid4_TV;
	private View guid4_V;
	private TextView guid5_TV;
	private View guid5_V;
	private MediaPlayer mediaPlayer;//音乐播放器
	private ExecutorService mediaExecutorService = null;
	/**
	 * One permit, held by a play worker for the whole life of its progress loop, so a new play()
	 * waits until the previous loop has seen isPlaying change and released it.
	 */
	final Semaphore mSemaphore = new Semaphore(1);
	/**
	 * State word shared by the UI thread, the player listeners and the worker: the loop runs only
	 * while it is "播放", "暂停" lets the next play() resume without preparing again, and any other
	 * value makes it reset and prepare.
	 */
	private String isPlaying="";
	private String url;
	private ProgressBar mediaProgressBar;
	private final int PlayPro=1;//播放进度
	private final int PlayBuffer=2;//播放缓存进度
	/**
	 * Millisecond values: the worker writes nowProgress and, once the player reports a length,
	 * nowMaxProgress; mediaHandler reads both on the main thread.
	 */
	private int nowProgress=0;
	private int nowMaxProgress=0;
	private int nowBuffer=0;
	/**
	 * Item of the last clicked row; getView uses it to draw that row as playing again after the
	 * adapter is rebuilt, since a new adapter starts with every map entry false.
	 */
	private Learning nowLearning=null;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_learning_list;
	}

	@Override
	public void initView() {
		setViewAndListener();
		GetLearningList();
	}
	
	/**
	 * 获取学习列表
	 */
	private void GetLearningList() {
		String tokenid = SystemTool.getTokenId(this);
		progressDialog.show();
		App.addRequest(
				ApiRequest.getLearningList(tokenid, list_type, page, "10", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						OnOkGetLearningList(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "GetLearningList");
	}

	/**
	 * 学习列表响应
	 * @param response
	 */
	private void OnOkGetLearningList(String response) {
		// A status of "1" shows only the server message; any other status is read as a list of
		// items.
		GetLearningList list = gson.fromJson(response,GetLearningList.class);
		if(list.getStatus().equals("1")){//无数据
			showToast(list.getMsg());
		}else{//有数据
			List<Learning> lis = list.getData();
			if(lis!=null&&lis.size()>0){//加入列表
				learningList.addAll(lis);
				// A new adapter is built over the whole, grown list each time, which resets its
				// checkbox and progress maps; the playing row is recovered through nowLearning.
				learningAdapter = new LearningAdapter(this, learningList);
				learningLV.setAdapter(learningAdapter);
				// More than ten items means a later page was appended, so the selection is moved
				// to the end where the new rows are.
				if(learningList.size()>10){
					learningLV.setSelection(learningList.size());
				}
			}else{
				showToast("亲没有更多了哦!");
				// With no new rows only a redraw is needed; the adapter holds learningList itself,
				// so after a clear this shows the list empty.
				if(learningAdapter!=null){
					learningAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setViewAndListener() {
		learningSRL = (SwipeRefreshLayout)findViewById(R.id.learning_SRL);
		learningSRL.setOnLoadListener(LearningListActivity.this);
		learningSRL.setOnRefreshListener(LearningListActivity.this);
		learningSRL.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// BOTH turns on pull-down refresh (onRefresh) and pull-up loading (onLoad).
		learningSRL.setMode(SwipeRefreshLayout.Mode.BOTH);
		learningLV = (ListView)findViewById(R.id.learning_LV);
		findViewById(R.id.back).setOnClickListener(this);
		initTab();
		initMediaPlayer();
	}

	/**
	 * 初始化选项卡
	 */
	private void initTab() {
		guid1_TV = (TextView)findViewById(R.id.guid1_TV);
		guid2_TV = (TextView)findViewById(R.id.guid2_TV);
		guid3_TV = (TextView)findViewById(R.id.guid3_TV);
		guid4_TV = (TextView)findViewById(R.id.guid4_TV);
		guid5_TV = (TextView)findViewById(R.id.guid5_TV);
		guid1_TV.setOnClickListener(this);
		guid2_TV.setOnClickListener(this);
		guid3_TV.setOnClickListener(this);
		guid4_TV.setOnClickListener(this);
		guid5_TV.setOnClickListener(this);
		//选中View
		guid1_V = findViewById(R.id.guid1_V);
		guid2_V = findViewById(R.id.guid2_V);
		guid3_V = findViewById(R.id.guid3_V);
		guid4_V = findViewById(R.id.guid4_V);
		guid5_V = findViewById(R.id.guid5_V);
	}

	/**
	 * 初始化播放器
	 */
	private void initMediaPlayer() {
		mediaPlayer=new MediaPlayer();
		// A cached pool gives each play() worker its own thread; the semaphore, not the pool,
		// keeps their loops from overlapping.
		mediaExecutorService = Executors.newCachedThreadPool();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// Any value other than "播放" ends the progress loop, which then releases its
					// permit.
					isPlaying="播放结束";
					mediaProgressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					// reset puts the player back in its idle state, and the cache directory is
					// emptied so a bad cached file is not picked again. Returning false makes
					// MediaPlayer also call the completion listener, which hides the row's bar.
					mp.reset();
					FileUtil.clearFileWithPath(AppConfig.DEFAULT_SAVE_MP3_FILE_PATH);//清空本地播放失败音频缓存
					showToast("播放错误请重试");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {

	}
	
	/**
	 * 初始化播放器以及选项卡
	 */
	private void initMediaAndTab(){
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		// Setting "初始化" ends any running progress loop, which then releases its permit, and makes
		// the next play prepare from scratch; clearing nowLearning keeps rows in the new tab from
		// showing as playing. The list was cleared for the new tab, and the adapter is told so.
		isPlaying="初始化";
		nowLearning=null;
		if(learningAdapter!=null){
			learningAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			mediaPlayer.release();
			mediaExecutorService.shutdown();
			break;
		case R.id.guid1_TV:
			// Each tab restarts at page 1 with an empty list before the request, since replies are
			// appended; setTab marks the tab and initMediaAndTab stops playback.
			list_type = "1";
			page = "1";
			learningList.clear();
			GetLearningList(); 
			setTab(v);
			initMediaAndTab();
			break;
		case R.id.guid2_TV:
			list_type = "2"; 
			page = "1";
			learningList.clear();
			GetLearningList(); 
			setTab(v);
			initMediaAndTab();
			break;
		case R.id.guid3_TV:
			list_type = "3";
			page = "1";
			learningList.clear();
			GetLearningList(); 
			setTab(v);
			initMediaAndTab();
			break;
		case R.id.guid4_TV:
			list_type = "4";
			page = "1";
			learningList.clear();
			GetLearningList(); 
			setTab(v);
			initMediaAndTab();
			break;
		case R.id.guid5_TV:
			list_type = "5";
			page = "1";
			learningList.clear();
			GetLearningList(); 
			setTab(v);
			initMediaAndTab();
			break;
		default:
			break;
		}
	}

	/**
	 * All five tabs get the plain color and a hidden underline, then only the clicked one gets the
	 * highlight color and a visible underline.
	 */
	private void setTab(View v) {
		guid1_TV.setTextColor(Color.parseColor("#646464"));
		guid2_TV.setTextColor(Color.parseColor("#646464"));
		guid3_TV.setTextColor(Color.parseColor("#646464"));
		guid4_TV.setTextColor(Color.parseColor("#646464"));
		guid5_TV.setTextColor(Color.parseColor("#646464"));
		guid1_V.setVisibility(View.INVISIBLE);
		guid2_V.setVisibility(View.INVISIBLE);
		guid3_V.setVisibility(View.INVISIBLE);
		guid4_V.setVisibility(View.INVISIBLE);
		guid5_V.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.guid1_TV:
			guid1_TV.setTextColor(Color.parseColor("#0b73bb"));
			guid1_V.setVisibility(View.VISIBLE);
			break;
		case R.id.guid2_TV:
			guid2_TV.setTextColor(Color.parseColor("#0b73bb"));
			guid2_V.setVisibility(View.VISIBLE);
			break;
		case R.id.guid3_TV:
			guid3_TV.setTextColor(Color.parseColor("#0b73bb"));
			guid3_V.setVisibility(View.VISIBLE);
			break;
		case R.id.guid4_TV:
			guid4_TV.setTextColor(Color.parseColor("#0b73bb"));
			guid4_V.setVisibility(View.VISIBLE);
			break;
		case R.id.guid5_TV:
			guid5_TV.setTextColor(Color.parseColor("#0b73bb"));
			guid5_V.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 学习列表Adapter
	 */
	private class LearningAdapter extends BaseAdapter{
		private Context context;
		private List<Learning> data= new ArrayList<Learning>();
		/**
		 * Row flags keyed by position: checkBoxMap holds the checkbox state, progressMap whether
		 * the row shows the bar that receives progress. Both start false for each position present
		 * when the adapter is built.
		 */
		private Map<Integer,Boolean> checkBoxMap= new HashMap<Integer,Boolean>();
		private Map<Integer,Boolean> progressMap= new HashMap<Integer,Boolean>();
		
		private LearningAdapter(Context context,List<Learning> data){
			this.context=context;
			this.data=data;
			for(int i=0;i<data.size();i++){
				checkBoxMap.put(i, false);
				progressMap.put(i, false);
			}
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * 遍历map,重置其值
		 * @param b
		 */
		public void traversingMap(Map<Integer, Boolean> map,boolean b){
			for(Integer key:map.keySet()){
				map.put(key, b);
			}
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			// A row is inflated on every call without reusing convertView, so each row gets fresh
			// views and a click listener bound to its own position.
			View convertViews = LayoutInflater.from(context).inflate(R.layout.item_learning_song, null);
			TextView song_num_TV = (TextView) convertViews.findViewById(R.id.song_num_TV);
			final MarqueeTextView song_name_TV = (MarqueeTextView) convertViews.findViewById(R.id.song_name_TV);
			TextView song_size_TV = (TextView) convertViews.findViewById(R.id.song_size_TV);
			final CheckBox song_play_CB = (CheckBox)convertViews.findViewById(R.id.song_play_CB);
			TextView song_time_TV = (TextView) convertViews.findViewById(R.id.song_time_TV);
			final ProgressBar song_PB = (ProgressBar) convertViews.findViewById(R.id.song_PB);
			if (data != null && data.size() > 0) {
				final Learning learning = data.get(position);
				learning.getId();
				song_num_TV.setText(String.valueOf(position+1));
				String name = learning.getFile_name();
				song_name_TV.setText(name);
				String size = "("+learning.getFilesize()+"MB)";
				song_size_TV.setText(size);
				String time = learning.getDuration();
				song_time_TV.setText(time);
				// The bar starts hidden; only the row flagged in progressMap, or matching
				// nowLearning with play "1", shows it and becomes mediaProgressBar, the bar
				// mediaHandler updates.
				song_PB.setVisibility(View.INVISIBLE);
				if(checkBoxMap.get(position)){
					song_play_CB.setChecked(true);
				}else{
					song_play_CB.setChecked(false);
				}
				if(progressMap.get(position)){
					mediaProgressBar=song_PB;
					mediaProgressBar.setVisibility(View.VISIBLE);
				}
				// Ids are compared, so the playing item is still matched when the row holds a
				// different Learning object with the same id, as after a refresh.
				if(nowLearning!=null&&nowLearning.getId().equals(learning.getId())&&nowLearning.getPlay().equals("1")){
					song_play_CB.setChecked(true);
					song_PB.setVisibility(View.VISIBLE);
					mediaProgressBar=song_PB;
				}
				song_play_CB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						traversingMap(checkBoxMap,false);
						traversingMap(progressMap,false);
						String apiUrl = "http://media.example/uploads";
						url=apiUrl + learning.getFilepath();
						// The file name is the text after the last slash of the remote address;
						// when FileUtil finds it in the cache, the local path under
						// DEFAULT_SAVE_MP3_FILE_PATH is played instead.
						String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
						if (FileUtil.checkFileExists(fileName)) {//如果文件已经存在,直接播放本地缓存
							url = AppConfig.DEFAULT_SAVE_MP3_FILE_PATH + fileName;
						}
						// The checkbox has already toggled when this listener runs, so checked
						// means the user asked to play.
						boolean isChecked = song_play_CB.isChecked();//重新获取是否选中
						if (isChecked) {//播放
							checkBoxMap.put(position, true);
							progressMap.put(position, true);
							// Switching items sets "切歌": if the old item was paused, play() then
							// prepares the new source instead of resuming the old one.
							if(nowLearning!=null&&!nowLearning.getId().equals(learning.getId())){//如果播放切换歌曲,播放暂停...状态将恢复为切歌,初始化播放状态以及进度,
								isPlaying="切歌";
							}
							final String durationStr = learning.getDuration();
							// Minutes come from the first two characters and seconds from the last
							// two: "03:25" gives 180 + 25 = 205 s, so nowMaxProgress = 205 × 1000
							// + 500 = 205500 until the player reports its length. Non-digits in
							// those places throw NumberFormatException.
							int durationIntMin = Integer.valueOf(durationStr.substring(0, 2))*60;
							int durationIntSec = Integer.valueOf(durationStr.substring(durationStr.length()-2, durationStr.length()));
							nowMaxProgress=(durationIntMin+durationIntSec)*1000+500;//按时长设置最大进度
							play(url);
							learning.setPlay("1");
						} else {//暂停
							checkBoxMap.put(position, false);
							// pause() sets "暂停", which ends the loop; the next play() only calls
							// start() and resumes at the same position.
							pause();
							learning.setPlay("0");
						}
						// Set for both play and pause, then the redraw lets the matching row take
						// mediaProgressBar.
						nowLearning=learning;
						notifyDataSetChanged();
					}
				});
			}
			return convertViews;
		}
	}

	@Override
	public void onLoad() {
		// Steps page by one, "1" to "2", and requests the next ten; the indicator is stopped right
		// away, not when the reply arrives.
		Integer pageValue = Integer.valueOf(page);
		page= String.valueOf(++pageValue);
		GetLearningList(); 
		learningSRL.setLoading(false);
	}

	@Override
	public void onRefresh() {
		page = "1";
		learningList.clear();
		if(learningAdapter!=null){
			learningAdapter.notifyDataSetChanged();
		}
		GetLearningList(); 
		learningSRL.setRefreshing(false);
	}
	
	/**
	 * Built with the activity on the main thread, so worker messages are handled there and may
	 * touch views. Every message closes the loading dialog, so the first progress tick after
	 * start() hides it.
	 */
	private Handler mediaHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (message.what) {
				case PlayPro://设置进度条
					if(null!=mediaProgressBar){
						mediaProgressBar.setMax(nowMaxProgress);
						mediaProgressBar.setProgress(nowProgress);
					}
				break;
				case PlayBuffer:
					if(null!=mediaProgressBar){
						// The buffer percent is scaled by a whole hundredth of the bar's max: max
						// 205500 and 40 give 2055 × 40 = 82200, written back into nowBuffer.
						nowBuffer=((int)(mediaProgressBar.getMax()/100f))*nowBuffer;
						mediaProgressBar.setSecondaryProgress(nowBuffer);
					}
				break;
			}
			return true;
		}
	});

	/**
	 * 播放音乐 开启播放进度线程
	 * @param url
	 */
	public void play(final String url){
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Stopping a playing track sets "停止", ending the old loop so its permit is freed for the
		// new worker.
		if (null != mediaPlayer && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			isPlaying="停止";
		}
		mediaExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mSemaphore.acquire();
					// Only after "暂停" is the prepared source kept; otherwise the player is reset
					// and prepare() blocks this worker thread, not the UI, until the source is
					// ready.
					if(!isPlaying.equals("暂停")||isPlaying.equals("初始化")){
						mediaPlayer.reset();
						mediaPlayer.setDataSource(url);
						// 模式为音乐流
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.prepare();// 准备播放文件
					}
					mediaPlayer.start();
					isPlaying="播放";
					while(isPlaying.equals("播放")) {
						Message msg = new Message();
						msg.what = PlayPro;
						nowProgress=mediaPlayer.getCurrentPosition();
						// The real duration replaces the estimate only once it is positive.
						if(mediaPlayer.getDuration()>0){
							nowMaxProgress=mediaPlayer.getDuration();
						}
						// A message is sent after each 200 ms sleep, and mediaHandler handles it
						// on the main thread.
						Thread.sleep(200);
						mediaHandler.sendMessage(msg);
					}
					mSemaphore.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					playFailed();
				} catch (SecurityException e) {
					e.printStackTrace();
					playFailed();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mSemaphore.release();
				} catch (IOException e) {
					e.printStackTrace();
					playFailed();
				}
			}
		});
	}

	/**
	 * 音频准备失败: the permit is released, the loading dialog closes, no row shows as playing and
	 * the user is told.
	 */
	private void playFailed() {
		// Called on the worker thread: the permit is released there, and the view changes are
		// posted to the main thread through mediaHandler.
		mSemaphore.release();
		mediaHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (nowLearning != null) {
					nowLearning.setPlay("0");
				}
				learningAdapter.traversingMap(learningAdapter.checkBoxMap, false);
				learningAdapter.traversingMap(learningAdapter.progressMap, false);
				learningAdapter.notifyDataSetChanged();
				showToast("播放错误请重试");
			}
		});
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Only a playing player is paused; otherwise isPlaying keeps its value.
		if (mediaPlayer.isPlaying()) {
			isPlaying="暂停";
			mediaPlayer.pause();
		}
	}

	@Override
	public void onBackPressed() {
		// Same teardown as the back button: the player and the worker pool are freed when leaving
		// the screen.
		mediaPlayer.release();
		mediaExecutorService.shutdown();
		super.onBackPressed();
	}

}
