package com.bradalio.newvideo.creator.material;

import static org.junit.Assert.assertEquals;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;
import com.bradalio.newvideo.creator.material.net.MaterialAPI;
import com.bradalio.newvideo.creator.material.net.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

import mediastudio.MaterialServer;
import retrofit2.Response;

/** The sticker list comes from the material server (here the local stand-in) through NetManager and MaterialAPI. */
@RunWith(RobolectricTestRunner.class)
public class MaterialNetTest {
    private MaterialServer server;

    @Before
    public void startServer() throws Exception {
        server = MaterialServer.start(new File("stubs/server-data"));
        System.setProperty(NetManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(NetManager.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void fetchesStickerListWithPackUrls() throws Exception {
        Response<StickerResponse> response = NetManager.getInstance(null).stickerRetrofit()
                .create(MaterialAPI.class).getStickerNet().execute();

        StickerBean pack = response.body().getData().get(0).getConf().get(0);
        assertEquals("s1", pack.getUniqid());
        assertEquals("pack1", pack.getName());
        assertEquals(server.baseUrl() + "files/pack1_banner.png", pack.getStickerIcon());
        assertEquals(2, pack.getCount());

        // The pack's zip is served too, and holds the stickers.
        HttpURLConnection connection = (HttpURLConnection) new URL(pack.getZIPPath()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(new File("stubs/server-data/files/pack1.zip").length(), connection.getContentLength());
        try (InputStream in = connection.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals("1.png", zip.getNextEntry().getName());
        }
    }
}
