/*
 * Keeps a local SQLite database of provinces, cities and counties, built once from a bundled CSV
 * and queried by the getters. openDb is the single entry point: it opens region.db and rebuilds
 * the three tables when the preference flag says no build has finished. doInitDb triggers this on
 * a background thread, while each getter goes through query, which opens and closes the database
 * on every call. Because openDb is synchronized, a lookup that arrives during the first build
 * waits for it rather than reading half-filled tables.
 */
package com.evrinix.familydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrinix.familydoctor.account.bean.AddressCityBean;
import com.evrinix.familydoctor.account.bean.AddressCountyBean;
import com.evrinix.familydoctor.account.bean.AddressProvinceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地省市区数据库: 第一次使用时由 assets/region.csv 建成.
 * region.csv 每行 "代码,名称", 代码以 0000 结尾为省, 以 00 结尾为市, 其余为区县, 各归属于前面最近的上级.
 */
public class DbinitAndOtherThingUtil {
    private static final String DB_NAME = "region.db";
    private static final String REGION_FILE = "region.csv";

    /**
     * 在后台建库, 完成后在主线程调用 initEnd
     */
    public static void doInitDb(final Activity activity, final InterfaceForDbinit callback) {
        // Only the application context is used for the database work; the activity is needed
        // afterwards just to reach the main thread.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening performs any pending build; the handle is closed at once because
                    // only that side effect is wanted.
                    openDb(context).close();
                } catch (IOException e) {
                    // A failed build is only logged, and initEnd is still called below, so the
                    // callback fires either way.
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed and is simply skipped.
                        if (callback != null) {
                            callback.initEnd();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The SQL has no placeholders, so the bind array is empty; rows come back ordered by their
     * code.
     */
    public static List<AddressProvinceBean> getAllProvince(Context context) {
        List<AddressProvinceBean> list = new ArrayList<AddressProvinceBean>();
        for (String[] row : query(context, "SELECT PROVINCEID, PROVINCENAME FROM province ORDER BY PROVINCEID",
                new String[0])) {
            AddressProvinceBean bean = new AddressProvinceBean();
            bean.PROVINCEID = row[0];
            bean.PROVINCENAME = row[1];
            list.add(bean);
        }
        return list;
    }

    /**
     * The join repeats the province name on each city row; a province id with no cities, or one
     * that is not in the table, yields an empty list.
     */
    public static List<AddressCityBean> getCityByProvinceid(Context context, String PROVINCEID) {
        List<AddressCityBean> list = new ArrayList<AddressCityBean>();
        for (String[] row : query(context, "SELECT c.PROVINCEID, p.PROVINCENAME, c.CITYID, c.CITYNAME FROM city c"
                + " JOIN province p ON p.PROVINCEID = c.PROVINCEID WHERE c.PROVINCEID = ? ORDER BY c.CITYID",
                new String[]{PROVINCEID})) {
            AddressCityBean bean = new AddressCityBean();
            bean.PROVINCEID = row[0];
            bean.PROVINCENAME = row[1];
            bean.CITYID = row[2];
            bean.CITYNAME = row[3];
            list.add(bean);
        }
        return list;
    }

    /**
     * Two joins carry the city and province names onto each county row, so each bean is complete
     * without further lookups.
     */
    public static List<AddressCountyBean> getCountyByCityid(Context context, String CITYID) {
        List<AddressCountyBean> list = new ArrayList<AddressCountyBean>();
        for (String[] row : query(context, "SELECT p.PROVINCEID, p.PROVINCENAME, c.CITYID, c.CITYNAME, t.COUNTYID,"
                + " t.COUNTYNAME FROM county t JOIN city c ON c.CITYID = t.CITYID"
                + " JOIN province p ON p.PROVINCEID = c.PROVINCEID WHERE t.CITYID = ? ORDER BY t.COUNTYID",
                new String[]{CITYID})) {
            AddressCountyBean bean = new AddressCountyBean();
            bean.PROVINCEID = row[0];
            bean.PROVINCENAME = row[1];
            bean.CITYID = row[2];
            bean.CITYNAME = row[3];
            bean.COUNTYID = row[4];
            bean.COUNTYNAME = row[5];
            list.add(bean);
        }
        return list;
    }

    /**
     * 查询的每一行读成字符串数组; 出错时为空列表
     */
    private static List<String[]> query(Context context, String sql, String[] args) {
        List<String[]> rows = new ArrayList<String[]>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDb(context);
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Every cell is read as a string whatever its column type, and each row is sized
                // to the column count, so callers index columns in SELECT order.
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor and the connection even when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * 打开地区库, 还没建好时先从 assets 建库
     */
    private static synchronized SQLiteDatabase openDb(Context context) throws IOException {
        // Using the application context ties the database path and preferences to the app,
        // whatever context the caller passed in.
        Context app = context.getApplicationContext();
        File dbFile = app.getDatabasePath(DB_NAME);
        // The database is opened or created before the check, so on first run buildDb fills a new
        // empty file.
        SQLiteDatabase db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // The preference flag marks a finished build; it is written only after buildDb returns, so
        // a build that throws leaves it unset and the next open tries again.
        if (!SharedPreferencesUtils.isInit(app) || !dbFile.exists()) {
            try {
                buildDb(app, db);
            } catch (IOException e) {
                // The handle is closed before rethrowing because the caller never receives it on
                // this path.
                db.close();
                throw e;
            }
            SharedPreferencesUtils.setDBPath(app, dbFile.getAbsolutePath());
            SharedPreferencesUtils.setisInit(app);
        }
        return db;
    }

    /**
     * Dropping the tables first makes a rebuild replace the earlier rows rather than add to them.
     */
    private static void buildDb(Context context, SQLiteDatabase db) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(REGION_FILE), "UTF-8"));
        // One transaction wraps the whole import: if any line fails, the tables roll back to their
        // state before the drops, and the inserts commit together rather than one row at a time.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS province");
            db.execSQL("DROP TABLE IF EXISTS city");
            db.execSQL("DROP TABLE IF EXISTS county");
            db.execSQL("CREATE TABLE province (PROVINCEID TEXT PRIMARY KEY, PROVINCENAME TEXT)");
            db.execSQL("CREATE TABLE city (CITYID TEXT PRIMARY KEY, CITYNAME TEXT, PROVINCEID TEXT)");
            db.execSQL("CREATE TABLE county (COUNTYID TEXT PRIMARY KEY, COUNTYNAME TEXT, CITYID TEXT)");
            // Each statement is compiled once and rebound for every line; bound values persist
            // between executions, so each branch rebinds every placeholder it uses.
            SQLiteStatement province = db.compileStatement("INSERT INTO province VALUES (?, ?)");
            SQLiteStatement city = db.compileStatement("INSERT INTO city VALUES (?, ?, ?)");
            SQLiteStatement county = db.compileStatement("INSERT INTO county VALUES (?, ?, ?)");
            // These hold the most recent province and city codes seen and become the parents of
            // the rows that follow, so the CSV must list each parent before its children.
            String provinceId = null;
            String cityId = null;
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Lines without a comma, such as blank lines, are skipped.
                if (comma < 0) {
                    continue;
                }
                String id = line.substring(0, comma).trim();
                // Only the first comma splits the line, so a name may itself contain commas.
                String name = line.substring(comma + 1).trim();
                SQLiteStatement statement;
                // The order of tests matters, because a code ending in 0000 also ends in 00. For
                // codes 110000, 110100 and 110101 the rows become a province, a city under 110000,
                // and a county under 110100.
                if (id.endsWith("0000")) {
                    statement = province;
                    provinceId = id;
                } else if (id.endsWith("00")) {
                    statement = city;
                    statement.bindString(3, provinceId);
                    cityId = id;
                } else {
                    statement = county;
                    statement.bindString(3, cityId);
                }
                statement.bindString(1, id);
                statement.bindString(2, name);
                // A repeated code violates the primary key, so executeInsert throws and the whole
                // import rolls back.
                statement.executeInsert();
            }
            // The transaction is marked successful only after every line is inserted;
            // endTransaction then commits.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The reader is closed whether or not the import succeeded.
            reader.close();
        }
    }
}
