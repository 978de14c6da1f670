/*
 * Shows one enlarged avatar and closes when it is tapped. During initView the image view is found,
 * then getDataInfo reads the launching intent. A serialized "babyInfo" loads the baby image URL
 * and a "friendsInfo" loads the contact avatar, each through KJBitmap with big_icon as the
 * placeholder.
 */
package com.qualazo.activities.boundwatch;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.datamodel.watch.BabyList;

import org.kymjs.kjframe.KJBitmap;

/**
 * 查看大图界面
 */
public class LookBigHeadActivity extends BaseActivity implements
		View.OnClickListener {

	/** 大头像 */
	private ImageView bigHeadIV;

	/** 宝贝信息 */
	private BabyList babyInfo = new BabyList();
	/** 联系人信息 */
	private FriendsInfo friendsInfo = new FriendsInfo();

	@Override
	public int getLayoutId() {
		return R.layout.activity_look_bighead;
	}

	@Override
	public void initView() {
		// 设置视图和监听器
		setViewAndListener();
	}

	/**
	 * 设置视图和监听器
	 */
	private void setViewAndListener() {
		bigHeadIV = (ImageView) findViewById(R.id.big_head_IV);
		bigHeadIV.setOnClickListener(this);
		// Must run after bigHeadIV is assigned, because both image loads draw into it.
		getDataInfo();
	}

	/**
	 * 接受传递过来的数据封装对象
	 */
	private void getDataInfo() {
		Intent getIntent = getIntent();
		// 接收宝贝数据
		if (getIntent.hasExtra("babyInfo")) {
			babyInfo = (BabyList) getIntent.getSerializableExtra("babyInfo");
			String babyImg = babyInfo.getBaby_img(); // 大头像地址
			KJBitmap bitmap = new KJBitmap();
			bitmap.displayWithLoadBitmap(bigHeadIV, babyImg, R.drawable.big_icon);
		}
		// 获取联系人数据
		if (getIntent.hasExtra("friendsInfo")) {
			friendsInfo = (FriendsInfo) getIntent
					.getSerializableExtra("friendsInfo");
			String avatar = friendsInfo.getAvatar();
			KJBitmap bitmap = new KJBitmap();
			bitmap.displayWithLoadBitmap(bigHeadIV, avatar, R.drawable.big_icon);
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.big_head_IV:
			finish();
			break;
		}
	}
}
