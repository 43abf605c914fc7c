/*
 * Shows one carpool route fetched from the server and lets the current user finish, join or leave
 * it. onCreate calls initRes, which binds the views, creates the ToolModel and calls
 * getLineTedail; that reads the login token and user id from the "spLogin" preferences and
 * requests the route named by the "id" intent extra. JsonLineTedail fills the screen and sets
 * routeid, phone, sum, routeiscar, detaillist and adapter, which the click listener and the join,
 * exit and finish handlers rely on, so the action button only works once that response has
 * arrived. The button's text is the screen's state: each handler rewrites it, and the click
 * listener compares it to pick the next request.
 */
package com.dravitec.meetingfragment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitec.adapter.LineDetailjionAdapter;
import com.dravitec.bean.LineDetailBean;
import com.dravitec.chatdemo.ChatActivity;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.CallPhone;
import com.dravitec.util.MyToast;
import com.dravitec.util.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailActivity extends Activity {

    private TextView tv_title;
    private ImageView img_title_back,img_title_file;
    private TextView tv_routedetailAddress;
    private TextView tv_starttime,tv_arrivetime,tv_startaddress,tv_endaddress,tv_routePeopleNum,tv_routeIsCat,tv_routetype;
    private TextView tv_routePhone;
    private ImageView img_routePhone;
    private ListView list_routeAddPeople;
    private Button btn_addRoute;
    ToolModel toolModel=null;
    String phone ;

    /**
     * Changed only by the two radio buttons in the car dialog, then sent as the car flag of a join
     * request and stored as the new member's car value.
     */
    int iscar=0;// 1有车，0无车
    String userid="";
    String token="";
    /**
     * Filled by the detail response and passed to every join, exit and finish request.
     */
    String routeid="";
    /**
     * The route's own car flag from the detail response: "1" lets a join go straight out, and any
     * other value shows the car dialog first.
     */
    String routeiscar;
    /**
     * Total seat count as text; parsed only when the user taps join.
     */
    String sum;
    /**
     * Route members from the response's "users" array. The adapter holds this same list, so each
     * add or remove is followed by notifyDataSetChanged and a height recalculation.
     */
    ArrayList<LineDetailBean> detaillist;
    LineDetailjionAdapter adapter;
    View iscatview=null;
    RadioButton rb_noCat=null;
    RadioButton rb_haveCat =null;
    SharedPreferences spLogin;
    ArrayList<LineDetailBean> userllist;
    /**
     * One listener for the title icons, the phone icon, the action button and the dialog's radio
     * buttons, dispatching on view id.
     */
    private OnClickListener onclic=new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_title_back:
                    finish();
                    break;
                // Opens the chat screen with the route creator's phone number as the chat user id.
                case R.id.img_title_xinxi:
                    Intent intent=new Intent();
                    intent.setClass(RouteDetailActivity.this, ChatActivity.class);
                    intent.putExtra("userId", phone);
                    startActivity(intent);
                    break;
                case R.id.img_routePhone:
                    // phone holds the creator's number from the detail response, not the current
                    // user's.
                    CallPhone.phone(RouteDetailActivity.this, phone);
                    break;
                case R.id.btn_addRoute:
                    // The label set by the last handler decides the request: the finish label, the
                    // join label, or anything else, which means exit.
                    String btnroute=btn_addRoute.getText().toString();
                    if(btnroute.equals("点击完成")){
                        // With one list entry or none no finish request is sent and only a toast
                        // is shown.
                        if(detaillist.size()<=1){
                            MyToast.toast(RouteDetailActivity.this, "没有加入同事是不能完成的哦");
                        }else{
                            toolModel.finishRoute(token, routeid, new JsonFinishRoute());
                        }
                    }else if(btnroute.equals("加入")){
                        // The route is full when sum is at most the list size minus one: sum 3
                        // with 4 entries gives 3 <= 3, so the button becomes a full notice and
                        // stops responding; with 3 entries 3 <= 2 fails and joining goes ahead.
                        int sumnum=Integer.parseInt(sum);
                        if(sumnum<=detaillist.size()-1){
                            btn_addRoute.setText("人数已满");
                            btn_addRoute.setClickable(false);
                        }else{
                            // If the route already has a car the join is sent with the current
                            // iscar, 0 unless the dialog changed it; otherwise the dialog asks
                            // whether the user brings a car.
                            if(routeiscar.equals("1")){
                                toolModel.joinRoute(token, routeid, iscar+"",new JsonJoinRoute());
                            }else{
                                dialog();
                            }
                        }

                    }else{
                        toolModel.exitRoute(token, routeid, new ExitJoinRoute());
                    }
                    break;

                // Picking a radio button only records the choice; nothing is sent until the
                // dialog's yes button.
                case R.id.rb_noCat:
                    iscar=0;
                    break;
                case R.id.rb_haveCat:
                    iscar=1;
                    break;
                default:
                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetail);
        initRes();
    }

    private void initRes() {
        tv_title=(TextView) findViewById(R.id.tv_title);
        img_title_back=(ImageView) findViewById(R.id.img_title_back);
        img_title_file=(ImageView) findViewById(R.id.img_title_xinxi);
        tv_routedetailAddress=(TextView) findViewById(R.id.tv_routedetailAddress);
        tv_starttime=(TextView) findViewById(R.id.tv_starttime);
        tv_arrivetime=(TextView) findViewById(R.id.tv_arrivetime);
        tv_startaddress=(TextView) findViewById(R.id.tv_startaddress);
        tv_endaddress=(TextView) findViewById(R.id.tv_endaddress);
        tv_routePeopleNum=(TextView) findViewById(R.id.tv_routePeopleNum);
        tv_routeIsCat=(TextView) findViewById(R.id.tv_routeIsCat);
        tv_routetype=(TextView) findViewById(R.id.tv_routetype);
        tv_routePhone=(TextView) findViewById(R.id.tv_routePhone);
        img_routePhone=(ImageView) findViewById(R.id.img_routePhone);
        list_routeAddPeople=(ListView) findViewById(R.id.list_routeAddPeople);
        btn_addRoute=(Button) findViewById(R.id.btn_addRoute);

        // toolModel must exist before getLineTedail, which uses it for the request.
        tv_title.setText(getResources().getString(R.string.carpooldetail));
        img_title_back.setVisibility(View.VISIBLE);
        img_title_file.setVisibility(View.VISIBLE);
        toolModel=new ToolModel(this);
        getLineTedail();
        addOnClick();
    }

    private void addOnClick() {
        img_title_back.setOnClickListener(onclic);
        img_title_file.setOnClickListener(onclic);
        img_routePhone.setOnClickListener(onclic);
        btn_addRoute.setOnClickListener(onclic);
    }

    /**
     * Resets detaillist before the request so the handler appends to an empty list. Missing
     * preferences give empty token and id strings; with no "id" extra no request is made and the
     * screen stays blank.
     */
    private void getLineTedail() {
        detaillist=new ArrayList<LineDetailBean>();
        String id=getIntent().getStringExtra("id");
        spLogin = this.getSharedPreferences("spLogin", Context.MODE_PRIVATE);
        token=spLogin.getString("token", "");
        userid=spLogin.getString("id", "");
        if(id!=null){
            toolModel.routeDetail(token, id, new JsonLineTedail());
        }
    }
    /**
     * Builds the car dialog each time it is needed. The radio matching the current iscar is
     * pre-checked, so reopening keeps the earlier choice; yes sends the join with iscar and
     * closes, no only closes.
     */
    private void dialog() {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iscatview = LayoutInflater.from(this).inflate(R.layout.dialog_line_iscat, null);
        rb_noCat = (RadioButton) iscatview.findViewById(R.id.rb_noCat);
        rb_haveCat = (RadioButton) iscatview.findViewById(R.id.rb_haveCat);
        TextView tv_dialog=(TextView) iscatview.findViewById(R.id.tv_dialog);
        TextView tv_no=(TextView) iscatview.findViewById(R.id.tv_no);
        TextView tv_yes=(TextView) iscatview.findViewById(R.id.tv_yes);
        tv_dialog.setText("该拼车没有车辆,是否提供车辆?行程完成以后可以获得贡献值哦");
        if(iscar==0){
            rb_noCat.setChecked(true);
        }else{
            rb_haveCat.setChecked(true);
        }
        dialog.setContentView(iscatview);
        dialog.show();
        rb_noCat.setOnClickListener(onclic);
        rb_haveCat.setOnClickListener(onclic);
        tv_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toolModel.joinRoute(token, routeid, iscar+"",new JsonJoinRoute());
                dialog.dismiss();
            }
        });

    }
    /**
     * Handles the route detail response. A false "code" only toasts "msg". Any missing key throws
     * JSONException, which is logged, leaving the views that were already set.
     */
    private class JsonLineTedail extends JsonHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code=response.getBoolean("code");
                String msg=response.getString("msg");
                if(code){
                    JSONObject data=response.getJSONObject("data");
                    routeid=data.getString("id");
                    String uname=data.getString("uname");
                    phone=data.getString("phone");
                    String netphone=data.getString("netphone");
                    String name=data.getString("name");
                    String early_start=data.getString("early_start");
                    String late_start=data.getString("late_start");
                    String early_arrive=data.getString("early_arrive");
                    String late_arrive=data.getString("late_arrive");
                    String start_addressid=data.getString("start_addressid");
                    String start_address=data.getString("start_address");
                    String arrive_addressid=data.getString("arrive_addressid");
                    String arrive_address=data.getString("arrive_address");
                    String content=data.getString("content");
                    sum=data.getString("sum");
                    routeiscar=data.getString("iscar");
                    String type=data.getString("type");
                    String time=data.getString("time");
                    String del=data.getString("del");
                    String s_address=data.getString("s_address");
                    String a_address=data.getString("a_address");
                    boolean join=data.getBoolean("join");
                    boolean owner=data.getBoolean("owner");
                    JSONArray users=data.getJSONArray("users");
                    // Each user object becomes one LineDetailBean of id, car, name, phone and
                    // netphone, in server order.
                    for(int i=0;i<users.length();i++){
                        JSONObject object=users.getJSONObject(i);
                        String addid=object.getString("id");
                        String addcar=object.getString("car");
                        String addname=object.getString("name");
                        String addphone=object.getString("phone");
                        String addnetphone=object.getString("netphone");
                        detaillist.add(new LineDetailBean(addid,addcar,addname,addphone,addnetphone));
                    }
                    String Start_address;
                    // The named start address wins unless it is null, the literal text "null" or
                    // empty; then s_address is used. Arrival follows the same rule with a_address.
                    if(start_address!=null&&!start_address.equals("null")&&!"".equals(start_address)){
                        Start_address=start_address;
                    }else{
                        Start_address=s_address;
                    }
                    String Arrive_address;
                    if(arrive_address!=null&&!arrive_address.equals("null")&&!"".equals(arrive_address)){
                        Arrive_address=arrive_address;
                    }else{
                        Arrive_address=a_address;
                    }
                    tv_routedetailAddress.setText(content);
                    // Assumes times laid out as "YYYY-MM-DD hh:mm:ss": characters 5–7 give the
                    // month, 8–10 the day and 10–16 the space plus "hh:mm", so each time prints as
                    // "MM月DD日 hh:mm" and the earliest and latest are joined by a dash.
                    tv_starttime.setText(early_start.substring(5, 7)+"月"+early_start.substring(8, 10)+"日"+early_start.substring(10, 16)+"-"+late_start.substring(5, 7)+"月"+late_start.substring(8, 10)+"日"+late_start.substring(10, 16));
                    tv_arrivetime.setText(early_arrive.substring(5, 7)+"月"+early_arrive.substring(8, 10)+"日"+early_arrive.substring(10, 16)+"-"+late_arrive.substring(5, 7)+"月"+late_arrive.substring(8, 10)+"日"+late_arrive.substring(10, 16));
                    tv_startaddress.setText(Start_address);
                    tv_endaddress.setText(Arrive_address);
                    // Type "0" shows the meeting label and every other value the business-trip
                    // label; car "0" shows none and anything else shows yes.
                    tv_routetype.setText(type.equals("0")?"会议":"出差");
                    tv_routePeopleNum.setText(sum);
                    tv_routeIsCat.setText(routeiscar.equals("0")?"无":"有");
                    // The network number is added in brackets unless the server sent the literal
                    // text "null".
                    tv_routePhone.setText(netphone.equals("null")?uname+":"+phone:uname+":"+phone+"("+netphone+")");
                    // The adapter gets the owner flag, routeid and toolModel along with the shared
                    // list.
                    adapter=new LineDetailjionAdapter(RouteDetailActivity.this, detaillist, owner,routeid,toolModel,2);
                    list_routeAddPeople.setAdapter(adapter);
                    Utility.setListViewHeightBasedOnChildren(list_routeAddPeople);
                    // Only del "0" keeps the button usable: the owner gets the finish label and
                    // others get exit or join from the "join" flag. Any other del value disables
                    // it, with 1 cancelled, 2 completed and every other value expired.
                    if(del.equals("0")){
                        if(owner){
                            btn_addRoute.setText("点击完成");
                        }else{
                            btn_addRoute.setVisibility(View.VISIBLE);
                            btn_addRoute.setText(join?"退出":"加入");
                        }
                    }else{
                        btn_addRoute.setClickable(false);
                        if(del.equals("1")){
                            btn_addRoute.setText("行程已取消");
                        }else if(del.equals("2")){
                            btn_addRoute.setText("行程已完成");
                        }else{
                            btn_addRoute.setText("行程已过期");
                        }
                    }
                }else{
                    MyToast.toast(RouteDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * On success the current user is appended to the list, built from the stored login name, phone
     * and network number plus the chosen iscar, and the label turns to exit so the next tap leaves
     * the route.
     */
    private class JsonJoinRoute extends JsonHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code=response.getBoolean("code");
                String msg=response.getString("msg");
                if(code){
                    MyToast.toast(RouteDetailActivity.this, msg);
                    // This local entry makes the list size used by the full-route check include
                    // the user without reloading.
                    detaillist.add(new LineDetailBean(userid,iscar+"",spLogin.getString("name", ""),spLogin.getString("phone", ""),spLogin.getString("netphone", "")));
                    adapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(list_routeAddPeople);
                    btn_addRoute.setText("退出");
                }else{
                    MyToast.toast(RouteDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * On success every entry whose id equals the logged-in user id is removed and the label goes
     * back to join.
     */
    private class ExitJoinRoute extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code=response.getBoolean("code");
                String msg=response.getString("msg");
                if(code){
                    MyToast.toast(RouteDetailActivity.this, msg);
                    for(int i=0;i<detaillist.size();i++){
                        if(detaillist.get(i).getId().equals(userid)){
                            detaillist.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    btn_addRoute.setText("加入");
                    Utility.setListViewHeightBasedOnChildren(list_routeAddPeople);
                }else{
                    MyToast.toast(RouteDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * On success the label shows the route as completed and the button stops responding; the
     * member list is left as it is.
     */
    private class JsonFinishRoute extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code=response.getBoolean("code");
                String msg=response.getString("msg");
                if(code){
                    MyToast.toast(RouteDetailActivity.this, msg);
                    btn_addRoute.setText("该行程已完成");
                    btn_addRoute.setClickable(false);
                }else{
                    MyToast.toast(RouteDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
