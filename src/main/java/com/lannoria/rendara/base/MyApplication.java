package com.lannoria.rendara.base;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Bitmap;

import com.lannoria.rendara.R;
import com.lannoria.rendara.bean.BannerBean;
import com.lannoria.rendara.utils.ConditionsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rendara.greendao.DaoMaster;
import com.rendara.greendao.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;
    private DaoSession daoSession;
    private BannerBean.DataBean banner;

    /**
     * True while the daily reports were opened from Home; DailyFragment shows the banner only then.
     */
    public boolean isHome;

    public DisplayImageOptions CostomOptions;

    /**
     * Heartbeat curve (CurveView) and breath curve (BreatheView): x in px ascending, y in dp.
     */
    public List<Point> mPoints = new ArrayList<>();
    public List<Point> mBreathList = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConditionsUtils.init(this);

        CostomOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.koala_small)
                .showImageOnFail(R.mipmap.koala_small)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(CostomOptions)
                .build());

        initCurves(getResources().getDisplayMetrics().widthPixels);
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "rendara.db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public void setBanner(BannerBean.DataBean banner) {
        this.banner = banner;
    }

    public BannerBean.DataBean getBanner() {
        return banner;
    }

    /**
     * One heartbeat every 60 px (a flat line with a spike), reaching one beat past the width; one
     * breath wave across the width, its last x the width itself.
     */
    private void initCurves(int width) {
        int step = 5;
        for (int x = 0; x <= width + 60; x += step) {
            int phase = x % 60;
            int y = 0;
            if (phase == 20) y = -6;
            else if (phase == 25) y = 20;
            else if (phase == 30) y = -30;
            else if (phase == 35) y = 8;
            mPoints.add(new Point(x, y));
        }
        for (int x = 0; x < width; x += step) {
            mBreathList.add(new Point(x, (int) (12 * Math.sin(2 * Math.PI * x / width * 2))));
        }
        mBreathList.add(new Point(width, 0));
    }
}
