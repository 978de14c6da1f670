/*
 * Shows the user's egg rewards for the current watch: a 30-slot egg grid, today's and total egg
 * counts, an editable reward text, the top three of a ranking and a rotating ticker of rewards
 * others received. initView binds the views, sets up the reusable edit dialog and fetches the
 * ticker once, while onResume refetches the ranking and the user's egg data on every return.
 * Praising the device or saving the reward text both go through praiseDevice, and a successful
 * praise updates counters and grid locally instead of refetching. Every response handler treats a
 * status of "1" as an error and toasts its msg.
 */
package com.qualazo.activities.ranking;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.EggsGridViewAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.reward.EggRanking;
import com.qualazo.datamodel.reward.Eggs;
import com.qualazo.datamodel.reward.GetBirdEggRanking;
import com.qualazo.datamodel.reward.GetMyBirdegg;
import com.qualazo.datamodel.reward.GetRollingLsit;
import com.qualazo.datamodel.reward.MyBirdegg;
import com.qualazo.datamodel.reward.RollingInfo;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.gridview.CalculatedGridView;
import com.qualazo.view.textview.AutoTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class RewardActivity extends BaseActivity implements View.OnClickListener{

    private TextView   traiseTV,allEggTV,todayEggTV,rewardsTV,nickName1TV,eggNumber1TV,eggNumber2TV,eggNumber3TV,nickName2TV,nickName3TV;
    private TextView   dialogTitleTV;
    private ImageView soundIV,rewardNo1IV,rewardNo2IV,rewardNo3IV;
    private LinearLayout dialogInflater;
    private Button    dialogOkBT,dialogCancelBT;
    private EditText  dialogContentET;
    private Dialog dialogEdit;
    private CalculatedGridView eggsGV;
    private AutoTextView rollingATV;
    private EggsGridViewAdapter eggsGridViewAdapter;
    /**
     * Index of the next grid slot to fill on a successful praise; set from the server's
     * birdegg_desire count and advanced by one per praise.
     */
    private int birdeggDesireInt = 0;
    /**
     * Today's egg count as text, reread from todayEggTV before each limit check and incremented
     * after a successful praise.
     */
    private String todayEggStr = "0";

    /**
     * Created together with the activity, so its posted runnable runs on the main thread and may
     * update rollingATV; it drives the ticker rotation.
     */
    final Handler handler = new Handler();

    //图片库
    private KJBitmap kjb = new KJBitmap();

    /**
     * Ticker position; set to the item count after each load so that the modulo in runnable walks
     * the list starting from the second item.
     */
    private static int sCount = 0;
    private List<EggRanking> eggRanking = new ArrayList<EggRanking>();
    private List<RollingInfo> rollingInfo = new ArrayList<RollingInfo>();
    /**
     * HTML-formatted ticker lines, one per rollingInfo entry, which runnable reads by index.
     */
    private List<String> rollingInfoStr = new ArrayList<String>();
    /**
     * Handed to the adapter once and afterwards only cleared, filled or set in place, never
     * reassigned, before each notifyDataSetChanged.
     */
    private List<Eggs> eggsList = new ArrayList<Eggs>();

    @Override
    public int getLayoutId() {
        return R.layout.frag_reward;
    }

    @Override
    public void initView() {
        // Views must be bound before getRollingList, whose response writes to rollingATV.
        setViewAndListener();
        getRollingList();
    }

    private void setViewAndListener(){
        findViewById(R.id.back).setOnClickListener(this);
        traiseTV = (TextView) findViewById(R.id.traise_TV);
        allEggTV = (TextView) findViewById(R.id.all_egg_TV);
        traiseTV.setOnClickListener(this);
        soundIV = (ImageView) findViewById(R.id.sound_IV);
        findViewById(R.id.ranking_LL).setOnClickListener(this);
        findViewById(R.id.rules_RL).setOnClickListener(this);
        rewardNo1IV = (ImageView) findViewById(R.id.reward_no1_IV);
        rewardNo2IV = (ImageView) findViewById(R.id.reward_no2_IV);
        rewardNo3IV = (ImageView) findViewById(R.id.reward_no3_IV);
        eggNumber1TV = (TextView) findViewById(R.id.eggNumber1_TV);
        eggNumber2TV = (TextView) findViewById(R.id.eggNumber2_TV);
        eggNumber3TV = (TextView) findViewById(R.id.eggNumber3_TV);
        nickName1TV = (TextView) findViewById(R.id.nickName1_TV);
        nickName2TV = (TextView) findViewById(R.id.nickName2_TV);
        nickName3TV = (TextView) findViewById(R.id.nickName3_TV);
        todayEggTV = (TextView) findViewById(R.id.today_egg_TV);
        rollingATV = (AutoTextView) findViewById(R.id.rolling_ATV);
        rewardsTV = (TextView) findViewById(R.id.rewards_TV);
        rewardsTV.setOnClickListener(this);
        eggsGV = (CalculatedGridView) findViewById(R.id.eggs_GV);
        eggsGridViewAdapter = new EggsGridViewAdapter(this,eggsList);
        eggsGV.setAdapter(eggsGridViewAdapter);
        // The dialog view is inflated once here and reused every time the reward dialog opens.
        initPop();

        showSoundAnimation();
    }

    /**初始化悬浮窗*/
    private void initPop(){
        dialogInflater = (LinearLayout)LayoutInflater.from(RewardActivity.this).inflate(R.layout.dialog_edit, null);
        dialogTitleTV = (TextView)dialogInflater.findViewById(R.id.dialog_title_TV);
        dialogContentET = (EditText) dialogInflater.findViewById(R.id.dialog_content_ET);
        dialogOkBT = (Button)dialogInflater.findViewById(R.id.dialog_ok_BT);
        dialogOkBT.setOnClickListener(this);
        dialogCancelBT = (Button)dialogInflater.findViewById(R.id.dialog_cancel_BT);
        dialogCancelBT.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so podium and egg counts are reloaded each time;
        // each request shows progressDialog and dismisses it in its own callbacks.
        getBirdEggRanking();
        getMyBirdegg();
    }

    @Override
    public void initData() {

    }

    private void showSoundAnimation(){
        soundIV.setImageResource(R.drawable.sound_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable)soundIV.getDrawable();
        // With one-shot off, the sound frame animation repeats continuously instead of stopping
        // after the last frame.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){


            case R.id.back:
                finish();
                break;

            case R.id.ranking_LL:
                intent2Activity(RankingActivity.class);
                break;

            case R.id.rules_RL:
                intent2Activity(RankRulesActivity.class);
                break;

            case R.id.traise_TV:
                // The limit check uses the count currently shown: with "2" the praise is sent and,
                // after success, the count becomes "3" so the next tap is refused.
                todayEggStr = todayEggTV.getText().toString();
                if(Integer.valueOf(todayEggStr)>=3){
                    showToast("今日获得的鸟蛋已上限");
                    return;
                }else{
                    // "1" marks a praise request; the dialog's OK button sends "0" along with the
                    // edited reward text instead.
                    praiseDevice("1");
                }
                break;

            case R.id.rewards_TV:
                dialogTitleTV.setText("编辑详细地址");
                // Cleared each time so the dialog never opens with the previous entry.
                dialogContentET.setText("");
                dialogEdit = DialogUtils.showDialogEdit(this,dialogInflater);

                break;

            case R.id.dialog_ok_BT:
                String dialogContentStr =  dialogContentET.getText().toString();
                // Empty input keeps the dialog open and sends nothing.
                if(dialogContentStr.equals("")){
                    showToast("请编辑奖励内容");
                }else{
                    // The text is put into rewardsTV before the request because praiseDevice reads
                    // its content from that view.
                    rewardsTV.setText(dialogContentStr);
                    praiseDevice("0");
                    // After dismissing, the reused dialog view is detached from its parent so it
                    // can be attached again next time; a view that already has a parent cannot be
                    // added to another.
                    dialogEdit.dismiss();
                    ((ViewGroup)dialogInflater.getParent()).removeView(dialogInflater);
                }
                break;

            case R.id.dialog_cancel_BT:
                ((ViewGroup)dialogInflater.getParent()).removeView(dialogInflater);
                // Same detach as on OK, so cancelling also leaves the view ready for reuse.
                dialogEdit.dismiss();
                break;

        }
    }

    /**表扬设备*/
    private void praiseDevice(final String status){
        String tokenid = SystemTool.getTokenId(RewardActivity.this);
        String device_id = App.currentWatchId ;
        // The content always comes from rewardsTV, so a praise and a saved edit both carry the
        // reward text currently shown; when it is empty no request is sent.
        String content = rewardsTV.getText().toString();
        if(content.equals("")){
            showToast("请编辑奖励内容!");
        }else {

            progressDialog.show();
            // Queued under the tag "PraiseDevice"; the progress dialog is dismissed in both the
            // success and the error callback.
            App.addRequest(ApiRequest.praiseDevice(tokenid, device_id, status, content,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            progressDialog.dismiss();
                            OnOkPraiseDevice(json,status);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.dismiss();
                            showToast("网络异常,请检查网络状况");
                        }
                    }), "PraiseDevice");
        }
    }
    /**
     * Parses the reply with org.json; only a successful praise (requestStatus "1") changes
     * counters and grid, while a successful save ("0") gives no further feedback.
     */
    private void OnOkPraiseDevice(String json,String requestStatus){
        try {
            JSONObject jo = new JSONObject(json);
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            if(status.equals("1")){
                showToast(msg);
            }else{
                if(requestStatus.equals("1")){
                    // Both counters are bumped from their displayed values, e.g. today "1" and
                    // total "10" become "2" and "11".
                    todayEggStr =  String.valueOf(Integer.valueOf(todayEggStr) + 1);
                    String allEggStr = String.valueOf(Integer.valueOf(allEggTV.getText().toString()) + 1);
                    allEggTV.setText(allEggStr);
                    todayEggTV.setText(todayEggStr);
                    showToast("表扬宝贝成功");

                    // The next empty slot is marked filled. eggsList is empty until
                    // OnOkGetMyBirdegg has run, and holds 30 entries after that; with no slot
                    // left the grid stays as it is until the next load.
                    if(birdeggDesireInt < eggsList.size()){
                        Eggs eggs = eggsList.get(birdeggDesireInt);
                        eggs.setEggs(true);
                        eggsList.set(birdeggDesireInt,eggs);
                        eggsGridViewAdapter.notifyDataSetChanged();
                        birdeggDesireInt++;
                    }
                }


            }
        } catch (JSONException e) {
            // A malformed reply is only logged and the screen is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending ticker rotation so it stops posting once the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**获取滚动小喇叭*/
    private void getRollingList(){
        // Both lists are cleared before the request so the ticker is rebuilt only from the new
        // response.
        rollingInfo.clear();
        rollingInfoStr.clear();
        String tokenid = SystemTool.getTokenId(RewardActivity.this);
        // Failures are ignored here: the ticker simply stays empty.
        App.addRequest(ApiRequest.getTips(tokenid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        OnOkGetTips(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }), "GetTips");
    }
    private void OnOkGetTips(String json){
        // Any status other than "1" counts as success; each entry becomes one colored line
        // combining the nickname and the goods.
        GetRollingLsit jsonObj = gson.fromJson(json,GetRollingLsit.class);
        if(!jsonObj.getStatus().equals("1")){
            rollingInfo = jsonObj.getData();

            for(int i = 0; i < rollingInfo.size(); i++){
                RollingInfo rolling = rollingInfo.get(i);
                String goods = rolling.getContent();
                String nickName = rolling.getNickname();
                String rollingStr = "<font color='black'>*</font><font color='#666666'>" + nickName + "</font>领到一份<font color='#00c8ff'>" + goods + "</font>";
                rollingInfoStr.add(rollingStr);
            }
            // Starting at the item count makes the first run compute index 1, e.g. with 3 items
            // sCount goes 4, 5, 6 and shows items 1, 2, 0.
            sCount = rollingInfo.size();
            // nothing to show or rotate when the list is empty
            if(!rollingInfoStr.isEmpty()){
                rollingATV.setText(Html.fromHtml(rollingInfoStr.get(0)));
                // The first rotation comes after 1.5 seconds; runnable then reschedules itself.
                handler.postDelayed(runnable, 1500);
            }
        }else{
            showToast(jsonObj.getMsg());
        }
    }
    Runnable runnable = new Runnable() {
        public void run() {
            //Change text view
            rollingATV.next();

            //Setting the text
            sCount++;

            // Reset before the int would wrap to a negative value and give a negative index; the
            // list size modulo itself is 0.
            if(sCount >= Integer.MAX_VALUE)
                sCount = rollingInfoStr.size();

            // The index wraps with modulo; rescheduling below happens only with more than one
            // line, so a single line is set once and rotation stops.
            String text = rollingInfoStr.get(sCount % rollingInfoStr.size());
            rollingATV.setText(Html.fromHtml(text));

            //Run again
            if(rollingInfoStr.size()>1)
                handler.postDelayed(this, 1500);
        }
    };

    /**已表扬*/
    private void getMyBirdegg(){
        String tokenid = SystemTool.getTokenId(RewardActivity.this);
        String device_id = App.currentWatchId ;
        progressDialog.show();
        // Loads the user's egg record for App.currentWatchId under the tag "GetMyBirdegg".
        App.addRequest(ApiRequest.getMyBirdegg(tokenid, device_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        progressDialog.dismiss();
                        OnOkGetMyBirdegg(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        showToast("网络异常,请检查网络状况");
                    }
                }), "GetMyBirdegg");
    }
    private void OnOkGetMyBirdegg(String json){
        GetMyBirdegg jsonObj = gson.fromJson(json,GetMyBirdegg.class);
        if(!jsonObj.getStatus().equals("1")){
            List<MyBirdegg> myBirdeggs = jsonObj.getData();
            // Only the first data entry is used for counts, reward text and filled slots.
            int size = myBirdeggs.size();
            if(size>0){
                MyBirdegg myBirdegg = myBirdeggs.get(0);
                String birdeggAll = myBirdegg.getBirdegg_all();
                String birdeggDesire = myBirdegg.getBirdegg_desire();
                String birdeggToday = myBirdegg.getBirdegg_today();
                String content = myBirdegg.getContent();
                // The server's filled count decides how many grid slots start filled. If data is
                // empty, no slot is filled and the next praise fills the first.
                birdeggDesireInt = Integer.valueOf(birdeggDesire);
                todayEggTV.setText(birdeggToday);
                allEggTV.setText(birdeggAll);
                rewardsTV.setText(content);
            }else{
                birdeggDesireInt = 0;
            }

            eggsList.clear();
            // The grid always has 30 slots; with birdegg_desire "4" slots 0 to 3 are filled, and
            // with a value above 30 every slot is.
            for (int i=0 ;i<30;i++){
                Eggs eggs = new Eggs();
                eggs.setItem(i);
                if(i<birdeggDesireInt){
                    if(size>0){
                        eggs.setEggs(true);
                    }
                }

                if(size==0){
                    eggs.setEggs(false);
                }
                eggsList.add(eggs);

            }
            eggsGridViewAdapter.notifyDataSetChanged();

        }else{
            showToast(jsonObj.getMsg());
        }
    }

    /**获取鸟蛋排行*/
    private void getBirdEggRanking(){
        String tokenid = SystemTool.getTokenId(RewardActivity.this);
        progressDialog.show();
        // The arguments "1" and "15" are sent as given; only the three podium positions are used
        // from the reply.
        App.addRequest(ApiRequest.getBirdEggRanking(tokenid, "1", "15",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        progressDialog.dismiss();
                        OnOkGetBirdEggRanking(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        showToast("网络异常,请检查网络状况");
                    }
                }), "GetBirdEggRanking");
    }
    private void OnOkGetBirdEggRanking(String json){
        try{
            GetBirdEggRanking jsonObj = gson.fromJson(json,GetBirdEggRanking.class);
            if(jsonObj.getStatus().equals("1")){
                showToast(jsonObj.getMsg());

            }else{
                eggRanking = jsonObj.getData();
                // Entries are placed by their sort_num, not by list order: "1" to "3" fill the
                // podium slots and any other value is skipped.
                for(int i = 0;i<eggRanking.size();i++){
                    EggRanking egg = eggRanking.get(i);
                    final String avatar = egg.getAvatar();
                    final String eggAll = egg.getBirdegg_all();
                    String nickName = egg.getNickname().toString();

                    if(egg.getSort_num().equals("1")){
                        nickName1TV.setText(nickName);
                        eggNumber1TV.setText(eggAll);
                        // The avatar is loaded through KJBitmap into the slot's image view,
                        // passing R.drawable.reward_no1 as the load bitmap.
                        kjb.displayWithLoadBitmap(rewardNo1IV,avatar,R.drawable.reward_no1);
                    }
                    if(egg.getSort_num().equals("2")){
                        nickName2TV.setText(nickName);
                        eggNumber2TV.setText(eggAll);
                        kjb.displayWithLoadBitmap(rewardNo2IV,avatar,R.drawable.reward_no1);
                    }
                    if(egg.getSort_num().equals("3")){
                        nickName3TV.setText(nickName);
                        eggNumber3TV.setText(eggAll);
                        kjb.displayWithLoadBitmap(rewardNo3IV,avatar,R.drawable.reward_no1);
                    }

                }

            }
        }catch (JsonSyntaxException e){
            // A Gson syntax error is only logged; the podium keeps its previous values.
            e.printStackTrace();
        }

    }
}
