/*
 * Foreground service that runs a save job described by the SaverParam in its start intent and
 * reports the outcome by broadcast. onStartCommand starts a worker thread with its own Looper;
 * startDeal builds a VideoSaver there, hooks its callbacks and posts startSaveFlow to that
 * thread's handler, mHanler. Callbacks become broadcasts on ACTION_INTENT_RECEIVER whose "state"
 * extra holds an INTENT_RECEIVER_STATE code, plus a "step" percentage while working; ending states
 * mark isStopService and call stopSelf. onDestroy posts the saver's release and a SERVER_FINISH
 * broadcast, sent only if no ending state was, and then ends the process.
 */
package com.video.editor.effect.cut.save.guard;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.VideoSaver;
import com.bradalio.newvideo.creator.VideoApplication;

public class SaverService extends Service {

    private final static boolean isShowDebug = false;
    private static final String TAG = "SlideShow";
    // 广播的Action
    public static String ACTION_INTENT_RECEIVER = "com.video.editor.effect.cut.save.guard.SaverService";
    /**
     * Progress state; broadcasts with it also carry "step" from 0 to 99.
     */
    public static int INTENT_RECEIVER_STATE_DOING = 0;
    // 完成
    public static int INTENT_RECEIVER_STATE_FINISHED = 1;
    // 停止
    public static int INTENT_RECEIVER_STATE_STOPED = 2;
    /**
     * Sent when the saver reports that the input has no video track.
     */
    public static int INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY = 3;
    public static int INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY = 4;
    /**
     * Sent when the saver reports an unsupported video format; the next code is the same for
     * audio.
     */
    public static int INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC = 5;
    public static int INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC = 6;
    /**
     * Sent from onDestroy only when no other ending state was broadcast since the last start.
     */
    public static int INTENT_RECEIVER_STATE_SERVER_FINISH = 7;


    /**
     * One Intent is reused for every broadcast, so extras accumulate: an ending broadcast still
     * carries the last "step" value.
     */
    Intent bcIntent;
    private VideoSaver videoSaver;
    int scaleType = 0;

