/*
 * Shows the device number it received as "qrcode" and lets the user pick which household slot the
 * device belongs to: slots 1 to 6, or 0 for the "more" entry. onCreate reads both intent extras
 * before assignViews runs, because assignViews uses qrCode to fill the device-id label. Every
 * choice in onClick builds one bundle with deviceId, deviceType and the chosen number under
 * "familyName", then opens FamilyCountActivity. The back icon only finishes the screen.
 */
package com.lannoria.rendara.module.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.utils.IntentUtils;

/**
 * 功能描述：填写设备身份为新设备用户的第几家人
 */
public class FindDeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBreak;
    private TextView tvTitle;
    private TextView tvDeviceId;
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;
    private TextView tvFive;
    private TextView tvSix;
    private TextView tvMore;

    /**
     * Stays null when the launching intent has no "qrcode" extra; assignViews then leaves the
     * device-id label with its layout text.
     */
    private String qrCode = null;
    /**
     * The "" default is overwritten in onCreate by getStringExtra, so this can become null when
     * the extra is absent.
     */
    private String deviceType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        // Must run before assignViews, which reads qrCode to build the label.
        qrCode = getIntent().getStringExtra("qrcode");
        deviceType = getIntent().getStringExtra("deviceType");
        assignViews();
    }

    private void assignViews() {
        ivBreak = (ImageView)findViewById(R.id.iv_break);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvDeviceId = (TextView)findViewById(R.id.tv_deviceId);
        tvOne = (TextView)findViewById(R.id.tv_one);
        tvTwo = (TextView)findViewById(R.id.tv_two);
        tvThree = (TextView)findViewById(R.id.tv_three);
        tvFour = (TextView)findViewById(R.id.tv_four);
        tvFive = (TextView)findViewById(R.id.tv_five);
        tvSix = (TextView)findViewById(R.id.tv_six);
        tvMore = (TextView)findViewById(R.id.tv_more);
        tvTitle.setText(getString(R.string.find_device));
        // Prefixes the device_id string to the number; an empty or null qrCode skips this, so no
        // bare prefix is shown.
        if(!TextUtils.isEmpty(qrCode)){
            tvDeviceId.setText(getString(R.string.device_id) + qrCode);
        }

        ivBreak.setOnClickListener(this);
        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
        tvThree.setOnClickListener(this);
        tvFour.setOnClickListener(this);
        tvFive.setOnClickListener(this);
        tvSix.setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bundle is built for every click, including the back icon, where it is never used.
        Bundle bundle = new Bundle();
        //deviceId裝入的是设备号
        bundle.putString("deviceId", qrCode);
        bundle.putString("deviceType", deviceType);
        // Each slot view maps to a fixed integer, and all slot cases open the same
        // FamilyCountActivity; only the "familyName" value differs.
        switch (v.getId()){
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;
            case R.id.tv_one:
                bundle.putInt("familyName", 1);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_two:
                bundle.putInt("familyName", 2);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_three:
                bundle.putInt("familyName", 3);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_four:
                bundle.putInt("familyName", 4);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_five:
                bundle.putInt("familyName", 5);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_six:
                bundle.putInt("familyName", 6);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            case R.id.tv_more:
                // The "more" entry sends 0, not 7, so the next screen must treat 0 as the
                // open-ended choice.
                bundle.putInt("familyName", 0);
                IntentUtils.startActivity(this, FamilyCountActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
