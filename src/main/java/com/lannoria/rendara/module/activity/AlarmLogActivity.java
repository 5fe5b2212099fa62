/*
 * Shows a paged alarm history for one cared-for user, identified by the careCode intent extra.
 * initData posts careUserCode, page size 10 and currentPage to the ALARM_LOG endpoint.
 * resolveJsonData appends the results of a successful reply to resultEntityList, which the adapter
 * shows, and drops entries of type off. Scrolling down to the last item raises currentPage and
 * requests the next page, with the loading flag allowing one request at a time. Failures step the
 * page back. Back navigation goes to WelcomeActivity when the screen was opened with isStart, and
 * otherwise just finishes.
 */
package com.lannoria.rendara.module.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.bean.AlarmBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.module.WelcomeActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.adapter.AlarmLogAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmLogActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AlarmLogActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private String careUserCode;
    private boolean isStart;
    private AlarmLogAdapter adapter;

    /**
     * The adapter shares this list by reference, so changes followed by notifyDataSetChanged show
     * up on screen.
     */
    List<AlarmBean.MesssageBodyEntity.ResultEntity> resultEntityList = new ArrayList<>();
    /**
     * Pages are numbered from 1. The scroll listener raises this value, and failed or rejected
     * replies lower it again.
     */
    private int currentPage = 1;
    /**
     * Total page count from the last successful reply; it stays 0 until the first one arrives.
     */
    private int pages = 0;
    /**
     * Blocks another page request while one is outstanding. A reply or a failure resets it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_log);
        careUserCode = getIntent().getStringExtra("careCode");
        // Defaults to false, in which case back navigation only finishes this screen.
        isStart = getIntent().getBooleanExtra("isStart", false);
        Logger.e(TAG, "code:" + careUserCode);
        initWidget();
        initData();
    }

    private void initWidget() {
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.ib_question).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AlarmLogAdapter(resultEntityList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. With 10 items, the first visible item at 3
                // and 7 children on screen, 3 + 7 >= 10, so the next page is requested.
                if (dy > 0) {
                    int childCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    //判断页面是false ,当顶部条目的个数+当前展示的Item条目的个数>所有条目的总数量的时候，
                    //要去展示新一页的条目,否则不处理

                    if (!loading && (childCount + pastVisiblesItems) >= totalItemCount) {
                        // The page is raised before the check. Once it passes pages, only the
                        // end-of-data toast shows and no request is sent.
                        currentPage++;
                        // Before the first reply, pages is still 0, so any page number here counts
                        // as past the end.
                        if (currentPage > pages) {
                            ToastUtils.showMessage(getApplicationContext(), getString(R.string.end_data));
                            return;
                        } else {
                            // Set before the request so further scroll events are ignored until
                            // onResponse or onFailure clears it.
                            loading = true;
                            initData();
                        }
                    }

                }
            }
        });
    }

    private void initData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body carries careUserCode, pageSize 10 and pageNo set to the current
            // page. A JSONException while building it means no request is sent.
            jsonObject.accumulate("careUserCode", careUserCode);
            jsonObject.accumulate("pageSize", 10);
            jsonObject.accumulate("pageNo", currentPage);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.ALARM_LOG.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    loading = false;
                    // Undoes the page raise made by the scroll listener, so the next scroll asks
                    // for the same page again.
                    currentPage--;
                    ToastUtils.showMessage(AlarmLogActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG, "response:" + response);
                    loading = false;
                    resolveJsonData(response);
                }
            }, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resolveJsonData(String response) {
        // Only return code "0" is parsed. Any other code leaves the list unchanged and takes back
        // the page counter, so the next scroll asks for the same page again.
        if (!"0".equals(ToolsUtils.getReturnCode(response))) {
            currentPage--;
        } else {
            Gson gson = new Gson();
            AlarmBean alarmBean = gson.fromJson(response, AlarmBean.class);
            // New results are appended to the list the adapter already holds, so earlier pages
            // stay on screen.
            resultEntityList.addAll(alarmBean.getMesssageBody().getResult());

            // The off filter runs over the whole list, not only the new page. It removes entries
            // through the iterator so the loop does not fail with a concurrent modification error.
            for (Iterator<AlarmBean.MesssageBodyEntity.ResultEntity> iterator = resultEntityList.iterator(); iterator.hasNext(); ) {
                AlarmBean.MesssageBodyEntity.ResultEntity resultEntity = iterator.next();

                if ("off".equals(resultEntity.getType())) {
                    iterator.remove();
                }
            }
            // The server's page count and page number replace the local values, so the next scroll
            // asks for pageNum + 1.
            pages = alarmBean.getMesssageBody().getPages();
            currentPage = alarmBean.getMesssageBody().getPageNum();
            // The adapter is created in initWidget before the first request is sent, so it is
            // normally already set here.
            if (adapter == null) {
                adapter = new AlarmLogAdapter(resultEntityList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Same branching as the back button: a screen opened with isStart goes to WelcomeActivity
        // instead of returning to the previous screen.
        if (isStart) {
            IntentUtils.startActivityAndFinish(AlarmLogActivity.this, WelcomeActivity.class);
        } else {
            IntentUtils.finish(AlarmLogActivity.this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                if (isStart) {
                    IntentUtils.startActivityAndFinish(AlarmLogActivity.this, WelcomeActivity.class);
                } else {
                    IntentUtils.finish(AlarmLogActivity.this);
                }
                break;
            case R.id.ib_question:
                // Opens the description page while leaving this screen on the back stack.
                IntentUtils.startActivity(this, ExceptionDescriptionActivity.class);
                break;
        }
    }
}
