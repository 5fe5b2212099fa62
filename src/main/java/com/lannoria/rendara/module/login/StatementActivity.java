/*
 * Shows the statement page in the shared web view screen, taking its address from the locally
 * stored help-menu rows and falling back to HttpBaseUrl.MZSM_URL.
 */
package com.lannoria.rendara.module.login;

import android.os.Bundle;

import com.rendara.greendao.HelpMenuTable;
import com.rendara.greendao.HelpMenuTableDao;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseH5Activity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.http.url.HttpBaseUrl;

import de.greenrobot.dao.query.Query;

import java.util.List;

public class StatementActivity extends BaseH5Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.statement);

        // The address is chosen once, at creation; rows changed later are not picked up until the
        // screen is created again.
        loadUrl(getMenusToJson());
    }

    /**
     * Takes the row of type 6; if there are several, the last one wins. With no such row, the
     * statement page is passed to loadUrl.
     */
    private String getMenusToJson() {
        String url = HttpBaseUrl.MZSM_URL;
        Query<HelpMenuTable> query = getHelpMenuInfoDao().queryBuilder().build();
        List<HelpMenuTable> messsageBody = query.list();

        for (int i = 0; i < messsageBody.size(); i++) {
            if (messsageBody.get(i).getType() == 6) {
                url = messsageBody.get(i).getUrl();
            }
        }

        return url;
    }

    /**
     * Reads the same table that HelpActivity refills; this screen only reads it and never requests
     * menus itself.
     */
    private HelpMenuTableDao getHelpMenuInfoDao() {
        return MyApplication.getInstance().getDaoSession().getHelpMenuTableDao();
    }
}
