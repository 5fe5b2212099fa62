/*
 * Runs the guide screen: a ViewPager of four full-screen images chosen by the device country, with
 * a row of grey dots and an indicator dot that follows the swipe. initImages must run before
 * initWidget, because the image array sizes both the pages and the dots. The dot spacing is
 * measured once after layout, and onPageScrolled uses it to place the indicator. On the last page
 * an enter button replaces the dots. Tapping it stores the guide_key flag and opens HomeActivity
 * when a stored user exists, or FirstActivity otherwise.
 */
package com.lannoria.rendara.module.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendara.greendao.UserTable;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.utils.UtilSharedPreference;
import com.lannoria.rendara.view.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    private int[] images;
    private List<ImageView> mImageViews = new ArrayList<>();
    private LinearLayout point_group;
    private View point_jd;
    private RelativeLayout mRlPoint;
    private TextView mTvTy;
    /**
     * Distance in pixels between two neighbouring dots; it stays -1 until the first layout pass
     * measures it.
     */
    private int basicWidth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initWidget, because the page and dot loops read images.
        initImages();
        setContentView(R.layout.activity_guide);
        initWidget();
    }

    private void initImages() {
        String language = ToolsUtils.getCountry(getApplicationContext());
        // The country codes are compared exactly; any code other than CN, TW or HK gets the
        // English set.
        if (language.equals("CN")) {
            images = new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};
        } else if (language.equals("TW") || language.equals("HK")) {
            images = new int[]{R.mipmap.guide_tw_1, R.mipmap.guide_tw_2, R.mipmap.guide_tw_3, R.mipmap.guide_tw_4};
        } else {
            images = new int[]{R.mipmap.guide_en_1, R.mipmap.guide_en_2, R.mipmap.guide_en_3, R.mipmap.guide_en_4};
        }
    }

    private void initWidget() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        point_group = (LinearLayout) findViewById(R.id.ll_guide_point_group);
        point_jd = findViewById(R.id.v_guide_point_jd);
        mRlPoint = (RelativeLayout) findViewById(R.id.rl_point);
        mTvTy = (TextView) findViewById(R.id.tv_ty);

        mTvTy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取登录数据库信息
                UserTable user = UserManager.getInstance(getApplicationContext()).getUserDto();
                // A user row loaded by UserManager sends the user home; without one, the first-run
                // screen opens.
                if (user != null) {
                    IntentUtils.startActivityAndFinish(GuideActivity.this, HomeActivity.class);
                } else {
                    IntentUtils.startActivityAndFinish(GuideActivity.this, FirstActivity.class);
                }
                // The flag is written after the activity switch is started, on both paths.
                UtilSharedPreference.saveBoolean(getApplicationContext(), "guide_key", true);
            }
        });

        //计算原点滑动时的基准数
        point_jd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                // mImageViews is set at declaration and never set to null in this class, so this
                // check always passes. The listener is removed on its first call, so the spacing
                // is measured only once.
                if (null != mImageViews) {
                    point_jd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Uses the left edges of the first two dots, so at least two images are
                    // needed. With 10dp dots and a 10dp left margin, the spacing is 20dp converted
                    // to pixels.
                    basicWidth = point_group.getChildAt(1).getLeft() - point_group.getChildAt(0).getLeft();
                }
            }
        });

        //创建引导页图片
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(images[i]);
            mImageViews.add(imageView);

            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DpToPxUtils.dip2px(this, 10), DpToPxUtils.dip2px(this, 10));
            // Only dots after the first get a left margin, so the row has no leading gap and each
            // step between dots is the dot width plus the margin.
            if (i != 0) {
                params.leftMargin = DpToPxUtils.dip2px(getApplicationContext(), 10);
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.guide_point_grey_bg);
            point_group.addView(view);
        }

        //视图填充
        viewPager.setAdapter(new GuideAdapter(mImageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point_jd.getLayoutParams();
                // Moves the indicator one full step per page plus the swiped fraction, with 0.5f
                // added for rounding. With basicWidth 60, position 1 and offset 0.5, the sum is 60
                // + 30 + 0.5 = 90.5, stored as 90.
                params.leftMargin = (int) (basicWidth * position + (basicWidth * positionOffset) + 0.5f);
                point_jd.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is images.length - 1, which is 3 for every set here. On that page
                // the enter button shows and the dot row is hidden while keeping its space.
                if (position == images.length - 1) {
                    mTvTy.setVisibility(View.VISIBLE);
                    mRlPoint.setVisibility(View.INVISIBLE);
                } else {
                    mTvTy.setVisibility(View.INVISIBLE);
                    mRlPoint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
