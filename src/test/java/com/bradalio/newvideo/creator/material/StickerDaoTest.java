/*
 * Hand-builds a version-1 "appmaterial" SQLite file with GIFEntity and StickerEntity tables and
 * one sticker row, then opens it through DBInstance. The test expects the opened database to keep
 * that row and to have an empty music table. Queries go through a single-thread executor; after
 * the test the shared DBInstance is disposed and the executor shut down.
 */
package com.bradalio.newvideo.creator.material;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The "appmaterial" database that DBInstance opens keeps the downloaded sticker packs of a version-1 file. */
@RunWith(RobolectricTestRunner.class)
public class StickerDaoTest {
    private final ExecutorService db = Executors.newSingleThreadExecutor();

    @After
    public void close() {
        DBInstance.getInstance(null).dispose();
        db.shutdown();
    }

    // Room refuses the main thread, which is the test's thread here.
    private <T> T off(Callable<T> work) throws Exception {
        // Blocks until the query finishes; an exception thrown by the work comes back wrapped in
        // an ExecutionException.
        return db.submit(work).get();
    }

    @Test
    public void version1DatabaseKeepsStickersAndGainsMusicTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getDatabasePath gives the file where the app keeps its "appmaterial" database, so
        // DBInstance opens this hand-made file.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("appmaterial"), null);
        v1.execSQL("CREATE TABLE `GIFEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        v1.execSQL("CREATE TABLE `StickerEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        v1.execSQL("INSERT INTO StickerEntity (path, icon, uid, name) VALUES ('/p', 'i', 'old', 'pack0')");
        // Marks the file as schema version 1, the version whose data DBInstance must carry
        // forward.
        v1.setVersion(1);
        // Closed so the file is free when DBInstance opens it.
        v1.close();

        final MaterialDatabase material = DBInstance.getInstance(app).getDb();
        // The sticker row written into the version-1 file is still there.
        assertEquals("pack0", off(() -> material.stickerDao().getAll().get(0).name));
        // The music table exists and starts empty.
        assertEquals(0, (int) off(() -> material.musicDao().getAll().size()));
    }
}
