/*
 * Shows a watch's safety fences, loaded from the server each time the screen resumes. The home
 * fence and the school fence each get an address label and an on/off checkbox. Every type "3"
 * fence goes into a ListView adapter. Toggling a checkbox sends that fence's stored data back with
 * the new status, and only when the app user is an admin. The home, school and add rows open
 * SetSafetyAreaAcitivity. The home and school fields filled in by the load are the ones later read
 * by the toggles and the row clicks.
 */
package com.qualazo.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.SaretyListAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.fence.GetDeviceFenceBase;
import com.qualazo.datamodel.fence.GetDeviceFenceList;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyAreaListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whole fence list from the most recent successful load; it is replaced by the newly parsed
     * list on every load.
     */
    private List<GetDeviceFenceList> getDeviceFenceList;
    private TextView homeAddressTV;
    private TextView schoolAddressTV;
    private CheckBox homeCB;
    private CheckBox schoolCB;
    private RelativeLayout safetyArealistAddRL;
    private ListView otherAreaLV;
    /**
     * Last fence seen with type "1"; it is never reset, so a load without a type "1" fence keeps
     * the previous one.
     */
    private GetDeviceFenceList deviceFenceListHome;
    /**
     * Last fence seen with type "2", kept across loads in the same way as the home fence.
     */
    private GetDeviceFenceList deviceFenceListSchool;
    /**
     * Type "3" fences; the same list object is cleared and refilled on each load and handed to a
     * new adapter.
     */
    private List<GetDeviceFenceList> deviceFenceListOther = new ArrayList<GetDeviceFenceList>();
    private SaretyListAdapter saretyListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_safety_arealist;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setViewAndListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once in initView means returning from the editor shows the
        // fences as they are now stored.
        getDeviceFence();
    }

    //接口逻辑
    private void getDeviceFence() {
        // The dialog opened here is dismissed in both the success and the error callback.
        progressDialog.show();
        String tokenid = SystemTool.getTokenId(this);
        String device_id = App.currentWatchId;
        App.addRequest(ApiRequest.getDeviceFence(tokenid, device_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                OnOkGetDeviceFence(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
                // On a network error the screen closes instead of showing empty or stale fences.
                finish();
            }
        }), "GetDeviceFence");
    }

    private void OnOkGetDeviceFence(String response) {
        progressDialog.dismiss();
        GetDeviceFenceBase getDeviceFenceBase = gson.fromJson(response, GetDeviceFenceBase.class);
        String status = getDeviceFenceBase.getStatus();
        // A status of "1" is handled as a refusal: the server message is shown and the views keep
        // whatever the previous load put there.
        if (status.equals("1")) {
            showToast(getDeviceFenceBase.getMsg());
        } else {
            if (getDeviceFenceList != null) {
                getDeviceFenceList.clear();
            }
            if (deviceFenceListOther != null) {
                deviceFenceListOther.clear();
            }

            getDeviceFenceList = getDeviceFenceBase.getData().getFence_list();
            // Sorts by type_id. For example, types ["1","3","2","3"] give home = item 0, school =
            // item 2 and other = [item 1, item 3]. If a type appears twice for home or school, the
            // later item wins.
            for (int i = 0; i < getDeviceFenceList.size(); i++) {
                String type = getDeviceFenceList.get(i).getType_id();
                if (type.equals("1")) {
                    deviceFenceListHome = getDeviceFenceList.get(i);
                }
                if (type.equals("2")) {
                    deviceFenceListSchool = getDeviceFenceList.get(i);
                }
                if (type.equals("3")) {
                    GetDeviceFenceList fence = getDeviceFenceList.get(i);
                    deviceFenceListOther.add(fence);
                }
            }
            // setSpecialFence reads the home and school fences directly, so it needs both to have
            // been set by this or an earlier load.
            setSpecialFence();
            if (deviceFenceListOther != null) {
                // A new adapter is built on each load over the refilled list, so the ListView
                // shows exactly the current type "3" fences.
                saretyListAdapter = new SaretyListAdapter(this, deviceFenceListOther);
                otherAreaLV.setAdapter(saretyListAdapter);
            }
        }
    }

    //内部方法逻辑
    private void setSpecialFence() {
        // The listeners of an earlier load are taken off first, so applying the stored states
        // sends no request.
        homeCB.setOnCheckedChangeListener(null);
        schoolCB.setOnCheckedChangeListener(null);
               /*家*/
        String homeStatus = deviceFenceListHome.getStatus();
        String homeAddress = deviceFenceListHome.getAddress();
        // An empty stored address is shown as a "not set" placeholder instead of a blank label.
        if (homeAddress.equals("")) {
            homeAddress = "未设置";
        }
        homeAddressTV.setText(homeAddress);

        // Only "0" and "1" change the box; any other status leaves it as the previous load or the
        // user left it.
        if (homeStatus.equals("0")) {
            homeCB.setChecked(false);
        } else if (homeStatus.equals("1")) {
            homeCB.setChecked(true);
        }
                /*学校*/
        String schoolStatus = deviceFenceListSchool.getStatus();
        String schoolAddress = deviceFenceListSchool.getAddress();
        if (schoolAddress.equals("")) {
            schoolAddress = "未设置";
        }
        schoolAddressTV.setText(schoolAddress);

        if (schoolStatus.equals("0")) {
            schoolCB.setChecked(false);
        } else if (schoolStatus.equals("1")) {
            schoolCB.setChecked(true);
        }

        // Listeners are attached after the stored states are applied, so filling in the checkboxes
        // does not send a request.
        homeCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setDeviceFence(compoundButton);
            }
        });
        schoolCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setDeviceFence(compoundButton);
            }
        });
    }

    private void setDeviceFence(CompoundButton compoundButton) {
        if (!App.isAdmin.equals("1")) {
            // For a non-admin, the click is undone by flipping the box back, and a toast says only
            // admins may do this.
            compoundButton.setChecked(!compoundButton.isChecked());
            showToast("只有管理员可进行此操作");
        } else {
            // Routes by view id to the matching stored fence; an id other than the two checkboxes
            // does nothing.
            switch (compoundButton.getId()) {
                case R.id.safety_arealist_home_CB:
                    setDeviceFence(deviceFenceListHome, compoundButton);
                    break;
                case R.id.safety_arealist_school_CB:
                    setDeviceFence(deviceFenceListSchool, compoundButton);
                    break;
            }
        }
    }

    private void setDeviceFence(GetDeviceFenceList deviceFenceList, CompoundButton compoundButton) {
        // The box already shows the new state when the listener runs, so the state before the
        // click is its negation; it is used to put the box back if the fence data is incomplete.
        boolean wasChecked;//信息不完整时恢复用的原开关状态
        if (compoundButton.isChecked()) {
            wasChecked = false;
        } else {
            wasChecked = true;
        }
        String name = "";//类别
        String radius = "";//范围
        String address = "";//地址
        String lat = "";//纬度
        String lng = "";//经度
        String fence_id = "";//围栏ID
        String status = "";//围栏使能状态
        int viewID = compoundButton.getId();
        // The two branches differ only in the fence name and in which checkbox gives the status:
        // "1" if that box is now checked, "0" if not.
        if (viewID == R.id.safety_arealist_school_CB) {//学校
            name = "学校";
            radius = deviceFenceList.getRadius();
            address = deviceFenceList.getAddress();
            lat = deviceFenceList.getLat();
            lng = deviceFenceList.getLng();
            fence_id = deviceFenceList.getId();
            if (schoolCB.isChecked()) {
                //状态(1:开 0:关)
                status = "1";
            } else {
                status = "0";
            }
        } else if (viewID == R.id.safety_arealist_home_CB) {//家
            name = "家";
            radius = deviceFenceList.getRadius();
            address = deviceFenceList.getAddress();
            lat = deviceFenceList.getLat();
            lng = deviceFenceList.getLng();
            fence_id = deviceFenceList.getId();
            if (homeCB.isChecked()) {
                status = "1";
            } else {
                status = "0";
            }
        }
        // Sends only when all the listed fields are non-empty. For example, a fence whose address
        // came back empty is refused with a toast, and the box returns to wasChecked.
        if (!name.equals("") && !radius.equals("") && !address.equals("") && !lat.equals("") && !fence_id.equals("") && !status.equals("")) {
            progressDialog.show();
            String tokenid = SystemTool.getTokenId(this);
            App.addRequest(ApiRequest.setDeviceFence(tokenid, name, radius, address, lat, lng, fence_id, status, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    OnOksetDeviceFence(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a send failure only the dialog and a toast are handled; the box keeps the
                    // state the user chose.
                    progressDialog.dismiss();
                    showToast("网络异常,请检查网络状况");
                }
            }), "SetDeviceFence");
        } else {
            showToast("请先编辑完整围栏信息");
            compoundButton.setChecked(wasChecked);
        }

    }

    private void OnOksetDeviceFence(String response) {
        progressDialog.dismiss();
        try {
            JSONObject jo = new JSONObject(response);
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            // As in the load, "1" is the failure code. Any other status counts as success and
            // shows a fixed confirmation.
            if (status.equals("1")) {
                showToast(msg);
                // the stored states are shown again
                getDeviceFence();
            } else {
                showToast("围栏状态改变成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化
    private void setViewAndListener() {
        // Rows and the back button get click handling here; the two checkboxes get their listeners
        // only in setSpecialFence, after the first load.
        findViewById(R.id.safety_arealist_home_RL).setOnClickListener(this);
        findViewById(R.id.safety_arealist_school_RL).setOnClickListener(this);
        safetyArealistAddRL = findViewById(R.id.safety_arealist_add_RL);
        safetyArealistAddRL.setOnClickListener(this);
        findViewById(R.id.area_back).setOnClickListener(this);
        homeAddressTV = findViewById(R.id.safety_arealist_home_address_TV);
        schoolAddressTV = findViewById(R.id.safety_arealist_school_address_TV);
        homeCB = findViewById(R.id.safety_arealist_home_CB);
        schoolCB = findViewById(R.id.safety_arealist_school_CB);
        otherAreaLV = findViewById(R.id.safety_arealist_LV);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent and Bundle per click, so extras from an earlier click are never carried
        // over.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.area_back://返回
                finish();
                break;
            case R.id.safety_arealist_home_RL:
                // A non-admin tap on the home or school row does nothing at all, while the add row
                // shows a toast.
                if (App.isAdmin.equals("1")) {
                    intent.putExtra("tag", "家");
                    intent.setClass(this, SetSafetyAreaAcitivity.class);
                    // The fence travels under the key "home" (or "school" below) only when one was
                    // loaded; otherwise the editor receives just the "tag" extra.
                    if (deviceFenceListHome != null) {
                        bundle.putSerializable("home", deviceFenceListHome);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.safety_arealist_school_RL:
                if (App.isAdmin.equals("1")) {
                    intent.putExtra("tag", "学校");
                    intent.setClass(this, SetSafetyAreaAcitivity.class);
                    if (deviceFenceListSchool != null) {
                        bundle.putSerializable("school", deviceFenceListSchool);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.safety_arealist_add_RL://添加
                if (!App.isAdmin.equals("1")) {
                    showToast("只有管理员可进行此操作");
                    break;
                }
                intent.putExtra("tag", "添加");
                intent.setClass(this, SetSafetyAreaAcitivity.class);
                // Started for a result with request code 0; whatever comes back, onResume reloads
                // the list afterwards.
                startActivityForResult(intent, 0);
                break;
        }
    }
}
