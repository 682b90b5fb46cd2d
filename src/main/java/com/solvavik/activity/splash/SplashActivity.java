/*
 * Plays a muted splash video while an update check runs, and moves on only once both the video and
 * the data loading have finished. The video callbacks set animationDone and the StartupManager
 * callback sets appInitDone, both under lock; whichever finishes second calls initializeApp, which
 * closes any dialog, opens setup or home and finishes this activity. The update result decides
 * whether data is reset, loaded normally or an update screen opened.
 */
package com.solvavik.activity.splash;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import app.callbacks.LoadListener;
import app.update.UpdateCallback;
import app.update.UpdateCheckTask;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.DataUtils;

import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.setup.SetupActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Evento;
import com.solvavik.models.UpdateResult;

public class SplashActivity extends KnActivity implements LoadListener, UpdateCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private VideoView videoView;
    /**
     * Guards both flags, as the video callbacks and the load result can arrive in either order.
     */
    private final Object lock = new Object();
    private boolean animationDone = false;
    private boolean appInitDone = false;
    private ProgressDialog progressDialog;

    public SplashActivity() {
        new Handler();
    }

    private void startUpdateCheck(){
        new UpdateCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void continueAppStartup(){
        Log.d(TAG, "continueAppStartup");

        // No stored university name means setup has not been finished, so setup opens instead of
        // home.
        if(TextUtils.isEmpty(AppSettings.getUniversidadeName(getApplicationContext()))){
            Log.d(TAG, "continueAppStartup 1");
            SetupActivity.launch(this, null);
        }else{
            Log.d(TAG, "continueAppStartup 2");
            goHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);
        Log.d(TAG, "onCreate!");

        startUpdateCheck();

        initVideoView();

        setupVideo();
    }

    private void setupVideo(){
        // Points the video view at the raw splash resource inside this app's own package.
        final String vidAddress = "android.resource://" + getPackageName() + "/" + R.raw.splash1;
        final Uri vidUri = Uri.parse(vidAddress);
        videoView.setVideoURI(vidUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                // If playback cannot start, the video counts as done, so startup is not held
                // waiting for it.
                try{
                    videoView.start();
                }catch(Exception ignored){

                    onAnimationFinished();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    videoView.stopPlayback();
                }catch(Exception ignored){}

                onAnimationFinished();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion callback is not
                // called as well, and the video counts as done here instead.
                onAnimationFinished();

                return true;
            }
        });
    }

    private void initVideoView(){
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);
    }

    // The app continues only once both the splash video and the data loading are done
    private void onAnimationFinished(){
        Log.d(TAG, "animationFinished!");
        synchronized (lock) {
            this.animationDone = true;
            // The second of the two steps to finish makes this call, inside the lock.
            if(appInitDone){
                initializeApp();
            }
        }
    }

    private void initializeApp(){
        Log.d(TAG, "initializeApp!");

        if(progressDialog!=null){
            progressDialog.dismiss();
        }

        continueAppStartup();
        // Finishes after starting the next screen, so the splash is not left on the back stack.
        finish();
    }

    private void goHome(){
        HomeActivity.start(this, null);
    }

    /**
     * Clears appInitDone and starts a normal load with this activity as listener, so
     * onLoadFinished later sets the flag again.
     */
    public void showUpdateError(){
        this.appInitDone = false;
        StartupManager startupManager = new StartupManager(this);
        startupManager.startLoading();
    }

    @Override
    public void onUpdateUnavailable() {
        Log.d(TAG, "onUpdateError");
        showUpdateError();
    }

    @Override
    public void onLoadFinished(boolean success) {
        Log.d(TAG, "onAppInitiated : " + success);

        // Records the database version for the current event on every load result, successful or
        // not.
        Evento.updateDbVersion(AppInfo.getEventId());

        synchronized (lock) {
            this.appInitDone = true;
            if(animationDone){
                initializeApp();
            }
        }
    }

    @Override
    public void onUpdateFound(UpdateResult res) {
        Log.d(TAG, "UpdateResult : " + (res != null ? res.getTipo() : null));
        if(res != null) {
            switch (res.getTipo()) {
                case CRITICA:
                    openUpdate(true);
                    break;
                case NORMAL:
                    openUpdate(false);
                    break;
                // Resets only when the server's database version is newer: stored 3 with result 4
                // clears the event's data and reloads it, while stored 4 with result 4 falls
                // through to a normal load.
                case RESET:
                    long currDbVersion = AppSettings.getEventDb(this);
                    if(currDbVersion < res.getDbVersion()) {
                        AppSettings.setEventDb(this, res.getDbVersion());
                        progressDialog = ProgressDialog.show(this,
                                getString(R.string.carregando_dados_title),
                                getString(R.string.carregando_dados_desc), true);
                        DataUtils.clearAllData(AppInfo.getEventId());
                        this.appInitDone = false;
                        StartupManager startupManager = new StartupManager(this);
                        startupManager.startLoading();
                        // This break skips the normal load below, because a reload has already
                        // started.
                        break;
                    }
                    showUpdateError();
                    break;
                default:
                    break;
            }
        }else{
            // A missing result is handled like an unavailable update: data loads normally.
            showUpdateError();
        }
    }
}
