/*
 * Runs a vehicle DVR screen: buttons send one-byte commands to a device through a bound
 * CommunicationService, a calendar picks the current date, and a video player held by the delegate
 * follows the activity lifecycle. onCreate wires the listeners, loads the month list, binds the
 * service and hooks up the calendar. The connection callbacks set or clear communicationService,
 * which sendDvrCommand checks before queuing work on a single-thread executor. The pause flag set
 * in onPause and onResume decides whether onConfigurationChanged forwards rotations to the player,
 * and onDestroy releases the player, unbinds the service and shuts down the executor.
 */
package com.norronor.app.ui.serve.dvr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.motuofans.app.R;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.norronor.app.base.framework.BaseActivity;
import com.norronor.app.model.enums.DvrMediaTypeEnum;
import com.norronor.app.ui.serve.dvr.VehicleDvrDelegate.DvrCommand;
import com.norronor.app.ui.serve.dvr.media.DvrMediaActivity;
import com.norronor.comunication.wifi.CommunicationService;
import com.norronor.util.YMLogUtils;

import app.text.TextHelpers;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VehicleDvrActivity extends BaseActivity<VehicleDvrDelegate> implements CalendarView.OnCalendarSelectListener {

    public static final Companion Companion = new Companion();

    public final String TAG = "VehicleDvrActivity";

    /**
     * With a single worker thread, commands run one at a time in the order they were queued.
     */
    public ExecutorService threadPool = Executors.newSingleThreadExecutor();

    public CommunicationService communicationService;

    /**
     * These callbacks run on the main thread; communicationService is null until the first connect
     * and again after a disconnect, and sendDvrCommand drops commands while it is null.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            communicationService = ((CommunicationService.LocalBinder)iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            communicationService = null;
        }
    };

    private final void bindCommunicationService() {
        // Context.BIND_AUTO_CREATE creates the service if it is not already running.
        this.bindService(new Intent(this, CommunicationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private final void initData() {
        // Month labels alternate with empty strings; VehicleDvrAdapter shows each non-empty entry
        // as a header and each empty one as a grid row beneath it.
        viewDelegate.getDvrAdapter().setDataSource(new ArrayList<>(Arrays.asList("2023-07", "", "2023-08", "", "2023-09", "")));
    }

    private final void sendDvrCommand(DvrCommand command) {
        // A command issued while the service is unbound or the device is offline is dropped
        // without any message or log.
        if (communicationService != null && communicationService.deviceIsOnline()) {
            threadPool.execute(() -> {
                try {
                    // 209 starts (1) or ends (2) recording, 210 takes a snapshot, 211 flips the left (1) or right (2) camera
                    byte[] data = new byte[1];
                    int cmd = 0;
                    // Each DvrCommand case is a singleton INSTANCE, so equality picks exactly one
                    // branch and sets both the command code and its data byte.
                    if (Objects.equals(command, DvrCommand.StartRecording.INSTANCE)) {
                        data[0] = 1;
                        cmd = 209;
                    } else if (Objects.equals(command, DvrCommand.EndRecording.INSTANCE)) {
                        data[0] = 2;
                        cmd = 209;
                    } else if (Objects.equals(command, DvrCommand.Snapshot.INSTANCE)) {
                        data[0] = 0;
                        cmd = 210;
                    } else if (Objects.equals(command, DvrCommand.FlipLeftCamera.INSTANCE)) {
                        data[0] = 1;
                        cmd = 211;
                    } else if (Objects.equals(command, DvrCommand.FlipRightCamera.INSTANCE)) {
                        data[0] = 2;
                        cmd = 211;
                    }
                    // The field is read again on the worker thread. If the service disconnected
                    // after the check above, requireNonNull throws, and the exception is caught and
                    // logged below.
                    CommunicationService service = this.communicationService;
                    Objects.requireNonNull(service);
                    service.Trans_Ins(cmd, data, 1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    YMLogUtils.writeLog(this.TAG, "sendRealDataToDevice function write real data error");
                }

            });
        }
    }

    private final void setListeners() {
        // Tapping either the date strip or the calendar container toggles the calendar's
        // visibility.
        viewDelegate.setOnClickListener((view) -> {
            viewDelegate.setCalendarViewVisible(!viewDelegate.isCalendarViewVisible());
        }, R.id.llCurDate, R.id.llCalendarView);

        viewDelegate.setOnClickListener((view) -> {
            sendDvrCommand(DvrCommand.Snapshot.INSTANCE);
        }, R.id.tvScreenCapture);

        viewDelegate.setOnClickListener((view) -> {
            // changeRecordingType runs before the command is chosen, so isRecording reads the
            // state after the change, and that state picks StartRecording or EndRecording.
            viewDelegate.changeRecordingType();
            sendDvrCommand(viewDelegate.isRecording() ? DvrCommand.StartRecording.INSTANCE : DvrCommand.EndRecording.INSTANCE);
        }, R.id.tvVideoRecord);

        viewDelegate.setOnClickListener((view) -> {
            DvrMediaActivity.Companion.start(this, DvrMediaTypeEnum.Video);
        }, R.id.tvVideoList);

        viewDelegate.setOnClickListener((view) -> {
            DvrMediaActivity.Companion.start(this, DvrMediaTypeEnum.Photo);
        }, R.id.tvPhotoList);
    }

    @Override
    public Class<VehicleDvrDelegate> getDelegateClass() {
        return VehicleDvrDelegate.class;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Selections reported with isClick false are ignored; only those with isClick true move
        // the current date.
        if (isClick) {
            viewDelegate.setCurDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            viewDelegate.setCalendarViewVisible(!viewDelegate.isCalendarViewVisible());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a video that is playing and not paused follows the rotation; the pause flag is kept
        // by onPause and onResume below.
        if (viewDelegate.isPlay() && !viewDelegate.isPause()) {
            viewDelegate.getViewBinding().videoPlayer.onConfigurationChanged(this, newConfig, viewDelegate.getOrientationUtils(), true, true);
        }

    }

    @Override
    public void onCreate() {
        // communicationService stays null until onServiceConnected runs some time after
        // bindCommunicationService, so a button tapped before then sends nothing.
        super.onCreate();
        setListeners();
        initData();
        bindCommunicationService();
        viewDelegate.getViewBinding().calendarView.setOnCalendarSelectListener(this);
    }

    @Override
    public void onDestroy() {
        // The current player is released only if playback has started; the embedded player's own
        // onDestroy runs unconditionally after it.
        if (viewDelegate.isPlay()) {
            viewDelegate.getCurPlay().release();
        }

        OrientationUtils orientationUtils = viewDelegate.getOrientationUtils();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

        viewDelegate.getViewBinding().videoPlayer.onDestroy();
        unbindService(serviceConnection);
        // shutdown accepts no new tasks but lets commands already queued finish.
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewDelegate.getCurPlay().onVideoPause();
        // Recording the pause here stops a rotation during the pause from being forwarded to the
        // player.
        viewDelegate.setPause(true);
        OrientationUtils orientationUtils = viewDelegate.getOrientationUtils();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        viewDelegate.getCurPlay().onVideoResume();
        viewDelegate.setPause(false);
        OrientationUtils orientationUtils = viewDelegate.getOrientationUtils();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(false);
        }

    }

    @Override
    public void onBackPressed() {
        OrientationUtils orientationUtils = viewDelegate.getOrientationUtils();
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        // leave full screen playback first, if it is active
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A static shortcut that delegates to Companion.start, which opens this activity through
     * TextHelpers.startActivityFor.
     */
    public static final void start(Context context) {
        Companion.start(context);
    }

    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context) {
            TextHelpers.startActivityFor(context, "context", context, VehicleDvrActivity.class);
        }
    }
}
