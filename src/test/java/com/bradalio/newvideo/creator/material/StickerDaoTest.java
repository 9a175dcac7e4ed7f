package com.bradalio.newvideo.creator.material;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerDao;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloaded sticker packs kept in the "appmaterial" database through DBInstance. */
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
        return db.submit(work).get();
    }

    private static StickerEntity entity(String uid, String name) {
        StickerEntity e = new StickerEntity();
        e.uid = uid;
        e.name = name;
        e.icon = "http://127.0.0.1/" + name + ".png";
        e.path = "/data/sticker/" + name;
        return e;
    }

    @Test
    public void insertsListsAndDeletesByUid() throws Exception {
        final StickerDao dao = DBInstance.getInstance(RuntimeEnvironment.getApplication()).getDb().stickerDao();
        List<StickerEntity> all = off(() -> {
            dao.insertAll(entity("s1", "pack1"), entity("s2", "pack2"));
            StickerEntity byUid = new StickerEntity();
            byUid.uid = "s1";
            dao.delete(byUid);
            return dao.getAll();
        });
        assertEquals(1, all.size());
        assertEquals("s2", all.get(0).uid);
        assertEquals("/data/sticker/pack2", all.get(0).path);
    }

    @Test
    public void version1DatabaseKeepsStickersAndGainsMusicTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("appmaterial"), null);
        v1.execSQL("CREATE TABLE `GIFEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        v1.execSQL("CREATE TABLE `StickerEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
        v1.execSQL("INSERT INTO StickerEntity (path, icon, uid, name) VALUES ('/p', 'i', 'old', 'pack0')");
        v1.setVersion(1);
        v1.close();

        final MaterialDatabase material = DBInstance.getInstance(app).getDb();
        assertEquals("pack0", off(() -> material.stickerDao().getAll().get(0).name));
        assertEquals(0, (int) off(() -> material.musicDao().getAll().size()));
    }
}
