/*
 * Sets up a companion screen with three click targets: back closes it, the sign-out button only
 * shows a short toast, and tapping the round avatar starts the ripple animation behind it.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.ToastUtils;
import com.qualazo.view.CircleImageView;
import com.qualazo.widget.RippleBackground;

/**
 * Description: (蓝牙陪伴界面)
 */
public class BluetoothAccActivity extends BaseActivity implements View.OnClickListener {

	private ImageView titleLeftIv;
	private Button signoutBtn;
	private RippleBackground rippleBackground;
	private CircleImageView accompanying_civ;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_bluetooth_accompanying;
	}

	@Override
	public void initView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		signoutBtn = (Button) findViewById(R.id.signout_btn);
		rippleBackground=(RippleBackground)findViewById(R.id.find_rib);
		accompanying_civ = (CircleImageView) findViewById(R.id.accompanying_civ);
		
		titleLeftIv.setOnClickListener(this);
		signoutBtn.setOnClickListener(this);
		// All three listeners go to onClick, which switches on the view id to choose the action.
		accompanying_civ.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.signout_btn: //退出随行
			ToastUtils.showToast(this, "退出随行", Toast.LENGTH_SHORT);
			break;
		case R.id.accompanying_civ: //点击头像
			rippleBackground.startRippleAnimation();
			break;

		default:
			break;
		}
	}
	
}
