/*
 * Shows the signed-in user's relatives from a local greenDAO table in a pull-to-refresh list whose
 * rows can be swiped to reveal a delete button. At start the list is filled from the table only.
 * getNetRelatives asks the server on pull-down, after a delete, on result code 8, or on a
 * refresh_device broadcast. A successful reply replaces the whole table and reloads friendList
 * from it. getRelativeDatas points friendList and the adapter's list at the same query result,
 * since clicks and deletes index friendList while rows are drawn from the adapter's list.
 */
package com.lannoria.rendara.module.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.csym.ui.widget.SwipeMenu;
import com.csym.ui.widget.SwipeMenuCreator;
import com.csym.ui.widget.SwipeMenuItem;
import com.csym.ui.widget.SwipeMenuListView;
import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;
import com.rendara.greendao.UserTable;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.CaresBean;
import com.lannoria.rendara.config.BroadcastConfig;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.AlertView;
import com.lannoria.rendara.view.OnItemClickListener;
import com.lannoria.rendara.view.PullToRefreshSwipeMenuListView;

import de.greenrobot.dao.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RelativeListActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = RelativeListActivity.class.getSimpleName();

    private RelativeLayout rl_title_root,rlRoot;
    private ImageView ivBreak;
    private TextView tvTitle,tvEmpty;
    private Context context;
    private PullToRefreshSwipeMenuListView mListView;
    private FriendsAdapter mAdapter;
    /**
     * The inner list wrapped by mListView; swipe menus, swipe listeners and item clicks are set on
     * it rather than on the wrapper.
     */
    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Starts empty so setBackground and the adapter can work before the first load;
     * getRelativeDatas later replaces it with a new query result rather than filling it.
     */
    private List<RelativeTable> friendList=new ArrayList<>();
    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_list);
        context=this;
        // assignViews must come first, because getRelativeDatas calls setBackground and
        // mAdapter.updateListView, which need the views and the adapter it creates.
        assignViews();
        getRelativeDatas();
        // Registered here and unregistered in onDestroy, so refresh_device only reloads the list
        // while this activity exists.
        registerReceiver(receiver,BroadcastConfig.getfilter());
    }

    private void assignViews() {
        ivBreak= (ImageView) findViewById(R.id.iv_break);
        tvTitle= (TextView) findViewById(R.id.tv_title);
        viewLine= findViewById(R.id.view_line);
        rlRoot= (RelativeLayout) findViewById(R.id.rl_root);
        rl_title_root= (RelativeLayout) findViewById(R.id.rl_title_root);
        tvEmpty= (TextView) findViewById(R.id.tv_empty);
        rl_title_root.setBackgroundColor(0xffffffff);
        tvTitle.setText(getString(R.string.relative));
        ivBreak.setOnClickListener(this);
        // friendList is still empty here, so the empty state shows until getRelativeDatas runs in
        // onCreate right after.
        setBackground(friendList);
        mListView= (PullToRefreshSwipeMenuListView) findViewById(R.id.mPullSwipeMenuListView);
        mSwipeMenuListView = mListView.getRefreshableView();
        // Only pull-down is enabled, so the pull-down callback is the one expected;
        // loadData(false) does nothing in any case.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter=new FriendsAdapter(this,friendList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadData(false);
            }
        });

        // Item clicks open RelativeInfoActivity for the tapped relative.
        mListView.getRefreshableView().setOnItemClickListener(new ListOnItemClickListener());


        // The creator builds a menu with a single delete item for each row.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建删除菜单
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                        0x49, 0x49)));
                // dp2px scales 90 dp by screen density: at density 2.0 the button is 180 px wide,
                // at 3.0 it is 270 px.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        mSwipeMenuListView.setMenuCreator(creator);

        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds one item only, so index 0 is the delete button; position is the
                // swiped row and goes on to the confirm dialog.
                switch (index) {
                    case 0:
                        DialogShow(position);
                        break;
                }
                return false;
            }
        });

        //添加滑动开始和结束的监听
        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                if (position == 0) {
                    mAdapter.isEnabled(position);
                }
                mSwipeMenuListView.requestDisallowInterceptTouchEvent(true);// 侧滑的时候，禁止父控件或爷爷控件拦截Touch事件
            }

            // Releases the hold taken in onSwipeStart so parent views can intercept touches again,
            // for example a pull to refresh.
            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                mSwipeMenuListView.requestDisallowInterceptTouchEvent(false);
            }
        });
    }

    private void getRelativeDatas() {
        friendList.clear();
        // Reads every row of the table with no filter of its own.
        Query<RelativeTable> query = getRelativeInfoDao().queryBuilder().build();
        // friendList is rebound to the query result rather than filled, so the clear above only
        // empties the old list object; updateListView then hands the new reference to the adapter.
        friendList=query.list();
        setBackground(friendList);
        mAdapter.updateListView(friendList);
    }

    private void setBackground(List<RelativeTable> list) {
        // Zero rows show the empty background and text and hide the divider; any rows remove the
        // background and show the divider.
        if (list.size()==0){
            rlRoot.setBackgroundResource(R.mipmap.home_bg_emputy);
            tvEmpty.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.INVISIBLE);
        }else{
            rlRoot.setBackgroundDrawable(null);
            tvEmpty.setVisibility(View.INVISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is the swiped row position; deleteRelative uses it to pick the relative from
     * friendList.
     */
    private void DialogShow(final int index) {
        new AlertView(getString(android.R.string.dialog_alert_title),getString(R.string.delete_relative),
                getString(R.string.cancle), new String[]{getString(R.string.sure)}, null,
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the sure button, the only entry in the other-buttons array; cancel
                // does nothing.
                if (position == 0) {
                    deleteRelative(index);
                }
            }
        }).show();
    }

    /**
     * Sends userCode and the chosen relative's careUserCode. On return code "0" the whole list is
     * fetched again from the server rather than the row being removed locally.
     */
    private void deleteRelative(int index) {
        JSONObject json=new JSONObject();
        UserTable userDto = UserManager.getInstance(this).getUserDto();
        try {
            json.accumulate("userCode", userDto.getUserCode());
            json.accumulate("careUserCode",friendList.get(index).getCareUserCode());
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.DELETE_RELATIVE.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(RelativeListActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG,"response:delete:"+response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if ("0".equals(returnCode)) {
                        getNetRelatives();
                        // getNetRelatives sends the same refresh_relative broadcast again when its
                        // own request succeeds.
                        broadcastSend("refresh_relative");
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
        }
    }

    /**
     * Only a refresh request does any work: it shows the indicator and starts a fetch, and the
     * response callbacks end the indicator.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            mListView.setRefreshing();
            getNetRelatives();
        }
    }

    /**
     * 加载网络数据
     */
    private void getNetRelatives() {
        JSONObject json=new JSONObject();
        UserTable userDto = UserManager.getInstance(this).getUserDto();
        try {
            // The body carries only userCode; the server decides which relatives belong to that
            // user.
            json.accumulate("userCode", userDto.getUserCode());
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.GET_RELATIVES.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.e(TAG, "request:" + request);
                    ToastUtils.showMessage(RelativeListActivity.this, getString(R.string.net_bad));
                    // On failure the indicator stops and the table and list keep their old
                    // contents.
                    mListView.onRefreshComplete();
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG,"response:relalist:"+response);
                    String returnCode = ToolsUtils.getReturnCode(response);
                    if ("0".equals(returnCode)) {
                        Gson gson=new Gson();
                        // Gson maps the whole response onto CaresBean; the relatives come from its
                        // messsageBody list.
                        CaresBean bean=gson.fromJson(response,CaresBean.class);
                        List<CaresBean.MesssageBodyBean> careList=bean.getMesssageBody();
                        // The table is cleared before inserting, so it ends up holding exactly the
                        // server's list. A null or empty list leaves it empty, and the screen then
                        // shows its empty state.
                        getRelativeInfoDao().deleteAll();
                        if (careList!=null&&careList.size()>0){
                            // Each entry needs a careUser; a relative with no device or report yet
                            // gets empty ones.
                            for (int i=0;i<careList.size();i++){
                                RelativeTable relative=new RelativeTable();
                                relative.setCareUserCode(careList.get(i).getCareUser().getCareUserCode());
                                relative.setUserCode(careList.get(i).getCareUser().getUserCode());
                                relative.setUserImgUrl(careList.get(i).getCareUser().getUserImgUrl());
                                relative.setUserImg(careList.get(i).getCareUser().getUserImg());
                                relative.setCareUserName(careList.get(i).getCareUser().getCareUserName());
                                relative.setMacId(careList.get(i).getCareUser().getMacId());
                                relative.setNetStatus(careList.get(i).getDeviceBase().getNetStatus());
                                relative.setChargeStatus(careList.get(i).getDeviceBase().getCharegeStatus());
                                relative.setBatteryValue(careList.get(i).getDeviceBase().getBatteryValue());
                                relative.setReportCode(careList.get(i).getLastReport().getReportCode());
                                relative.setReportDate(careList.get(i).getLastReport().getReportDate());
                                relative.setScore(careList.get(i).getLastReport().getScore());
                                relative.setTypeCodeHub(careList.get(i).getCareUser().getTypeCodeHub());
                                relative.setWifiName(careList.get(i).getCareUser().getWifiName());
                                relative.setWifiStatus(careList.get(i).getDeviceBase().getWifiStatus());
                                // Rows are inserted one by one in server order, each getting a
                                // table id from greenDAO.
                                getRelativeInfoDao().insert(relative);
                            }
                        }
                        // Reloading from the table gives friendList the new rows with their ids,
                        // which the item click passes on as id.
                        getRelativeDatas();
                        mListView.onRefreshComplete();
                        broadcastSend("refresh_relative");
                    } else {
                        // A non-zero return code stops the indicator and keeps the old data, with
                        // no message.
                        mListView.onRefreshComplete();
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up on each call from the application-wide DaoSession.
     */
    private RelativeTableDao getRelativeInfoDao() {
        return MyApplication.getInstance().getDaoSession().getRelativeTableDao();
    }

    /**
     * The adapter holds the list it is given, not a copy, so updateListView must be called
     * whenever friendList is rebound, or rows and clicks would read different lists.
     */
    class FriendsAdapter extends BaseAdapter {
        private Context mContext;
        private List<RelativeTable> mList;

        public FriendsAdapter(Context context, List<RelativeTable> List) {
            mContext = context;
            mList = List;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Caches a row's two views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView ivRelaImage;
            TextView tvRelaName;
        }

        /**
         * Swaps in the new list reference and redraws all rows.
         */
        public void updateListView(List<RelativeTable> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; the table id is not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder Holder;
            // A recycled row already carries its ViewHolder in its tag; a new row is inflated and
            // gets one.
            if (convertView != null) {
                Holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, R.layout.item_relative_layout, null);
                Holder = new ViewHolder();
                Holder.ivRelaImage= (ImageView) convertView.findViewById(R.id.iv_rela_image);
                Holder.tvRelaName= (TextView) convertView.findViewById(R.id.tv_rela_name);
                convertView.setTag(Holder);
            }
            final RelativeTable dto = mList.get(position);
            // A locally saved image, looked up by userImg, is used before the URL; the URL is
            // fetched only when nothing is stored.
            Bitmap localBitmap= BitmapUtils.getLocalBitmap(dto.getUserImg());
            final ViewHolder holder = Holder;
            // A load that ends after the row was reused for another relative leaves it alone.
            holder.ivRelaImage.setTag(dto.getUserImgUrl());
            if (localBitmap!=null){
                holder.ivRelaImage.setImageBitmap(BitmapUtils.toRoundBitmap(localBitmap));
            }else{
                // Empty URLs and any URL not starting with "http" get the placeholder with no
                // network call.
                if (TextUtils.isEmpty(dto.getUserImgUrl())||!dto.getUserImgUrl().startsWith("http")) {
                    holder.ivRelaImage.setImageResource(R.mipmap.koala_small);
                } else {
                    // loadImage does not bind to a view, so this listener sets the picture itself
                    // after checking the row's tag.
                    ImageLoader.getInstance().loadImage(dto.getUserImgUrl(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // s is the URL that was requested; if the row's tag now holds another
                            // relative's URL, the result is dropped.
                            if (!s.equals(holder.ivRelaImage.getTag())) return;
                            holder.ivRelaImage.setImageResource(R.mipmap.koala_small);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (!s.equals(holder.ivRelaImage.getTag())) return;
                            if (bitmap==null){
                                holder.ivRelaImage.setImageResource(R.mipmap.koala_small);
                            }else{
                                holder.ivRelaImage.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
                                // The unrounded bitmap is saved under the key
                                // BitmapUtils.getImgKey gives for userImg; only the round version
                                // is shown.
                                BitmapUtils.saveMyBitmap(BitmapUtils.getImgKey(dto.getUserImg()),bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }


            // The name is set on every call because a recycled row may still show another
            // relative's name.
            holder.tvRelaName.setText(dto.getCareUserName());
            return convertView;
        }

    }

    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener treats position 1 as the first relative and indexes friendList at
            // position - 1: tapping position 1 reads index 0.
            RelativeTable relative = friendList.get(position - 1);
            Log.e(TAG, "name:"+relative.getCareUserName() );
            Bundle bundle=new Bundle();
            bundle.putString("careName",relative.getCareUserName());
            bundle.putString("imgUrl",relative.getUserImgUrl());
            bundle.putString("img",relative.getUserImg());
            bundle.putString("careCode",relative.getCareUserCode());
            bundle.putString("deviceId",relative.getMacId());
            bundle.putString("deviceType",relative.getTypeCodeHub());
            bundle.putString("wifiName",relative.getWifiName());
            // id is the row's table key assigned on insert.
            bundle.putLong("id",relative.getId());
            // Request code 7; onActivityResult checks only the result code, so code 8 from any
            // started activity triggers a reload.
            IntentUtils.startActivityForResult(RelativeListActivity.this,RelativeInfoActivity.class,7,bundle);

        }

    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 8 means the relatives should be fetched again from the server; other codes
        // change nothing.
        if (resultCode==8) {
            getNetRelatives();
        }

    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only refresh_device triggers a reload, such as the one DeviceManageActivity sends
            // after an unbind; any other action is ignored.
            if (intent.getAction().equals("refresh_device")) {
                Logger.e(TAG,"列表刷新设备");
                getNetRelatives();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * 发送广播
     *
     * @param action action
     */
    private void broadcastSend(String action) {
        // Sent with no extras; this activity's own receiver does not act on refresh_relative.
        Intent inte = new Intent(action);
        sendBroadcast(inte);
    }
}
