/*
 * Shows six help entries whose labels and page addresses come from menu rows. onCreate first fills
 * them from the locally stored rows, then requests fresh menus from the server. On success, the
 * reply replaces the stored rows and message 0x01 makes the handler refill the labels. A tap opens
 * H5ShowActivity with that entry's address, but only once some rows have been seen and the entry
 * has an address.
 */
package com.lannoria.rendara.module.me;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.HelpMenuTable;
import com.rendara.greendao.HelpMenuTableDao;
import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.MenuBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;

import de.greenrobot.dao.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBreak;
    /**
     * tv3, tv4 and tv5 are the bind, change-bind and daily-view rows; the numbers follow the type
     * mapping in updataUI.
     */
    private TextView tvTitle,tv1,tv2,tv3,tv4,tv5,tv6;
    private RelativeLayout rl_title_root;
    private Handler mHandler;

    /**
     * Current menu rows, first from the local table and later from the server reply; updataUI
     * reads it.
     */
    private List<HelpMenuTable> messsageBody = new ArrayList<HelpMenuTable>();
    /**
     * Page addresses for the six slots, set by updataUI and read by onClick; null until a matching
     * row arrives.
     */
    private String url1,url2,url3,url4,url5,url6;
    /**
     * Becomes true once updataUI sees at least one row; until then every menu tap is ignored.
     */
    private boolean isNet =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Order matters: views must exist before getMenusToJson fills them, and the handler must
        // exist before the request callback posts to it.
        assignViews();

        initHandler();
        getMenusToJson();
        getMenusData();
    }

    /*
*  菜单相关
* */
    private HelpMenuTableDao getHelpMenuInfoDao() {
        return MyApplication.getInstance().getDaoSession().getHelpMenuTableDao();
    }

    /**
     * Shows the cached rows at once, so the screen has labels before the network reply.
     */
    private void getMenusToJson() {
        messsageBody.clear();
        Query<HelpMenuTable> query = getHelpMenuInfoDao().queryBuilder().build();
        messsageBody = query.list();

        updataUI();
    }

    public void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Posted by getMenusData after the new rows are stored, so the labels are
                    // refilled from the fresh list.
                    case 0x01:
                        updataUI();
                        break;
                }
            }

        };
    }

    /**
     * Rows map by type: 1 to tv1, 2 to tv2, 4 to tv6, and other types are skipped; a later row of
     * the same type overwrites an earlier one.
     */
    private void updataUI() {
        if (messsageBody.size() > 0) {
            isNet = true;
            // 类型3的菜单依次填入tv3、tv4、tv5
            int flag = 3;
            for(int i =0;i< messsageBody.size();i++){
                switch((int)messsageBody.get(i).getType()){
                    case 1:
                        tv1.setText(messsageBody.get(i).getName());
                        url1=messsageBody.get(i).getUrl();
                        break;
                    case 2:
                        tv2.setText(messsageBody.get(i).getName());
                        url2=messsageBody.get(i).getUrl();
                        break;
                    case 3:
                        // Type 3 rows rotate through three slots. With type-3 rows A, B, C in that
                        // order, tv3 gets A, tv4 gets B and tv5 gets C; a fourth row D wraps back
                        // and overwrites tv3.
                        if (flag==3){
                            tv3.setText(messsageBody.get(i).getName());
                            url3=messsageBody.get(i).getUrl();
                            flag=4;
                        }else  if (flag==4){
                            tv4.setText(messsageBody.get(i).getName());
                            url4=messsageBody.get(i).getUrl();
                            flag=5;
                        }else  if (flag==5){
                            tv5.setText(messsageBody.get(i).getName());
                            url5=messsageBody.get(i).getUrl();
                            flag=3;
                        }
                        break;
                    case 4:
                        tv6.setText(messsageBody.get(i).getName());
                        url6=messsageBody.get(i).getUrl();
                        break;
                }
            }
        }
    }

    public void getMenusData() {
        JSONObject json = new JSONObject();
        try {
            // Sends type 0 in the request body.
            json.accumulate("type", 0);
            //请求数据
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + "/common/menus", new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            ToastUtils.showMessage(HelpActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(getPackageName(), "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            // Only return code "0" changes anything; on failure or any other code
                            // the cached labels stay.
                            if ("0".equals(returnCode)) {
                                Gson gson = new Gson();
                                //数据解析,和数据获取成功后的业务处理
                                MenuBean infoBean = gson.fromJson(response, MenuBean.class);
                                // The field is replaced by the server list, which updataUI reads
                                // when the message arrives.
                                messsageBody = infoBean.getMesssageBody();

                                // The whole table is cleared and refilled so the cache matches the
                                // reply; only name, url and type are copied into fresh rows.
                                getHelpMenuInfoDao().deleteAll();
                                for(int i=0;i<messsageBody.size();i++){
                                    HelpMenuTable menuTable = new HelpMenuTable();
                                    menuTable.setName(messsageBody.get(i).getName());
                                    menuTable.setUrl(messsageBody.get(i).getUrl());
                                    menuTable.setType(messsageBody.get(i).getType());
                                    getHelpMenuInfoDao().insert(menuTable);
                                }
                                mHandler.sendEmptyMessage(0x01);
                            }
                        }
                    },
                    json
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void assignViews() {
        rl_title_root = (RelativeLayout) findViewById(R.id.rl_title_root);
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView)findViewById(R.id.tv_title);

        rl_title_root.setBackgroundColor(Color.WHITE);

        tvTitle.setText(getResources().getString(R.string.help));

        ivBreak.setOnClickListener(this);

        tv3 = (TextView)findViewById(R.id.rl_how_bind);
        tv3.setOnClickListener(this);
        tv4 = (TextView)findViewById(R.id.rl_how_change);
        tv4.setOnClickListener(this);
        tv5= (TextView)findViewById(R.id.rl_how_look);
        tv5.setOnClickListener(this);
        tv1= (TextView)findViewById(R.id.tv_first_process);
        tv1.setOnClickListener(this);
        tv2 = (TextView)findViewById(R.id.tv_use_status);
        tv2.setOnClickListener(this);
        tv6 = (TextView)findViewById(R.id.tv_faq);
        tv6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row opens H5ShowActivity with a fixed title string and its slot's address; the
        // title does not come from the menu name, and nothing happens when the slot has no
        // address.
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.rl_how_bind:
                if(isNet && url3 != null && !url3.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.howbinddevice));
                    bundleHow.putString("url", url3);
                    IntentUtils.startActivity(this,H5ShowActivity.class, bundleHow);
                }
                break;
            case R.id.rl_how_change:
                if(isNet && url4 != null && !url4.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.howtochangebind));
                    bundleHow.putString("url", url4);
                    IntentUtils.startActivity(this,H5ShowActivity.class, bundleHow);
                }
                break;
            case R.id.rl_how_look:
                if(isNet && url5 != null && !url5.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.howlookdaily));
                    bundleHow.putString("url", url5);
                    IntentUtils.startActivity(this,H5ShowActivity.class, bundleHow);
                }
                break;
            case R.id.tv_faq:
                if(isNet && url6 != null && !url6.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.faq));
                    bundleHow.putString("url", url6);
                    IntentUtils.startActivity(this, H5ShowActivity.class, bundleHow);
                }
                break;
            case R.id.tv_first_process:
                if(isNet && url1 != null && !url1.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.first_process));
                    bundleHow.putString("url", url1);
                    IntentUtils.startActivity(this,H5ShowActivity.class, bundleHow);
                }
                break;
            case R.id.tv_use_status:
                if(isNet && url2 != null && !url2.isEmpty()){
                    Bundle bundleHow = new Bundle();
                    bundleHow.putString("name", getResources().getString(R.string.use_status));
                    bundleHow.putString("url", url2);
                    IntentUtils.startActivity(this,H5ShowActivity.class, bundleHow);
                }
                break;
        }
    }
}
