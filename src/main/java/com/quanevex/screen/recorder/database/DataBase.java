/*
 * Defines the Room database for video, image and recycled-video entities at schema version 4; it
 * is built once on demand and then reused. getInstance opens it with the application context and
 * chains three migrations (1→2→3→4). An older on-disk database is therefore upgraded one step at a
 * time rather than being rejected by Room. Room generates the DAO accessors.
 */
package com.quanevex.screen.recorder.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.blankj.utilcode.util.Utils;
import com.quanevex.screen.recorder.database.image.ImageItem;
import com.quanevex.screen.recorder.database.image.ImageItemDao;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItem;
import com.quanevex.screen.recorder.database.recycle_video.RecycleVideoItemDao;
import com.quanevex.screen.recorder.database.video.VideoItem;
import com.quanevex.screen.recorder.database.video.VideoItemDao;

@Database(entities = {VideoItem.class,ImageItem.class, RecycleVideoItem.class},version = 4,exportSchema = false)
public abstract class DataBase extends RoomDatabase {

    private static DataBase DATABASE;

    // Synchronized so that concurrent first callers all get one database object.
    public static synchronized DataBase getInstance() {
        if (DATABASE == null) {
            DATABASE = Room.databaseBuilder(Utils.getApp().getApplicationContext(),
                    DataBase.class, "database.db")
                    .addMigrations(m12,m23,m34)
                    .build();
        }
        return DATABASE;
    }

    public abstract ImageItemDao getImageItemDao();

    public abstract RecycleVideoItemDao getRecycleVideoItemDao();

    public abstract VideoItemDao getVideoItemDao();

    // Adds the ImageItem table. Its columns must match the ImageItem entity exactly, or Room's
    // schema check fails when the database opens.
    private static Migration m12 = new Migration(1,2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //创建新表
            database.execSQL("CREATE TABLE IF NOT EXISTS `ImageItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT "
                    + "NOT NULL, `NAME` TEXT, `PATH` TEXT, `CREATE_TIME` INTEGER NOT NULL, "
                    + "`UPDATE_TIME` INTEGER NOT NULL, `FROM_RECORDER` INTEGER NOT NULL)"
            );
        }
    };

    // Existing video rows get a width and height of 720 through the column defaults.
    private static Migration m23 = new Migration(2,3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE  `VideoItem` ADD `VIDEO_WIDTH` "
                    + "INTEGER NOT NULL DEFAULT 720");
            database.execSQL("ALTER TABLE  `VideoItem` ADD `VIDEO_HEIGHT` "
                    + "INTEGER NOT NULL DEFAULT 720");
        }
    };

    // Creates RecycleVideoItem with the video columns plus IS_VIDEO, which defaults to 0. IF NOT
    // EXISTS lets this step run even when the table is already present.
    private static Migration m34 = new Migration(3,4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //创建新表
            database.execSQL("CREATE TABLE IF NOT EXISTS `RecycleVideoItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT "
                    + "NOT NULL, `NAME` TEXT, `PATH` TEXT, `CREATE_TIME` INTEGER NOT NULL, "
                    + "`UPDATE_TIME` INTEGER NOT NULL, `FROM_RECORDER` INTEGER NOT NULL"
                    + ",`VIDEO_WIDTH` INTEGER NOT NULL DEFAULT 720"
                    + ",`VIDEO_HEIGHT` INTEGER NOT NULL DEFAULT 720"
                    + ",`IS_VIDEO` INTEGER NOT NULL DEFAULT 0)"
            );
        }
    };
}
