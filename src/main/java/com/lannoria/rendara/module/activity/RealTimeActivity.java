/*
 * Polls a care user's live vital signs every ten seconds and shows them. onResume posts message
 * 153 to the handler, which calls getRealData. That method posts a JSON request for the careCode
 * taken from the launching intent, then schedules the next poll. A response with return code "0"
 * is parsed into RealBean, and updateRealStatus sets the status title, icons, rate texts and
 * waveform speeds. The heart and breathe icons animate through handler messages 152 and 151, each
 * of which reposts itself. onPause stops drawing and clears every pending message, so no new poll
 * is scheduled until onResume posts 153 again.
 */
package com.lannoria.rendara.module.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.bean.RealBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.utils.AnimUtils;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.ui.BreatheView;
import com.lannoria.rendara.view.ui.CurveView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RealTimeActivity.class.getSimpleName();
    private BreatheView mBreatheView;//波形图
    private CurveView mCurveView;
    private ImageView ivRealIcon, ivHeartIcon, ivBreatheIcon;
    private TextView tvRealStatus, tvBreathe, tvHeart;//右上 实时状态
    private RotateAnimation rotateAnimation;
    private Drawable nav_up;
    private TextView tvRealDec;
    private String careCode, img;
    /**
     * Chooses the icon animation period: the slower period for a "normal" reading, the faster one
     * otherwise.
     */
    private boolean isNormal = false;//判断是否是常规值
    /**
     * While true, startNormalAnimation does not post 151/152 again, so only one self-reposting
     * chain of each runs.
     */
    private boolean isStartAnimation = false;//是否开启了动画
    /**
     * Computed in updateRealStatus and applied to the waveform views only when message 68 is
     * handled.
     */
    private int mBreatheSpeed = 0;//设置中间圈的波形图
    private int mHreathSpeed = 0;
    /**
     * Message codes: 151 is one breathe-icon tick, 152 is one heart-icon tick, 153 is one poll and
     * 68 pushes the stored speeds into the waveforms. Handlers 151, 152 and 153 each schedule
     * their own next message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 151:
                    startBreatheAnimation();
                    break;
                case 152:
                    startHeartAnimation();
                    break;
                case 153:
                    getRealData(careCode);
                    break;
                case 68://赋值速度
                    Logger.e(TAG, "bSpeed:" + mBreatheSpeed + "hSpeed:" + mHreathSpeed);
                    mBreatheView.setSpeed(mBreatheSpeed);
                    mCurveView.setSpeed(mHreathSpeed);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolsUtils.setWindowDisplay(this);
        setContentView(R.layout.activity_real_time);
        careCode = getIntent().getStringExtra("careCode");
        img = getIntent().getStringExtra("img");
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling at once. The flag is reset because onPause removed the pending 151/152
        // messages, so the next live reading must restart both icon loops.
        handler.sendEmptyMessage(153);
        isStartAnimation = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBreatheView.stopDraw();//结束绘图
        mCurveView.stopDraw();//结束绘图
        // A null token removes every pending message, including the queued 153. Without this the
        // ten-second polling and the icon loops would keep running in the background.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initWidget() {

        mBreatheView = (BreatheView) findViewById(R.id.breathe_view);
        mCurveView = (CurveView) findViewById(R.id.heart_view);
        findViewById(R.id.iv_break).setOnClickListener(this);
        ivRealIcon = (ImageView) findViewById(R.id.iv_real_icon);
        tvRealStatus = (TextView) findViewById(R.id.tv_real_status);
        tvBreathe = (TextView) findViewById(R.id.tv_breathe);
        tvHeart = (TextView) findViewById(R.id.tv_heart);
        ivHeartIcon = (ImageView) findViewById(R.id.iv_heart_icon);
        ivBreatheIcon = (ImageView) findViewById(R.id.iv_breathe_icon);
        tvRealDec = (TextView) findViewById(R.id.tv_real_dec);
        findViewById(R.id.tv_alarm_log).setOnClickListener(this);
        findViewById(R.id.iv_quest_icon).setOnClickListener(this);
        rotateAnimation = AnimUtils.getRotateAnimation();

        // If no bitmap comes back for the img extra, the icon keeps whatever the layout gives it.
        Bitmap localBitmap = BitmapUtils.getLocalBitmap(img);
        if (localBitmap != null) {
            ivRealIcon.setImageBitmap(BitmapUtils.toRoundBitmap(localBitmap));
        }
    }

    /**
     * Builds the body {"careUserCode": careCode} and handles the reply in the callback. A network
     * failure only shows a toast; the screen keeps its last values.
     */
    private void getRealData(String careCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("careUserCode", careCode);
            OkHttpClientManager.postJson(HttpBaseUrl.BASE_URL + UserMethod.REAL_DATA.getValue(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ToastUtils.showMessage(RealTimeActivity.this, getString(R.string.net_bad));
                }

                @Override
                public void onResponse(String response) {
                    Logger.e(TAG, "response:" + response);
                    resolveJsonData(response);
                }
            }, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether the request failed or the JSON build threw, so polling continues through
        // errors. The 10 * 1000 ms delay counts from sending, not from the response.
        handler.sendEmptyMessageDelayed(153, 10 * 1000);//十秒请求一次
    }

    private void resolveJsonData(String response) {
        String returnCode = ToolsUtils.getReturnCode(response);

        // Any other return code is ignored silently. Gson maps the whole response string onto
        // RealBean.
        if ("0".equals(returnCode)) {
            Gson gson = new Gson();
            RealBean realBean = null;
            realBean = gson.fromJson(response, RealBean.class);
            RealBean.MesssageBodyEntity messsageBody;
            messsageBody = realBean.getMesssageBody();
            updateRealStatus(messsageBody);
        }
    }

    /**
     * Branches on displayStatus: "off", "noman", body movement "Y", or otherwise live rates. The
     * first three stop the waveforms and icon loops and clear isStartAnimation, so a later live
     * reading restarts them. The last two return early when either rate is null, leaving the icon
     * unchanged. Every branch that falls through must assign nav_up before it is used below.
     */
    private void updateRealStatus(RealBean.MesssageBodyEntity messsageBody) {
        if (messsageBody != null) {
            RealBean.MesssageBodyEntity.DeviceInfoEntity deviceInfo;
            deviceInfo = messsageBody.getDeviceInfo();
            if (deviceInfo != null) {

                //设置标题
                if (ToolsUtils.conversionStatus(deviceInfo.getDisplayStatus()) == 0) {
                    tvRealStatus.setText(R.string.real_time);
                } else {
                    tvRealStatus.setText(ToolsUtils.conversionStatus(deviceInfo.getDisplayStatus()));
                }

                if ("off".equals(deviceInfo.getDisplayStatus())) {
                    nav_up = getResources().getDrawable(R.mipmap.icon_off);
                    ivHeartIcon.setImageResource(R.mipmap.heart_off);
                    ivBreatheIcon.setImageResource(R.mipmap.breathe_off);
                    // A device that is off shows dashes, while "noman" below shows zeros.
                    tvHeart.setText("——");
                    tvBreathe.setText("——");
                    handler.removeMessages(152);
                    handler.removeMessages(151);
                    mBreatheView.stopDraw();
                    mCurveView.stopDraw();
                    isStartAnimation = false;
                    rotateAnimation.cancel();
                } else if ("noman".equals(deviceInfo.getDisplayStatus())) {
                    nav_up = getResources().getDrawable(R.mipmap.icon_bed);
                    ivHeartIcon.setImageResource(R.mipmap.heart_off);
                    ivBreatheIcon.setImageResource(R.mipmap.breathe_off);
                    tvHeart.setText("000");
                    tvBreathe.setText("00");
                    handler.removeMessages(152);
                    handler.removeMessages(151);
                    mBreatheView.stopDraw();
                    mCurveView.stopDraw();
                    isStartAnimation = false;
                    rotateAnimation.cancel();
                } else if (deviceInfo.getBodyMove() != null && "Y".equals(deviceInfo.getBodyMove())) {//BodyMove体动
                    if (deviceInfo.getHeartRate() != null && deviceInfo.getBreatRate() != null) {

                        final String bSteadText = getResources().getString(R.string.breathe);
                        final String hSteadText = getString(R.string.heart);
                        // Replaces the title that was set just above with the body-movement text.
                        tvRealStatus.setText(getString(R.string.text_bodymove));
                        nav_up = getResources().getDrawable(R.mipmap.icon_bed);
                        ivHeartIcon.setImageResource(R.mipmap.heart_off);
                        ivBreatheIcon.setImageResource(R.mipmap.breathe_off);
                        // Rates arrive as strings and are parsed to ints to fill the heart and
                        // breathe format templates.
                        tvHeart.setText(String.format(hSteadText, Integer.parseInt(deviceInfo.getHeartRate())));
                        tvBreathe.setText(String.format(bSteadText, Integer.parseInt(deviceInfo.getBreatRate())));
                        handler.removeMessages(152);
                        handler.removeMessages(151);
                        mBreatheView.stopDraw();
                        mCurveView.stopDraw();
                        isStartAnimation = false;
                        rotateAnimation.cancel();
                    } else {
                        return;
                    }
                } else {
                    if (deviceInfo.getHeartRate() != null && deviceInfo.getBreatRate() != null) {

                        //波形图赋值
                        final String bSteadText = getResources().getString(R.string.breathe);
                        final String hSteadText = getString(R.string.heart);
                        // Integer scaling truncates toward zero. A breath rate of 17 gives
                        // 17*45/68 = 765/68 = 11, and a heart rate of 72 gives 72*195/900 =
                        // 14040/900 = 15.
                        mBreatheSpeed = Integer.parseInt(deviceInfo.getBreatRate()) * 45 / 68;
                        mHreathSpeed = Integer.parseInt(deviceInfo.getHeartRate()) * 195 / 900;
                        tvHeart.setText(String.format(hSteadText, Integer.parseInt(deviceInfo.getHeartRate())));
                        tvBreathe.setText(String.format(bSteadText, Integer.parseInt(deviceInfo.getBreatRate())));
                        ivHeartIcon.setImageResource(R.mipmap.icon_heart);
                        ivBreatheIcon.setImageResource(R.mipmap.icon_breathe);

                        // "normal" sets the heart and breathe periods to 1300/3000 ms. Any other
                        // live status sets them to 1000/2000 ms.
                        if ("normal".equals(deviceInfo.getDisplayStatus())) {
                            nav_up = getResources().getDrawable(R.mipmap.icon_on);
                            startNormalAnimation(true);
                        } else {
                            startNormalAnimation(false);
                            nav_up = getResources().getDrawable(R.mipmap.icon_fast);
                        }
                        // Sent on every live reading, so the waveform speeds follow each poll.
                        handler.sendEmptyMessage(68);
                    } else {
                        return;
                    }
                }
                // setCompoundDrawables does not size the drawable, so its bounds are set here from
                // its minimum size. Otherwise the icon would not display at its proper size.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up
                        .getMinimumHeight());
                tvRealStatus.setCompoundDrawables(nav_up, null, null, null);
            }
        }
    }

    /**
     * isNormal is updated on every call, so a running loop uses the new period from its next tick.
     * A new chain starts only when none is running, because a second chain would double the tick
     * rate.
     */
    private void startNormalAnimation(boolean normal) {
        if (normal) {
            isNormal = true;
        } else {
            isNormal = false;
        }
        if (!isStartAnimation) {
            isStartAnimation = true;
            if (rotateAnimation == null) {
                rotateAnimation = AnimUtils.getRotateAnimation();
            }
            // Each immediate message starts a loop, and the loop reposts itself from then on.
            handler.sendEmptyMessage(152);
            handler.sendEmptyMessage(151);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.iv_quest_icon://小问号
                // INVISIBLE is used instead of GONE, so the description keeps its layout space
                // while hidden.
                if (tvRealDec.getVisibility() == View.VISIBLE) {
                    tvRealDec.setVisibility(View.INVISIBLE);
                } else {
                    tvRealDec.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_alarm_log:
                // Logs an analytics event, then forwards careCode under the same key to the alarm
                // log screen.
                MobclickAgent.onEvent(this, "abnormal_navigation");
                Bundle bundle = new Bundle();
                bundle.putString("careCode", careCode);
                IntentUtils.startActivity(this, AlarmLogActivity.class, bundle);
                break;
        }
    }

    /**
     * Animates the heart icon and schedules the next tick. The chain ends only when message 152 is
     * removed, either in a non-live branch of updateRealStatus or in onPause.
     */
    private void startHeartAnimation() {//心跳
        if (isNormal) {
            AnimUtils.addAnimation(ivHeartIcon);
            handler.sendEmptyMessageDelayed(152, 1300);
        } else {
            AnimUtils.addAnimation(ivHeartIcon);
            handler.sendEmptyMessageDelayed(152, 1000);
        }
    }

    /**
     * Works like the heart loop but with a 3000 ms normal and 2000 ms abnormal period, ended by
     * removing message 151.
     */
    private void startBreatheAnimation() {
        if (isNormal) {
            AnimUtils.breatheAnimation(ivBreatheIcon);
            handler.sendEmptyMessageDelayed(151, 3000);
        } else {
            AnimUtils.breatheAnimation(ivBreatheIcon);
            handler.sendEmptyMessageDelayed(151, 2000);
        }
    }

}
