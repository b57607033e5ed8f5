/*
 * Opens the save database at schema version 1 and keeps the owning store so log lines carry its
 * tag. On a fresh database it creates the save table, and on upgrade it drops that table and
 * recreates it, so stored rows are discarded.
 */
package com.wellafen.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calveRio.GameApp;

final class SaveDbHelper extends SQLiteOpenHelper {

    final SaveStore store;

    public SaveDbHelper(SaveStore s, Context ctx, String name) {
        // A null factory means default cursors are used.
        super(ctx, name, null, 1);
        this.store = s;
    }

    // 테이블 생성
    @Override
    public void onCreate(SQLiteDatabase db) {
        GameApp.log(this.store.tag, "onCreate");
        String sql = "CREATE TABLE IF NOT EXISTS tabaabb_mgbwzHmFrame (_id INTEGER PRIMARY KEY,layer INTEGR,layers INTEGR,money INTEGR,score INTEGR,gmode INTEGR,isold INTEGR,other VARCHAR )";
        db.execSQL(sql);
    }

    // DROP 후 재생성
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GameApp.log(this.store.tag, "onUpgrade");
        String sql = "DROP TABLE IF EXISTS tabaabb_mgbwzHmFrame";
        db.execSQL(sql);
        // Recreates the table on the same connection straight after the drop.
        this.onCreate(db);
    }
}
