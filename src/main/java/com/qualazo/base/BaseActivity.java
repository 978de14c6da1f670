/*
 * Sets up the common parts of each screen in a fixed order. onCreate registers the activity with
 * AppManager, builds the loading dialog and a Gson, sets the layout from getLayoutId(), then calls
 * initView() and initData(); onDestroy unregisters it. onCreate does not run initProvinceDatas().
 * A subclass calls it when it needs the province, city, district and zip tables and a default
 * selection, which it reads from an asset file.
 */
package com.qualazo.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualazo.AppManager;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.ToastUtils;

/**
 * Base of the app's screens: the loading dialog, Gson, the layout from getLayoutId(), then
 * initView() and initData(). It also holds the province, city and district tables that the
 * address screen picks from (assets/province_data.txt).
 */
public abstract class BaseActivity extends Activity {
	protected Dialog progressDialog;
	protected Gson gson;

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** 省 - 市 */
	protected Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();
	/** 市 - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 区 - 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * Province and city start null, and district and zip start empty. initProvinceDatas sets all
	 * four to the first entries once the file yields data.
	 */
	protected String mCurrentProvinceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		progressDialog = DialogUtils.createLoadingDialog(this);
		gson = new Gson();
		// The dialog and Gson exist before the layout, and the layout exists before initView, so
		// subclasses can use all of them in initView and initData.
		setContentView(getLayoutId());
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	protected void showToast(String msg) {
		ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT);
	}

	protected void intent2Activity(Class<? extends Activity> tarActivity) {
		startActivity(new Intent(this, tarActivity));
	}

	/** 读取省市区数据: one line a district, "省,市,区县,邮编" */
	protected void initProvinceDatas() {
		// LinkedHashMaps keep the file's order, so provinces, cities and districts come out in the
		// order they first appear.
		Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<String, Map<String, List<String>>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("province_data.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split(",");
				// A line with fewer than four comma fields, or one starting with #, is skipped.
				// Fields past the fourth are ignored.
				if (f.length < 4 || line.startsWith("#")) {
					continue;
				}
				Map<String, List<String>> cities = provinces.get(f[0]);
				if (cities == null) {
					provinces.put(f[0], cities = new LinkedHashMap<String, List<String>>());
				}
				List<String> districts = cities.get(f[1]);
				if (districts == null) {
					cities.put(f[1], districts = new ArrayList<String>());
				}
				districts.add(f[2]);
				// Zip codes are keyed by district name alone, so a district name seen twice keeps
				// the last zip.
				mZipcodeDatasMap.put(f[2], f[3]);
			}
			reader.close();
		} catch (IOException e) {
			// On a read error, the lines already read still go into the tables below.
			e.printStackTrace();
		}
		mProvinceDatas = provinces.keySet().toArray(new String[0]);
		for (Map.Entry<String, Map<String, List<String>>> p : provinces.entrySet()) {
			mCitiesDatasMap.put(p.getKey(), p.getValue().keySet().toArray(new String[0]));
			for (Map.Entry<String, List<String>> c : p.getValue().entrySet()) {
				// Districts are keyed by city name alone, so when a city name appears under two
				// provinces only the later list is kept.
				mDistrictDatasMap.put(c.getKey(), c.getValue().toArray(new String[0]));
			}
		}
		// For example, a first line "P,C,D,100000" selects P, C and D with zip 100000. With no
		// data, the selection keeps its start values.
		if (mProvinceDatas.length > 0) {
			mCurrentProvinceName = mProvinceDatas[0];
			mCurrentCityName = mCitiesDatasMap.get(mCurrentProvinceName)[0];
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}
}
