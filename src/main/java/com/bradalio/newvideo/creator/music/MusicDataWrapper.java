/*
 * Fetches the online music catalogue as JSON through NetJsonCache, parses it into MusicMedia items
 * held in one shared list, and separately queries MediaStore for local mp3 files. getData
 * registers the NetJsonCache handlers first. It then either starts a network fetch or parses the
 * cached text at once. The expiry record under KEY_THEME_Expires drives that choice, and it is set
 * to 0 on any network or parse failure so the next getData fetches again. MusicManager reads the
 * parsed list through getMusicList.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.utils.AppExecutor;
import com.bradalio.newvideo.creator.utils.NetJsonCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MusicDataWrapper, 获取音乐数据
 */
public class MusicDataWrapper {

    /**
     * Shared instance, created on first use by getInstance.
     */
    private static MusicDataWrapper dataWrapper;

    /**
     * Selects the URL that getData fetches; flipped only by changeTestState.
     */
    private boolean isTest ;

    /**
     * generateTestUrl joins SUB_URL1, a digit from 1 to 5 and SUB_URL3.
     */
    public final static String SUB_URL1 ="http://s";
    public final static String SUB_URL2 =".mediastudio.example/Material_library/public/V1/VLogMaker/getGroupAudio?statue=2";
    public final static String SUB_URL3 =".mediastudio.example/Material_library/public/V1/VLogMaker/getGroupAudio?statue=1";

    /**
     * NetJsonCache keys: one for the stored JSON text, one for its expiry record.
     */
    public final static String KEY_THEME_JSON="key_music_json";
    public final static String KEY_THEME_Expires="key_music_expires";

    /**
     * 解析出来的音乐
     */
    private List<MusicMedia> musicList;

    private MusicDataWrapper() {
        musicList=new ArrayList<>();
        isTest=false;
    }

    /**
     * The null check is repeated inside the class lock, so a thread that waited on the lock reuses
     * the instance another thread built.
     */
    public static MusicDataWrapper getInstance() {
        if (dataWrapper == null) {
            synchronized (MusicDataWrapper.class) {
                if (dataWrapper == null) {
                    dataWrapper = new MusicDataWrapper();
                }
            }
        }
        return dataWrapper;
    }

    /**
     * 获取数据
     * */
    public void getData(final Context context){
        final NetJsonCache cache=NetJsonCache.getInstance(context);
        cache.setCacheCallback(KEY_THEME_JSON, new NetJsonCache.CacheCallback() {
            @Override
            public void jsonDown(String json) {
                // The text is only tested, as an object and then as an array; it is replaced by
                // the cached copy only when both parses fail.
                try{
                    new JSONObject(json);
                }catch (JSONException e){
                    //判断一下是否json串为数组
                    try{
                        new JSONArray(json);
                    }catch (JSONException es){
                        //只有判断为不是json串的时候，从本地直接读出
                        json=cache.get(KEY_THEME_JSON);
                    }
                }
                // Text that is valid JSON but not the expected shape still reaches parseJson,
                // which resets the expiry if reading it throws.
                parseJson(json, context);
            }

            @Override
            public void dataError() {
                //网络请求错误,重置过期时间，方便重新请求
                cache.setNetApiMaxAge(context, KEY_THEME_Expires,0);
            }
        });
        String url;
        if(isTest){
            url=generateTestUrl();
        }else {
             url=generateUrl();
        }
        // A fetch runs when the expiry has passed or nothing is cached. Only the else branch fills
        // musicList before getData returns.
        if(cache.isExpires(context,KEY_THEME_Expires)||cache.get(KEY_THEME_JSON)==null){
            // The second argument is 1 once isMaxSet reports an expiry already recorded for this
            // key, and 0 otherwise.
            if(cache.isMaxSet(context,KEY_THEME_Expires)){
                cache.getJsonFromNet(url, 1, KEY_THEME_JSON);
            }else {
                cache.getJsonFromNet(url, 0, KEY_THEME_JSON);
            }
            // The expiry is set to one day as the fetch starts: 1000*60*60*24 = 86,400,000 ms.
            // dataError and parseJson set it back to 0 on failure.
            cache.setNetApiMaxAge(context, KEY_THEME_Expires, 1000 * 60 * 60 * 24);
        }else{
            parseJson(cache.get(KEY_THEME_JSON), context);
        }
    }

    private String generateTestUrl() {
        // nextInt(5) gives 0 to 4, so the digit is 1 to 5; a draw of 2 yields SUB_URL1 + "3" +
        // SUB_URL3.
        int randomNumber = new Random().nextInt(5) + 1;
        return SUB_URL1+randomNumber+ SUB_URL3;
    }

