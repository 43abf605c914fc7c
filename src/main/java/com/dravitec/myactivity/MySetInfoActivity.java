/*
 * Loads the signed-in user's profile from the "spLogin" preferences into the form, fetches the
 * department list from the server through ToolModel, and lets the user pick a department with two
 * linked spinners before sending the profile back. Control runs from onCreate to initRes to
 * setInfo to getDepartment. The department response handler then calls adddepartment, which groups
 * departments under their top-level entries and hands off to setSpinner. The spinner listeners and
 * saveUser share the member lists and the departmentid field, so a son-spinner position only makes
 * sense against whichever spinnerList is current. On a successful save, the response handler
 * copies the sent values back into the same preferences.
 */
package com.dravitec.myactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravitec.adapter.DialogDepartmentAdapter;
import com.dravitec.bean.RegDepartmentBean;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * *****************************************************
 * 个人基本信息设置
 * *****************************************************
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class MySetInfoActivity extends Activity {
    private TextView tv_title;
    private ImageView img_title_back;
    private TextView tv_myAddress;
    private EditText et_myName;
    private EditText et_myQQ;
    private EditText et_myWeix;
    private TextView tv_myPhone;
    private Spinner sp_departmentFather;
    private Spinner sp_departmentSon;
    private Button btn_mySubmit;
    ToolModel toolModel;
    ArrayList<RegDepartmentBean> departmentList;
    // Maps a top-level department's name to the entries its son spinner shows. Because it is keyed
    // by name, two top-level departments with the same name share one slot, and the later one
    // wins.
    HashMap<String, ArrayList<RegDepartmentBean>> departmentmap;
    ArrayList<RegDepartmentBean> mapList = null;
    ArrayList<RegDepartmentBean> keyList = null;
    ArrayList<RegDepartmentBean> spinnerList;
    // Father position whose group fills the son spinner. setSpinner reads it before any selection
    // is made, so at 0 the son spinner first shows the first top-level group.
    int index = 0;// 当前位置
    SharedPreferences spLogin = null;
    private TextView et_myNetPhone;
    private TextView et_myTelPhone1;
    private TextView et_myTelPhone2;
    String netphone;
    String telephone1;
    String telephone2;
    String qq;
    String weiX;
    // The stored department id stays fixed so the spinners can reselect it. departmentid is the
    // value that gets submitted, and the son spinner updates it.
    String spDepartmentid;
    String departmentid;
    String address;
    // Stays "" when the stored id matches no department, so no father entry matches and the father
    // spinner keeps position 0.
    String parentid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysetinfo);
        PushAgent.getInstance(this).onAppStart();
        initRes();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化
     */
    @SuppressLint("JavascriptInterface")
    private void initRes() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_title_back = (ImageView) findViewById(R.id.img_title_back);
        tv_myAddress = (TextView) findViewById(R.id.tv_myAddress);
        et_myName = (EditText) findViewById(R.id.et_myName);
        et_myQQ = (EditText) findViewById(R.id.et_myQQ);
        et_myWeix = (EditText) findViewById(R.id.et_myWeix);
        tv_myPhone = (TextView) findViewById(R.id.et_myPhone);
        sp_departmentFather = (Spinner) findViewById(R.id.sp_departmentFather);
        sp_departmentSon = (Spinner) findViewById(R.id.sp_departmentSon);
        btn_mySubmit = (Button) findViewById(R.id.btn_mySubmit);
        et_myNetPhone = (TextView) findViewById(R.id.et_myNetPhone);
        et_myTelPhone1 = (TextView) findViewById(R.id.et_myTelPhone1);
        et_myTelPhone2 = (TextView) findViewById(R.id.et_myTelPhone2);
        setInfo();
    }

    /**
     * 设置相关信息
     */
    private void setInfo() {
        tv_title.setText("个人信息设置");
        img_title_back.setVisibility(View.VISIBLE);
        spLogin = getSharedPreferences("spLogin", Context.MODE_PRIVATE);

        et_myName.setText(spLogin.getString("name", ""));
        tv_myPhone.setText(spLogin.getString("phone", ""));
        qq = spLogin.getString("qq", "");
        // The literal text "null" stored in preferences is shown as an empty field, and the
        // optional values below are handled the same way.
        et_myQQ.setText(qq.equals("null") ? "" : qq);
        weiX = spLogin.getString("wechat", "");
        et_myWeix.setText(weiX.equals("null") ? "" : weiX);

        netphone = spLogin.getString("netphone", "");
        telephone1 = spLogin.getString("telephone1", "");
        telephone2 = spLogin.getString("telephone2", "");
        et_myNetPhone.setText(netphone.equals("null") ? "" : netphone);
        et_myTelPhone1.setText(telephone1.equals("null") ? "" : telephone1);
        et_myTelPhone2.setText(telephone2.equals("null") ? "" : telephone2);

        spDepartmentid = spLogin.getString("departmentid", "");
        String spaddress = spLogin.getString("address", "");
        // Double quotes are stripped before the "null" check, so a stored value of "null" with
        // quotes around it is also shown as empty.
        String spaddress1 = spaddress.replace("\"", "");
        tv_myAddress.setText((spaddress1.equals("null") ? "" : spaddress1));
        // Starting from the stored id means a submit before the son spinner reports a selection
        // still sends the current department.
        departmentid = spDepartmentid;
        // The request is asynchronous; the spinners are filled only when JsonGetDepartment
        // receives a successful response.
        getDepartment();
        img_title_back.setOnClickListener(new MySetInfoOnClick());
        btn_mySubmit.setOnClickListener(new MySetInfoOnClick());
        tv_myAddress.setOnClickListener(new MySetInfoOnClick());
    }

    /**
     * 获取部门信息
     */
    private void getDepartment() {
        // New containers on each call keep a repeated fetch from appending to the entries of an
        // earlier one.
        departmentList = new ArrayList<RegDepartmentBean>();
        departmentmap = new HashMap<String, ArrayList<RegDepartmentBean>>();
        if (toolModel == null) {
            toolModel = new ToolModel(MySetInfoActivity.this);
        }
        toolModel.getDepartment(new JsonGetDepartment());
    }

    /**
     * 获取部门信息返回信息
     */
    private class JsonGetDepartment extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code = response.getBoolean("code");
                if (code) {
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String name = object.getString("name");
                        String id = object.getString("id");
                        // Every element must carry name, id and parent. A missing key throws
                        // JSONException, which is only printed, so the spinners stay unfilled.
                        String parent = object.getString("parent");
                        departmentList.add(new RegDepartmentBean(name, id,
                                parent));
                    }
                    adddepartment();
                } else {
                    // A false code leaves departmentList empty, and adddepartment is not called.
                    MyToast.toast(
                            MySetInfoActivity.this,
                            "网络获取部门失败，请检查你的网络是否可用");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加部门到数组中
     */
    private void adddepartment() {
        keyList = new ArrayList<RegDepartmentBean>();
        String keyname = null;
        String keyid = null;
        // Relies on list order: children must directly follow their top-level entry (or its
        // earlier children). mapList holds the group of the latest top-level entry. Example: A(id
        // 1, parent 0), B(2, 1), C(3, 1), D(4, 0) gives keyList [A, D] and the map A→[B, C],
        // D→[D]. A top-level entry with children is not in its own group.
        for (int i = 0; i < departmentList.size(); i++) {
            if (departmentList.get(i).getParent().equals("0")) {
                mapList = new ArrayList<RegDepartmentBean>();
                keyname = departmentList.get(i).getName();
                keyid = departmentList.get(i).getId();
                String keyparent = departmentList.get(i).getParent();
                keyList.add(new RegDepartmentBean(keyname, keyid, keyparent));
                // A top-level entry that is last in the list, or whose next entry is not its
                // child, maps to itself.
                if (i + 1 == departmentList.size()
                        || !keyid.equals(departmentList.get(i + 1).getParent())) {
                    mapList.add(new RegDepartmentBean(keyname, keyid, keyparent));
                    departmentmap.put(keyname, mapList);

                }
            } else {
                String valparent = departmentList.get(i).getParent();
                String valid = departmentList.get(i).getId();
                String valname = departmentList.get(i).getName();
                // A child whose parent is not the latest top-level id is dropped and appears in no
                // group.
                if (valparent.equals(keyid)) {
                    mapList.add(new RegDepartmentBean(valname, valid, valparent));
                    // Re-putting the same list object on each child only keeps the map entry
                    // pointing at the growing group.
                    departmentmap.put(keyname, mapList);
                }
            }
        }

        setSpinner();

    }

    /**
     * 设置Spinner的数据
     */
    private void setSpinner() {
        spinnerList = new ArrayList<RegDepartmentBean>();
        DialogDepartmentAdapter adapterfather = new DialogDepartmentAdapter(
                getApplicationContext(), keyList);
        sp_departmentFather.setAdapter(adapterfather);
        sp_departmentFather.setSelection(0, true);

        // Fills the son spinner with the group of keyList[index]. This is replaced below if the
        // stored department belongs to another group.
        spinnerList = departmentmap.get(keyList.get(index).getName());
        DialogDepartmentAdapter adapterson = new DialogDepartmentAdapter(
                getApplicationContext(), spinnerList);
        sp_departmentSon.setAdapter(adapterson);
        sp_departmentSon.setSelection(0, true);
        for (int i = 0; i < departmentList.size(); i++) {
            // Finds the group the stored department belongs to. Stored id 3 with parent 1 gives
            // parentid "1"; stored id 4 with parent "0" gives "4".
            if (spDepartmentid.equals(departmentList.get(i).getId())) {
                // A top-level department is its own group.
                parentid = "0".equals(departmentList.get(i).getParent()) ? spDepartmentid
                        : departmentList.get(i).getParent();
            }
        }
        for (int x = 0; x < keyList.size(); x++) {
            String keyID = keyList.get(x).getId();
            // Selects the top-level entry whose id is parentid, and switches spinnerList to that
            // group so the next loop searches it.
            if (parentid.equals(keyID)) {
                sp_departmentFather.setSelection(x);
                // 获取当前部门信息
                spinnerList = departmentmap.get(keyList.get(x).getName());
            }
        }
        // Guarded against null in case the name lookup finds no group.
        for (int y = 0; spinnerList != null && y < spinnerList.size(); y++) {
            if (spDepartmentid.equals(spinnerList.get(y).getId())) {
                sp_departmentSon.setSelection(y);
            }

        }

        // 监听后部门选择，点击时自动获取该项数据
        sp_departmentFather
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Each father selection swaps the son spinner's list and adapter together,
                        // which keeps spinnerList in step with the son positions.
                        spinnerList = departmentmap.get(keyList.get(position)
                                .getName());

                        // A top-level department without a group is offered as its own single son
                        // entry.
                        if (spinnerList == null || spinnerList.size() == 0) {
                            spinnerList = new ArrayList<RegDepartmentBean>();
                            spinnerList.add(keyList.get(position));
                        }

                        DialogDepartmentAdapter adapterson = new DialogDepartmentAdapter(
                                getApplicationContext(), spinnerList);
                        sp_departmentSon.setAdapter(adapterson);
                        for (int i = 0; i < spinnerList.size(); i++) {
                            String sonid = spinnerList.get(i).getId();

                            // Reselects the stored department only when it lies in the chosen
                            // group; otherwise the son spinner keeps its default position.
                            if (spDepartmentid.equals(sonid)) {
                                sp_departmentSon.setSelection(i);
                            }
                        }
                        index = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        sp_departmentSon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes the current spinnerList, which must be the list behind the
                // son adapter. That holds because the father listener replaces both at once.
                departmentid = spinnerList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 保存用户信息
     */
    private void saveUser() {
        // Only the name is untrimmed; the three phone numbers below are trimmed.
        String name = et_myName.getText().toString();
        qq = et_myQQ.getText().toString();
        weiX = et_myWeix.getText().toString();
        netphone = et_myNetPhone.getText().toString().trim();
        telephone1 = et_myTelPhone1.getText().toString().trim();
        telephone2 = et_myTelPhone2.getText().toString().trim();

        // An empty name stops the save with a prompt, and nothing is sent.
        if ("".equals(name)) {
            MyToast.toast(getApplicationContext(), "请输入您的用户名");
        } else {
            if ("".equals(toolModel)) {
                toolModel = new ToolModel(getApplicationContext());
            }
            // Sends the login token from preferences with the form values. The values go through
            // member fields so that JsonsaveUset can store exactly what was sent.
            toolModel.saveUser(spLogin.getString("token", ""), name, netphone,
                    telephone1, telephone2, departmentid, weiX, qq,
                    new JsonsaveUset());
        }

    }

    /**
     * 保存用户信息返回结果
     */
    private class JsonsaveUset extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                boolean code = response.getBoolean("code");
                // The code and msg keys are both read before branching; if either is missing, the
                // exception skips the toast and the preference update.
                String msg = response.getString("msg");
                if (code) {
                    MyToast.toast(getApplicationContext(), msg);
                    SharedPreferences.Editor editor = spLogin.edit();
                    // The name is read from the field when the response arrives, not at the moment
                    // it was sent.
                    editor.putString("name", et_myName.getText().toString());
                    editor.putString("netphone", netphone);
                    editor.putString("telephone1", telephone1);
                    editor.putString("telephone2", telephone2);
                    editor.putString("qq", qq);
                    editor.putString("wechat", weiX);
                    // The address is not part of this save; only the fields sent by saveUser are
                    // written back.
                    editor.putString("departmentid", departmentid);
                    // commit writes synchronously, so the new values are in preferences once this
                    // returns.
                    editor.commit();

                } else {
                    MyToast.toast(getApplicationContext(), msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击事件
     */
    private class MySetInfoOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_title_back:
                    finish();
                    break;
                case R.id.btn_mySubmit:
                    saveUser();
                    break;
                case R.id.tv_myAddress:
                    Intent intentAddress = new Intent(getApplicationContext(),
                            MyAddressActivity.class);
                    startActivity(intentAddress);
                    // Finishing here drops any unsaved edits on this screen.
                    finish();
                    break;
                default:
                    break;
            }
        }

    }
}