    /**
     * curProc filters repeated percentages from the saver, and procBak lets processing broadcast
     * only rising values, e.g. 5, 5, 4, 6 sends 5 then 6.
     */
    int curProc = 0;
    /**
     * Set once an ending state has been broadcast; onDestroy reads it to skip SERVER_FINISH.
     */
    boolean isStopService = false;
    /**
     * Handler on the worker thread's Looper; ending broadcasts, stopSelf calls and onDestroy's
     * cleanup are posted to it, so they run one after another on that thread in posting order.
     */
    Handler mHanler;
    int procBak = -1;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Counts start commands with a null intent, which the system passes when it restarts a sticky
     * service after its process ended.
     */
    static int reStartCnt = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            reStartCnt = reStartCnt + 1;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            // The first three null intents return the default result; on the fourth, when
            // reStartCnt reaches 4, STOPED is broadcast and the service stops.
            if (reStartCnt < 4) {
                return super.onStartCommand(intent, flags, startId);
            } else {
                Intent intent1 = new Intent(ACTION_INTENT_RECEIVER);
                intent1.putExtra("state", SaverService.INTENT_RECEIVER_STATE_STOPED);
                sendBroadcast(intent1);
                releaseWakeLock();
                isStopService = true;
                stopSelf();
                return START_STICKY;
            }
        }
        // Reset for a new job, so onDestroy sends SERVER_FINISH if this job ends without an ending
        // broadcast.
        isStopService = false;
        bcIntent = new Intent(ACTION_INTENT_RECEIVER);
        final SaverParam param = intent.getParcelableExtra("param");
        // A start intent without the "param" extra ends at once with the STOPED state.
        if (param == null) {
            bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);
            sendBroadcast(bcIntent);
            releaseWakeLock();
            isStopService = true;
            stopSelf();
        } else {
            scaleType = 0;
            try {
                // 在带Looper的工作线程中执行保存流程
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // prepare must run before the Handler is created so the Handler binds to
                        // this thread; startDeal only posts work, and loop then runs it and every
                        // later post.
                        Looper.prepare();
                        mHanler = new Handler();
                        startDeal(param);
                        Looper.loop();

                    }

                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDeal(SaverParam param) {
        // Built on the worker thread; startSaveFlow and the release posted by onDestroy run on
        // this thread too.
        videoSaver = new VideoSaver(getApplicationContext(), param);
        videoSaver.setMyRecorderListener(new VideoSaver.OnMyRecorderListener() {

            @Override
            public void onMyRecorderProcessing(float fProc) {
                // Clamps to 0..99, so 100 is never sent as progress and completion shows only as
                // FINISHED: fProc 0.999 or 1.2 gives 99, -0.1 gives 0.
                int iProc = (int) (fProc * 100);
                if (iProc < 0)
                    iProc = 0;
                if (iProc >= 100)
                    iProc = 99;
                if (iProc != curProc) {
                    curProc = iProc;
                    processing(iProc);
                }
            }

            @Override
            public void onMyRecorderNotSupportAudioFormat() {
                // Each ending callback releases the saver first, then posts the broadcast and
                // stopSelf to the worker handler.
                if (videoSaver != null) {
                    videoSaver.release();
                    videoSaver = null;
                }

                notSupportAudioFormat();

            }

            @Override
            public void onMyRecorderNotSupportVideoFormat() {
                if (videoSaver != null) {
                    videoSaver.release();
                    videoSaver = null;
                }

                notSupportVideoFormat();

            }

            @Override
            public void onMyRecorderCreateDecoderFailure() {
                procStop();

            }

            @Override
            public void onMyRecorderProcessStoped() {

                if (videoSaver != null) {
                    videoSaver.release();
                    videoSaver = null;
                }
                procStop();

            }

            @Override
            public void onMyRecorderProcessFinish() {
                if (videoSaver != null) {
                    videoSaver.release();
                    videoSaver = null;
                }
                procFinish();

            }

            @Override
            public void onMyRecorderNoAudioTrack() {

            }

            @Override
            public void onMyRecorderNoVideoTrack() {
                if (videoSaver != null) {
                    videoSaver.release();
                    videoSaver = null;
                }

                mHanler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (bcIntent == null) {
                            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                        }
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();

                    }
                });

            }

        });

        if (mHanler == null) {
            mHanler = new Handler();
        }
        if (videoSaver != null) {
            // Posted rather than called, so the save starts only once Looper.loop runs on the
            // worker thread.
            mHanler.post(new Runnable() {

                @Override
                public void run() {
                    videoSaver.startSaveFlow();

                }

            });
        }
    }

    private void notSupportVideoFormat() {
        // Posting puts the broadcast and stopSelf on the worker thread after any tasks already
        // queued there.
        mHanler.post(new Runnable() {

            @Override
            public void run() {

                try {
                    if (bcIntent == null) {
                        bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                    }
                    if (bcIntent != null) {
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC);
                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void notSupportAudioFormat() {
        mHanler.post(new Runnable() {

            @Override
            public void run() {

                try {
                    if (bcIntent == null) {
                        bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                    }
                    if (bcIntent != null) {
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC);
                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void processing(int iProc) {
        try {
            // Called straight from the progress callback rather than posted to mHanler; a value is
            // broadcast only if it is above the highest one sent so far.
            if (iProc > procBak) {
                procBak = iProc;
                if (bcIntent == null) {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if (bcIntent != null) {
                    bcIntent.putExtra("step", iProc);
                    bcIntent.putExtra("state", INTENT_RECEIVER_STATE_DOING);
                    // 发送处理进度

                    sendBroadcast(bcIntent);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void procFinish() {
        // FINISHED is the one success state; it is posted after the saver has been released in
        // onMyRecorderProcessFinish.
        mHanler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (bcIntent == null) {
                        bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                    }
                    if (bcIntent != null) {
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_FINISHED);

                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void procStop() {
        mHanler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (bcIntent == null) {
                        bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                    }
                    if (bcIntent != null) {
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);

                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void releaseWakeLock() {
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the ongoing notification started in onCreate; it is called again near the
            // end, and a failure of either call is only logged.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scaleType = 0;
        try {
            // If no save was started, mHanler is null and the NullPointerException is caught
            // below. The release runs on the worker thread that owns videoSaver.
            mHanler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (videoSaver != null) {

                            videoSaver.stopSaveFlow();

                            videoSaver.release();
                            videoSaver = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        videoSaver = null;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created here so the posted SERVER_FINISH task has an Intent even if no start command set
        // one.
        if (bcIntent == null) {
            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
        }

        try {

            mHanler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // isStopService is still false when no ending state was broadcast since
                        // the last start; only then does SERVER_FINISH go out, and it is the last
                        // state receivers get.
                        if (!isStopService) {
                            if (bcIntent == null) {
                                bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                            }
                            bcIntent.putExtra("state", INTENT_RECEIVER_STATE_SERVER_FINISH);
                            sendBroadcast(bcIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        // After the release and broadcast posted above have run on the worker thread, ends the
        // whole process, including the worker thread, so a later start begins with fresh static
        // state such as reStartCnt. With no worker thread, the process ends at once.
        try {
            mHanler.post(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            });
        } catch (Exception e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification.Builder with a channel id exists only from API 26, so older versions build
        // a bare Notification; either way the service runs in the foreground with notification id
        // 1 before any job starts.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification notification = new Notification.Builder(this, VideoApplication.SAVE_CHANNEL_ID).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

            startForeground(1, notification);
        } else {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        }

    }
}
