/*
 * Holds the signed-in user and their linked relatives in memory as a lazily created singleton,
 * loaded once from the greenDAO session's user and relative tables. Callers read the cached values
 * through the getters, and setInstanceNull drops the instance so the next getInstance call reloads
 * both from the database.
 */
package com.lannoria.rendara.http;

import android.content.Context;

import com.rendara.greendao.RelativeTable;
import com.rendara.greendao.RelativeTableDao;
import com.rendara.greendao.UserTable;
import com.rendara.greendao.UserTableDao;
import com.lannoria.rendara.base.MyApplication;

import java.util.List;

public class UserManager {
    /**
     * 公用类单例实现
     */
    private static UserManager INSTANCE = null;
    private UserTable userDto = null;
    private List<RelativeTable> relatives = null;

    /**
     * Loads every row of both tables but keeps only the first user row. An empty user table leaves
     * userDto null, and an empty relative table leaves relatives null rather than an empty list.
     */
    private UserManager(Context context) {
        UserTableDao userTableDao = MyApplication.getInstance().getDaoSession().getUserTableDao();
        RelativeTableDao relativeTableDao = MyApplication.getInstance().getDaoSession().getRelativeTableDao();
        List<UserTable> users = userTableDao.queryBuilder().build().list();
        List<RelativeTable> relative = relativeTableDao.queryBuilder().build().list();
        if (users.size() != 0) {
            UserTable user = users.get(0);
            this.setUserDto(user);
        }
        if (relative.size() > 0)
            this.setRelatives(relative);
    }

    /**
     * Builds the instance on the first call only; later calls return that same instance whatever
     * context they pass.
     */
    public static UserManager getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new UserManager(context);
        }
        return INSTANCE;
    }

    /**
     * Clears only the shared reference. Any instance a caller still holds keeps its fields, and
     * the next getInstance builds a new one from the tables.
     */
    public void setInstanceNull() {
        INSTANCE = null;
    }

    public UserTable getUserDto() {
        return userDto;
    }


    public void setUserDto(UserTable userDto) {
        this.userDto = userDto;
    }

    public List<RelativeTable> getRelatives() {
        return relatives;
    }

    public void setRelatives(List<RelativeTable> relatives) {
        this.relatives = relatives;
    }

}
