/*
 * Reads and writes familyTable rows for RelativeTable objects with raw SQLite calls. Each method
 * gets the database from the one helper, runs a single insert, query or delete, and closes it
 * before returning, so no connection is held between calls. Rows are looked up by userCode and
 * deleted by either userCode or careUserCode.
 */
package com.lannoria.rendara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rendara.greendao.RelativeTable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDao {
    private DatabaseDBOpenHelper helper;

    public DatabaseDao(Context context) {
        helper = new DatabaseDBOpenHelper(context);
    }

    /**
     * 添加被监护人信息
     */
    public void addRelatives(RelativeTable relative) {
        // The id column is never put, so SQLite assigns it through autoincrement; insert returns
        // -1 when a row fails, such as a null careUserCode, userCode or careUserName against a
        // not-null column, and this method does not pass that on.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("careUserCode", relative.getCareUserCode());
        values.put("userCode", relative.getUserCode());
        values.put("careUserName", relative.getCareUserName());
        values.put("userImgUrl", relative.getUserImgUrl());
        values.put("userImg", relative.getUserImg());
        values.put("macId", relative.getMacId());
        values.put("netStatus", relative.getNetStatus());
        values.put("chargeStatus", relative.getChargeStatus());
        values.put("batteryValue", relative.getBatteryValue());
        values.put("reportCode", relative.getReportCode());
        values.put("reportDate", relative.getReportDate());
        values.put("score", relative.getScore());
        db.insert("familyTable", null, values);
        // Closing here means the next call reopens the database through the helper.
        db.close();
    }

    /**
     * 根据用户code查询被监护人信息
     */
    public List<RelativeTable> getRelativesByUserCode(String userCode) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<RelativeTable> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from familyTable where userCode=?", new String[]{userCode});
        // Runs getCount times and moves before reading, so for 3 rows moveToNext lands on rows 0,
        // 1 and 2 in turn; no rows gives an empty list, never null.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            RelativeTable rela = new RelativeTable();
            // Columns are read by position, relying on the select * order set by the CREATE TABLE
            // statement in DatabaseDBOpenHelper.
            rela.setId(cursor.getLong(0));
            rela.setCareUserCode(cursor.getString(1));
            rela.setUserCode(cursor.getString(2));
            rela.setCareUserName(cursor.getString(3));
            rela.setUserImgUrl(cursor.getString(4));
            rela.setUserImg(cursor.getString(5));
            rela.setMacId(cursor.getString(6));
            rela.setNetStatus(cursor.getString(7));
            rela.setChargeStatus(cursor.getString(8));
            rela.setBatteryValue(cursor.getString(9));
            rela.setReportCode(cursor.getString(10));
            rela.setReportDate(cursor.getString(11));
            // Score is read as text, matching its varchar column.
            rela.setScore(cursor.getString(12));

            mList.add(rela);
        }
        cursor.close();
        db.close();
        return mList;
    }

    /**
     * 根据被监护人code删除表中信息
     */
    public void deleteRelativeByCareUserCode(String CareUserCode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row with that careUserCode, which may belong to several userCodes; nothing
        // tells the caller whether any row matched.
        db.execSQL("delete from familyTable where careUserCode =?", new String[]{CareUserCode});
        db.close();
    }

    /**
     * 根据用户code删除表中信息
     */
    public void deleteRelativeByUserCode(String UserCode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes all of one user's rows in a single statement.
        db.execSQL("delete from familyTable where userCode =?", new String[]{UserCode});
        db.close();
    }

}
