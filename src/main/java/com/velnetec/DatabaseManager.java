package com.velnetec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class DatabaseManager extends SQLiteOpenHelper {
    public DatabaseManager(Context context) {
        // Raising this version number makes onUpgrade drop and rebuild the settings table, so
        // every stored value goes back to its seeded default.
        super(context, "mainDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        String query = "CREATE TABLE 'settings' (" +
              "'name'  TEXT(20) NOT NULL DEFAULT 0," +
              "'val'  TEXT(50) " +
            ");" +
            "CREATE UNIQUE INDEX 'uniquName' ON 'settings' ('name' ASC);";
        DB.execSQL(query);

        // Seeded rows are the defaults that getSetting returns on a fresh install; the two
        // counters start at -1, which resetSettings restores.
        DB.execSQL("insert into settings (name, val) values('alertedMailCount', -1);");
        DB.execSQL("insert into settings (name, val) values('alertedMailCountTemp', -1);");
        DB.execSQL("insert into settings (name, val) values('appDownloadLink', '');");
        DB.execSQL("insert into settings (name, val) values('mobile', 'mobile');");
        DB.execSQL("insert into settings (name, val) values('upass', 'upass');");
        DB.execSQL("insert into settings (name, val) values('appVer', '1');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Nothing is migrated: the table is rebuilt from scratch.
        DB.execSQL("DROP TABLE IF EXISTS 'settings';");
        onCreate(DB);
    }

    private SQLiteDatabase getInstance(boolean writeAble) {
        SQLiteDatabase DB;
        if (writeAble) {
            DB = getWritableDatabase();
        } else {
            DB = getReadableDatabase();
        }

        return DB;
    }

    /**
     * Returns "" when the name has no row, and inserts an empty row so a later update finds it. A
     * null name is stored and looked up as the text "null".
     */
    public String getSetting(String name)
    {
        String val = "";

        SQLiteDatabase DB = getInstance(false);
        Cursor cursor = DB.rawQuery("select * from settings where name=? limit 1", new String[]{String.valueOf(name)});
        if(cursor.moveToFirst())
        {
            // Column 1 is 'val' because "select *" follows the table's column order (name, val).
            val = cursor.getString(1);
        }
        else
        {
            //todo: report error
            DB.execSQL("insert into settings (name, val) values(?, '');", new Object[]{String.valueOf(name)});
        }
        DB.close();


        return val;
    }

    public boolean saveSetting(String name, String val)
    {
        boolean affected = false;

        // The update below changes nothing unless the row exists, so it is created first.
        this.getSetting(name); //just call to insert name in database if not exists

        SQLiteDatabase DB = getInstance(false);
        SQLiteStatement statement = DB.compileStatement("update settings set val=? where name=?");
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(val), String.valueOf(name)});
        int count = statement.executeUpdateDelete();
        Log.d("activity_main", "[saveSetting] count: " + count);
        // True only when at least one row was updated.
        if(count > 0)
        {
            affected = true;
        }
        DB.close();


        return affected;
    }

    public void resetSettings()
    {
        this.saveSetting("alertedMailCount", "-1");
        this.saveSetting("alertedMailCountTemp", "-1");
    }

}