    /**
     * 解析json串
     */
    private void parseJson(String json,Context context) {
        // The list is cleared before parsing, so after an exception it keeps only the items added
        // before the error.
        musicList.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any status other than 1 leaves the list empty and does not reset the expiry.
            if (jsonObject.getInt("status") == 1) {//正常数据返回
                JSONArray dataArray = jsonObject.getJSONArray("data");
                //下面是一层层的判断，只有在数组不为空时再继续往下解析
                for (int i = 0; i < dataArray.length(); i++) {
                    // Items are read from data[i].conf[k].material and flattened in order across
                    // every group.
                    JSONArray confArray = dataArray.getJSONObject(i).getJSONArray("conf");
                    for (int k = 0; k < confArray.length(); k++) {
                        JSONObject object=confArray.getJSONObject(k).getJSONObject("material");
                        MusicMedia mediaTheme =new MusicMedia();
                        mediaTheme.setAlbum(getString(object,"album"));
                        mediaTheme.setName(getString(object,"name"));
                        String time = getString(object,"time");
                        // A missing or null time leaves the duration unset. "95" becomes 95000,
                        // and non-numeric text throws into the catch below.
                        if (!time.isEmpty()) {
                            mediaTheme.setDuration(Integer.valueOf(time)*1000);
                        }
                        mediaTheme.setPath(getString(object,"data_url"));
                        // Every online item gets type 33; MusicStore.save passes type==33 to
                        // startTask.
                        mediaTheme.setType(33);
                        musicList.add(mediaTheme);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, including a missing "status", "data" or "conf" key, resets the
            // expiry to 0 so the next getData fetches again.
            e.printStackTrace();
            //返回的json串不符合规范，重置一下过期时间，方便重新网络请求
            NetJsonCache.getInstance(context).setNetApiMaxAge(context, KEY_THEME_Expires,0);
        }catch (Throwable e){
            // The Throwable branch catches Errors too, with the same expiry reset.
            e.printStackTrace();
            //返回的json串不符合规范，重置一下过期时间，方便重新网络请求
            NetJsonCache.getInstance(context).setNetApiMaxAge(context, KEY_THEME_Expires,0);
        }
    }

    /**
     * isNull is true for both an absent key and a JSON null, and either case yields "".
     */
    private String getString(JSONObject jsonObject,String key)throws JSONException{
        if(jsonObject.isNull(key)){
            return "";
        }else{
            return jsonObject.getString(key);
        }
    }

    /**
     * Returns -1 for an absent or JSON-null key.
     */
    private int getInt(JSONObject jsonObject,String key)throws JSONException{
        if(jsonObject.isNull(key)){
            return -1;
        }else{
            return jsonObject.getInt(key);
        }
    }

    /**
     * Returns the live list, not a copy; the next parseJson clears and refills this same object.
     */
    public List<MusicMedia> getMusicList() {
        return musicList;
    }

    /**
     * Runs the query on the AppExecutor worker and delivers results on the main thread.
     */
    public void getLocalMusic(final Context context, final DataCallback callback) {
        final List<MusicMedia> resultList = new ArrayList<>();
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, "is_music=1 and _display_name like '%.mp3'", null, MediaStore.Audio.Media.TITLE);
                // When the query returns null, the callback is never called.
                if (musicCursor != null) {
                    while (musicCursor.moveToNext()) {
                        MusicMedia mediaBean = new MusicMedia();
                        mediaBean.setName(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                        mediaBean.setPath(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        mediaBean.setDuration(musicCursor.getInt(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                        resultList.add(mediaBean);
                    }
                    musicCursor.close();
                    // The list is handed over only after the cursor is closed, on the main-thread
                    // executor.
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.done(resultList);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the local mp3 list on the main thread.
     */
    public interface DataCallback {
        void done(List<MusicMedia> medias);
    }

    /**
     * Only switching to test mode refetches; switching back keeps the test data until the next
     * getData.
     */
    public void changeTestState(Context context) {
        isTest=!isTest;
        if(isTest == true){
          getData(context);
        }
    }

    public boolean isTest() {
        return isTest;
    }

    /**
     * URL used when isTest is false, built on NetManager.baseUrl().
     */
    private String generateUrl() {
        return com.bradalio.newvideo.creator.material.net.NetManager.baseUrl() + "ScreenRecorder/getGroupAudio?statue=2";
    }

}
