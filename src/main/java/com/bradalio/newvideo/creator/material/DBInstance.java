/*
 * Process-wide holder for the Room MaterialDatabase stored as appmaterial, created lazily by
 * getInstance and released by dispose, after which the next getInstance builds a fresh one.
 */
package com.bradalio.newvideo.creator.material;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DBInstance {
    /**
     * volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile DBInstance instance;
    // Version 2 adds the MusicEntity table
    private static Migration Migration12= new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `MusicEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, `netPath` TEXT, PRIMARY KEY(`uid`))");
        }
    };
    private MaterialDatabase db;

    private DBInstance(Context context){
        if(db == null){
            if(context != null){
                db = Room.databaseBuilder(context, MaterialDatabase.class, "appmaterial")
                        .addMigrations(Migration12)
                        .build();
            }
        }
    }

    /**
     * Double-checked locking: only the first caller's context is used and later ones are ignored.
     * A null context gives an instance whose getDb returns null.
     */
    public static DBInstance getInstance(Context context) {
        if(instance == null){
            synchronized (DBInstance.class) {
                if(instance == null){
                    instance = new DBInstance(context);
                }
            }
        }
        return instance;
    }

    public MaterialDatabase getDb() {
        return db;
    }

    /**
     * The shared instance is cleared only if it is still this one, so disposing an older object
     * does not drop a newer instance; the database is closed either way.
     */
    public void dispose(){
        synchronized (DBInstance.class) {
            if(instance == this){
                instance = null;
            }
            if(db != null){
                db.close();
            }
            db = null;
        }
    }
}
