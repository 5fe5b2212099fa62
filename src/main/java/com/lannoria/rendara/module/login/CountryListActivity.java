/*
 * Shows countries fetched from the COUNTRY_LIST endpoint, grouped under index letters, and returns
 * the chosen country's code to the caller. onCreate shows a loading dialog and starts the request.
 * A reply with returnCode "0" is parsed with Gson, and each entry gets a sort letter from the
 * spelling of its Chinese or English name. The list is then sorted with PinyinComparator and
 * handed to the adapter, and the dialog is dismissed. The SideBar jumps to the first entry of a
 * touched letter, and tapping an entry finishes with RESULT_COUNTRY_CODE.
 */
package com.lannoria.rendara.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.bean.CountryBean;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.CharacterParser;
import com.lannoria.rendara.view.SideBar;
import com.lannoria.rendara.view.adapter.PinyinComparator;
import com.lannoria.rendara.view.adapter.SortAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * 选择国家activity
 */
public class CountryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBreak;
    private TextView tvTitle;
    private ListView lvCountryList;
    private SideBar sideBar;
    private TextView tvDialog;

    private SortAdapter adapter;
    private String TAG = "CountryListActivity";
    private CharacterParser characterParser;
    /**
     * Empty at first so the adapter can be built before any data arrives. It is replaced by the
     * parsed list later.
     */
    private List<CountryBean.MesssageBodyBean> countryList = new ArrayList<>();

    private PinyinComparator pinyinComparator;
    /**
     * Shown in onCreate and dismissed on failure, on a non-zero returnCode, after parsing, or in
     * onDestroy.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        loadingDialog = DialogUtils.getLoadingDialog(this, getString(R.string.loading));

        // Views and the adapter must exist before getCountryList, since parseJson calls
        // adapter.updateListView.
        assignViews();
        loadingDialog.show();
        getCountryList();
    }


    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvCountryList = (ListView) findViewById(R.id.lv_country);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        tvDialog = (TextView) findViewById(R.id.tv_dialog);

        ivBreak.setOnClickListener(this);

        tvTitle.setText(getString(R.string.countrylist));
        sideBar.setTextView(tvDialog);

        adapter = new SortAdapter(this,countryList);
        lvCountryList.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no entry has that letter, so the list stays where it is.
                if (position != -1) {
                    lvCountryList.setSelection(position);
                }
            }
        });
        lvCountryList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_break:
                IntentUtils.finish(this);
                break;

            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent();
        // The adapter returns MesssageBodyBean items, so the position maps straight to the tapped
        // country. Only its code key is sent back, under "countryCode".
        it.putExtra("countryCode", ((CountryBean.MesssageBodyBean)adapter.getItem(position)).getCodeKey());
        IntentUtils.finish(this, it, Constants.RESULT_COUNTRY_CODE);

    }

    public void getCountryList(){
        Logger.e(TAG,"response0:请求网络");
        OkHttpClientManager.getAsynWithHeader(HttpBaseUrl.BASE_URL + UserMethod.COUNTRY_LIST.getValue(), new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Logger.e(TAG,"response1:"+request);
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
                // Only returnCode 0 is parsed. Other codes leave the list empty and end the dialog.
                if(!"0".equals(ToolsUtils.getReturnCode(response))) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                } else {
                    Gson gson = new Gson();
                        Logger.e(TAG,"response:" + response);
                        // countryList now points to a new list, not the one the adapter was built
                        // with, so parseJson passes it through updateListView.
                        countryList = gson.fromJson(response,CountryBean.class).getMesssageBody();

                        parseJson(countryList);

                }
            }
        });
    }

    private void parseJson(List<CountryBean.MesssageBodyBean> list) {

        for(int i=0; i<list.size();i++){
            String pinyin;
            // getLanguage returning true picks the spelling of the Chinese name; otherwise the
            // English name is used.
            if(ToolsUtils.getLanguage(this)){
                pinyin = characterParser.getSelling(list.get(i).getCodeChValue());
            }else{
                pinyin = characterParser.getSelling(list.get(i).getCodeEnValue());
            }

            // Only the first character of the spelling decides the group. A spelling starting with
            // "z" gives "Z", and one starting with a digit or a symbol gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if(sortString.matches("[A-Z]")){
                list.get(i).setSortLetters(sortString.toUpperCase());
            }else{
                list.get(i).setSortLetters("#");
            }
        }

        // The sort runs only after every entry has its letter set.
        Collections.sort(list,pinyinComparator);

        Logger.e(TAG,"response2:" + list.toString());
        adapter.updateListView(list);

        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Cleared so that later network callbacks, which check for null, leave the dialog alone.
        loadingDialog = null;
    }

}
