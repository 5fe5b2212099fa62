/*
 * Opens the local SQLite database and owns its schema: on first open it creates familyTable, and
 * on a version increase it drops tables through DaoMaster and recreates familyTable.
 */
package com.lannoria.rendara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rendara.greendao.DaoMaster;

public class DatabaseDBOpenHelper extends SQLiteOpenHelper {
    /**
     * 数据库的版本号
     */
    private static final int DB_VERSION = 3;

    /**
     * 数据库的名称
     */
    private static final String DB_NAME = "FitSleep_Home.db";

    public DatabaseDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /*
     * 创建数据库
    */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions DatabaseDao reads, 0 for id through 12 for score,
        // so adding or reordering columns must be matched there.
        db.execSQL("CREATE TABLE familyTable (id integer primary key autoincrement,careUserCode varchar(32) not null,userCode varchar(32) not null," +
                "careUserName varchar(50) not null, userImgUrl varchar(500),userImg varchar(250),macId varchar(32),netStatus varchar(10),chargeStatus varchar(20)," +
                "batteryValue varchar(10),reportCode varchar(32),reportDate varchar(32),score varchar(10))");
    }

    /**
     * 升级时删除所有表并重新创建，错误被忽略
     */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a higher version acts; if newVersion is not above oldVersion the existing data is
        // left untouched.
        if (newVersion > oldVersion) {
            try {
                DaoMaster.dropAllTables(db, true);//在此处理升级代码
                onCreate(db);
            } catch (Exception ex) {


            }
        }
    }
}
