/*
 * Stores saved account rows (user name, password, login flag and last time) in one SQLite table,
 * and offers query, save-or-replace, delete-by-id and clear operations. Each operation opens the
 * database through the overridden getWritableDatabase. That method prefers a file under the app's
 * private files directory and falls back to the helper's default database when that file can't be
 * opened. Every operation closes the database in its finally block, so each call gets a fresh
 * handle and no connection is kept between calls. Failures are printed and become an empty list, a
 * zero id or no effect.
 */
package com.lanbebex.sdk.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作工具类
 */
public class LTSQLiteHelper extends SQLiteOpenHelper {
    public static final int VERSION = 1;
    public static final String DATABASE_NAME = "lanc_sdk.db";
    /**
     * File(parent, child) resolves this against getFilesDir() as a relative path, despite the
     * leading slash.
     */
    public static final String DATABASE_DIR = "/lancsdk/db";


    public static final String TABLE_NAME = "lanc_account";
    public static final String ID = "id";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String IS_LOGIN = "is_login";
    public static final String LAST_TIME = "last_time";

    public static final int MAX_COUNT = 10;
    /**
     * IF NOT EXISTS lets the same statement run on every open in getWritableDatabase without
     * failing when the table already exists.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_NAME + " TEXT," + PASSWORD
            + " TEXT," + IS_LOGIN + " INT," + LAST_TIME + " TEXT);";

    private final Context mContext;

    public LTSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Kept so each getWritableDatabase call can locate the private files directory.
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for the fallback default database; the private-directory file gets its table
        // from getWritableDatabase instead.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * 修改数据库存储位置：存在应用私有目录，其他应用不可读（账号和密码不放外部存储）
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        try {
            // 私有目录不可用时使用默认的存储方式
            File dir = new File(mContext.getFilesDir(), DATABASE_DIR);
            File file = new File(dir, DATABASE_NAME);
            // 目录是否存在，不存在就创建
            if (dir.exists() || dir.mkdirs()) {
                if (file.exists() || file.createNewFile()) {
                    // Opening the file directly bypasses the helper's version tracking, so
                    // onCreate and onUpgrade are not called for this file.
                    database = SQLiteDatabase.openOrCreateDatabase(file, null);
                }
            }
            if (database != null) {
                // Needed because onCreate never runs for this file; without it, queries on a new
                // file would fail with no such table.
                database.execSQL(CREATE_TABLE);
                return database;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the directory or file can't be created, or when any step above throws.
        return super.getWritableDatabase();
    }

    /** 查询有效数据
     * @param where 查询条件
     * @param orderBy 排序规则
     * @return List<LTUserData>
     */
    public List<LTUserData> queryData(String where, String orderBy) {
        List<LTUserData> dataList = new ArrayList<LTUserData>();
        SQLiteDatabase database = null;
        try{
            database = getWritableDatabase();
            // The where string goes in as raw SQL with no selection args. A null where returns
            // every row; a null orderBy leaves the order to SQLite.
            Cursor cursor = database.query(TABLE_NAME, null, where, null, null, null, orderBy);

            int idIndex = cursor.getColumnIndex(ID);
            int userNameIndex = cursor.getColumnIndex(USER_NAME);
            int passwordIndex = cursor.getColumnIndex(PASSWORD);
            int is_login = cursor.getColumnIndex(IS_LOGIN);
            int last_time = cursor.getColumnIndex(LAST_TIME);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body is skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LTUserData data = new LTUserData();
                data.id = cursor.getInt(idIndex);
                data.userName = cursor.getString(userNameIndex);
                data.password = cursor.getString(passwordIndex);
                // Any nonzero value counts as logged in, not just 1.
                data.isLogin = cursor.getInt(is_login) != 0;
                data.time = cursor.getString(last_time);
                dataList.add(data);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        } finally{
            if(database != null){
                database.close();
            }
        }
        return dataList;
    }

    /** 保存数据，id>0时替换已有条目
     * @param data 用户数据
     * @return 数据库中条目id
     */
    public int saveData(LTUserData data) {
        int result = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            // 如果id为0将自动插入
            if (data.id > 0) {
                // When the id is given, replace removes the row that conflicts on that primary key
                // and inserts this one, so the account keeps its id. Without it, AUTOINCREMENT
                // assigns a new id; the first save on an empty table returns 1.
                values.put(ID, data.id);
            }
            values.put(USER_NAME, data.userName);
            values.put(PASSWORD, data.password);
            values.put(IS_LOGIN, data.isLogin ? 1 : 0);
            values.put(LAST_TIME, data.time);
            // replace returns the row id as a long, or -1 on error, so callers can see -1 as well
            // as the initial 0 on failure.
            result = (int) database.replace(TABLE_NAME, ID, values); // result = 数据库中的id
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            if(database != null){
                database.close();
            }
        }
        return result;
    }

    /** 删除指定用户数据
     * @param id 数据库中条目的id
     */
    public void deleteData(int id) {
        SQLiteDatabase database = null;
        try{
            database = getWritableDatabase();
            // The id is concatenated into the clause. An id with no matching row deletes nothing
            // and raises no error.
            database.delete(TABLE_NAME, ID + "=" + id, null);
        }catch (Exception e){
            e.printStackTrace();
        } finally{
            if(database != null){
                database.close();
            }
        }
    }

    /**
     * 清空数据库
     */
    public void clearData(){
        SQLiteDatabase database = null;
        try{
            database = getWritableDatabase();
            // The clause "1" is true for every row, so all rows go. AUTOINCREMENT keeps its
            // counter, so ids saved later continue after the highest old one.
            database.delete(TABLE_NAME, "1", null);
        }catch (Exception e){
            e.printStackTrace();
        } finally{
            if(database != null){
                database.close();
            }
        }
    }
}
