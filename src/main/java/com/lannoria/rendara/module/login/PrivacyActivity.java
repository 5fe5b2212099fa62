/*
 * Shows the privacy policy in the shared web-view screen, taking its address from the locally
 * stored help menu when a matching row exists.
 */
package com.lannoria.rendara.module.login;

import android.os.Bundle;
import android.view.View;

import com.rendara.greendao.HelpMenuTable;
import com.rendara.greendao.HelpMenuTableDao;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseH5Activity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.http.url.HttpBaseUrl;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 隐私策略界面
 */
public class PrivacyActivity extends BaseH5Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(getString(R.string.policy));
        // The URL is resolved once, on creation, from whatever help-menu rows are in the database
        // at that moment.
        loadUrl(getMenusToJson());
    }

    @Override
    public void loadUrl(String menusToJson) {
        super.loadUrl(menusToJson);
    }

    /**
     * Returns the URL of the last help-menu row with type 5, or the privacy page when no row
     * matches.
     */
    private String getMenusToJson(){
        String str = HttpBaseUrl.SECLU_URL;
        QueryBuilder<HelpMenuTable> qb = getHelpMenuInfoDao().queryBuilder();
        Query<HelpMenuTable> query = qb.build();
        List<HelpMenuTable> menuList = query.list();
        for (int i = 0; i < menuList.size(); i++) {
            if (menuList.get(i).getType() == 5) {
                str = menuList.get(i).getUrl();

            }
        }

        return str;
    }

    /**
     * Reads through the application-wide DaoSession held by MyApplication.
     */
    private HelpMenuTableDao getHelpMenuInfoDao() {
        return MyApplication.getInstance().getDaoSession().getHelpMenuTableDao();
    }
}
