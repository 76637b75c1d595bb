/*
 * Plays one video, given as a string URI in the "url" intent extra, in a VideoView with a fading
 * control bar and close button. onCreate binds the views, installs the listeners and hands the URI
 * to VideoView. The prepared callback then sets the seek bar's range to the duration in
 * milliseconds and starts playback, and from there every play-state change funnels through
 * updatePlayPauseState. A self-repeating progress task on the main-thread handler moves the seek
 * bar every half second between onResume and onPause. A separate delayed task hides the controls
 * three seconds after the last interaction, as long as video is playing. The flags prepared,
 * seeking and controlsVisible are shared by the listeners to gate taps, progress updates and
 * hiding.
 */
package com.brarara.qianji.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brarara.qianji.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import app.log.Logger;
import kotlin.collections.CollectionsKt;

/**
 * 视频播放器，支持 raw 资源与 URL，带播放/暂停、进度拖动与缓冲进度。
 */
public final class VideoPlayerActivity extends Activity {

    /**
     * Holds the launch helpers start and startRaw.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Idle time before the controls fade while playing; each scheduleAutoHide call restarts it.
     */
    private static final long CONTROLS_HIDE_DELAY_MS = 3000L;

    /**
     * Bound in onCreate. The views stay null when onCreate finishes early for a missing URL, which
     * is why onPause, onResume and onDestroy test videoView first.
     */
    public VideoView videoView;
    public View loadingView;
    public ImageButton centerPlayButton;
    public View closeButton;
    public View controlsView;
    public ImageButton playPauseButton;
    public TextView positionText;
    public TextView durationText;
    public SeekBar seekBar;

    /**
     * Main-looper handler, so posted tasks touch views on the UI thread. Both the progress loop
     * and the auto-hide task are posted here, so removeCallbacksAndMessages(null) stops both.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the prepared callback; until then togglePlayback and updateProgress do nothing.
     * seeking is true while the user drags the bar and blocks both progress writes and hiding.
     */
    public boolean prepared;
    public boolean seeking;
    /**
     * Last applied visibility, read by the root tap handler to toggle.
     */
    public boolean controlsVisible = true;

    /**
     * Posted by scheduleAutoHide. setControlsVisible still ignores the hide if the user is
     * dragging or playback has paused.
     */
    public final Runnable hideControlsRunnable = () -> {
        Intrinsics.checkNotNullParameter(this, "this$0");
        setControlsVisible(false);
    };

    /**
     * Re-posts itself 500 ms after each update, so it runs until the handler is cleared in onPause
     * or onDestroy. onResume starts it again.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URL the activity closes before inflating its layout, leaving all views null.
        String url = getIntent().getStringExtra("url");
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.video_loading);
        centerPlayButton = (ImageButton) findViewById(R.id.video_center_play);
        closeButton = findViewById(R.id.video_close);
        controlsView = findViewById(R.id.video_controls);
        playPauseButton = (ImageButton) findViewById(R.id.video_play_pause);
        positionText = (TextView) findViewById(R.id.video_position);
        durationText = (TextView) findViewById(R.id.video_duration);
        seekBar = (SeekBar) findViewById(R.id.video_seek);

        View root = findViewById(R.id.video_root);
        // A tap anywhere on the root toggles the controls.
        root.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            setControlsVisible(!controlsVisible);
        });

        View closeButton = this.closeButton;
        if (closeButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("closeButton");
            closeButton = null;
        }
        closeButton.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            finish();
        });

        View playPauseButton = this.playPauseButton;
        if (playPauseButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playPauseButton");
            playPauseButton = null;
        }
        playPauseButton.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            togglePlayback();
        });

        View centerPlayButton = this.centerPlayButton;
        if (centerPlayButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("centerPlayButton");
            centerPlayButton = null;
        }
        centerPlayButton.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            togglePlayback();
        });

        View controlsView = this.controlsView;
        if (controlsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controlsView");
            controlsView = null;
        }
        // Taps on the control bar restart the hide countdown instead of toggling it.
        controlsView.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            scheduleAutoHide();
        });

        SeekBar seekBar = this.seekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            seekBar = null;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(bar, "bar");
                if (fromUser) {
                    TextView textView = positionText;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("positionText");
                        textView = null;
                    }
                    textView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                Intrinsics.checkNotNullParameter(bar, "bar");
                // Cancels any pending hide so the bar stays up during the drag.
                seeking = true;
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                Intrinsics.checkNotNullParameter(bar, "bar");
                seeking = false;
                VideoView videoView = VideoPlayerActivity.this.videoView;
                if (videoView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("videoView");
                    videoView = null;
                }
                videoView.seekTo(bar.getProgress());
                // Restarts the hide countdown now that the drag is over; nothing is posted if
                // playback is paused.
                scheduleAutoHide();
            }
        });

        VideoView videoView = this.videoView;
        if (videoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView = null;
        }
        videoView.setOnPreparedListener(mediaPlayer -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            // Playback is possible from here on; the bar range and total time come from the
            // player's duration.
            prepared = true;
            View loadingView = this.loadingView;
            if (loadingView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingView");
                loadingView = null;
            }
            loadingView.setVisibility(View.GONE);
            SeekBar seekBar2 = this.seekBar;
            if (seekBar2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                seekBar2 = null;
            }
            seekBar2.setMax(mediaPlayer.getDuration());
            TextView textView = this.durationText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("durationText");
                textView = null;
            }
            textView.setText(formatTime(mediaPlayer.getDuration()));
            // Maps the buffered percentage onto the bar's range: 40 percent of a 120000 ms clip
            // gives a secondary progress of 48000.
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                Intrinsics.checkNotNullParameter(this, "this$0");
                SeekBar bufferSeekBar = this.seekBar;
                SeekBar seekBar3 = null;
                if (bufferSeekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                    bufferSeekBar = null;
                }
                SeekBar seekBar4 = this.seekBar;
                if (seekBar4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                } else {
                    seekBar3 = seekBar4;
                }
                bufferSeekBar.setSecondaryProgress((percent * seekBar3.getMax()) / 100);
            });
            VideoView videoView2 = this.videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView2 = null;
            }
            // Starts playing on its own. updatePlayPauseState then switches the icon and arms the
            // hide timer.
            videoView2.start();
            updatePlayPauseState();
        });

        VideoView videoView2 = this.videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView2 = null;
        }
        // On completion, the bar and label are pinned to the full duration. updatePlayPauseState
        // then shows the play icon and keeps the controls on screen, since nothing is playing.
        videoView2.setOnCompletionListener(mediaPlayer -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            SeekBar seekBar2 = this.seekBar;
            SeekBar seekBar3 = null;
            if (seekBar2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                seekBar2 = null;
            }
            SeekBar seekBar4 = this.seekBar;
            if (seekBar4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                seekBar4 = null;
            }
            seekBar2.setProgress(seekBar4.getMax());
            TextView textView = this.positionText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("positionText");
                textView = null;
            }
            SeekBar seekBar5 = this.seekBar;
            if (seekBar5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            } else {
                seekBar3 = seekBar5;
            }
            textView.setText(formatTime(seekBar3.getMax()));
            updatePlayPauseState();
        });

        VideoView videoView3 = this.videoView;
        if (videoView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView3 = null;
        }
        // Logs the URL and the error codes, shows a toast and closes. Returning true marks the
        // error as handled, so MediaPlayer does not go on to call the completion listener.
        videoView3.setOnErrorListener((mediaPlayer, what, extra) -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            Logger.INSTANCE.log("VideoPlayerActivity 播放失败 url=" + url + " what=" + what + " extra=" + extra);
            Toast.makeText(this, R.string.video_play_failed, Toast.LENGTH_SHORT).show();
            finish();
            return true;
        });

        VideoView videoView4 = this.videoView;
        if (videoView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView4 = null;
        }
        // Loading is asynchronous; playback continues in the prepared listener.
        videoView4.setVideoURI(Uri.parse(url));
    }

    /**
     * Pauses and drops both the progress loop and any pending hide. onResume restarts only the
     * loop, so the user resumes with the play button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            VideoView videoView2 = videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView2 = null;
            }
            videoView2.pause();
            handler.removeCallbacksAndMessages(null);
            updatePlayPauseState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            handler.post(progressRunnable);
        }
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // Clears queued tasks before stopping playback so none of them runs against the
            // stopped view.
            handler.removeCallbacksAndMessages(null);
            VideoView videoView2 = videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView2 = null;
            }
            videoView2.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Ignored until prepared; otherwise it asks VideoView whether it is playing and flips to the
     * other state.
     */
    public final void togglePlayback() {
        if (!prepared) {
            return;
        }
        VideoView videoView2 = videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView2 = null;
        }
        if (videoView2.isPlaying()) {
            VideoView videoView3 = videoView;
            if (videoView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView3 = null;
            }
            videoView3.pause();
        } else {
            VideoView videoView4 = videoView;
            if (videoView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView4 = null;
            }
            videoView4.start();
        }
        updatePlayPauseState();
    }

    /**
     * Writes only when prepared, not dragging and actually playing; while paused, the bar stays
     * where it is.
     */
    public final void updateProgress() {
        if (prepared && !seeking) {
            VideoView videoView2 = videoView;
            TextView textView = null;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView2 = null;
            }
            if (videoView2.isPlaying()) {
                VideoView videoView3 = videoView;
                if (videoView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("videoView");
                    videoView3 = null;
                }
                int position = videoView3.getCurrentPosition();
                SeekBar seekBar2 = seekBar;
                if (seekBar2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                    seekBar2 = null;
                }
                seekBar2.setProgress(position);
                TextView textView2 = positionText;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("positionText");
                } else {
                    textView = textView2;
                }
                textView.setText(formatTime(position));
            }
        }
    }

    /**
     * The icon offers the opposite action: the pause icon is shown while playing. The center
     * button appears only when prepared and paused, so it stays hidden during loading. Playing
     * arms the hide timer, while paused forces the controls visible.
     */
    public final void updatePlayPauseState() {
        VideoView videoView2 = videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView2 = null;
        }
        boolean playing = videoView2.isPlaying();
        ImageButton playPauseButton2 = playPauseButton;
        if (playPauseButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playPauseButton");
            playPauseButton2 = null;
        }
        playPauseButton2.setImageResource(playing ? R.drawable.ic_video_pause : R.drawable.ic_video_play);
        playPauseButton2.setContentDescription(getString(playing ? R.string.video_pause : R.string.video_play));
        View centerPlayButton2 = centerPlayButton;
        if (centerPlayButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("centerPlayButton");
            centerPlayButton2 = null;
        }
        centerPlayButton2.setVisibility(prepared && !playing ? View.VISIBLE : View.GONE);
        if (playing) {
            scheduleAutoHide();
        } else {
            setControlsVisible(true);
        }
    }

    /**
     * Removes any pending hide and posts a new one only while playing, so each call restarts a
     * full three-second countdown. When paused, nothing is posted and the controls stay.
     */
    public final void scheduleAutoHide() {
        handler.removeCallbacks(hideControlsRunnable);
        VideoView videoView2 = videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoView");
            videoView2 = null;
        }
        if (videoView2.isPlaying()) {
            handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY_MS);
        }
    }

    /**
     * Hide requests are dropped while the user is dragging or playback is paused. Show requests
     * always apply and then arm the hide timer.
     */
    public final void setControlsVisible(boolean visible) {
        handler.removeCallbacks(hideControlsRunnable);
        if (!visible) {
            if (seeking) {
                return;
            }
            VideoView videoView2 = videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoView");
                videoView2 = null;
            }
            if (!videoView2.isPlaying()) {
                return;
            }
        }
        controlsVisible = visible;
        View targetControlsView = controlsView;
        if (targetControlsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controlsView");
            targetControlsView = null;
        }
        View headerView = closeButton;
        if (headerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("closeButton");
            headerView = null;
        }
        // The close button fades together with the control bar.
        for (View control : (List<View>) CollectionsKt.listOf(new View[]{targetControlsView, headerView})) {
            // withEndAction runs only when an animation ends normally. Cancelling first stops an
            // earlier fade-out from setting GONE on a view that is being shown again.
            control.animate().cancel();
            if (visible) {
                control.setVisibility(View.VISIBLE);
                control.animate().alpha(1.0f).setDuration(200L).start();
            } else {
                control.animate().alpha(0.0f).setDuration(200L).withEndAction(() -> {
                    control.setVisibility(View.GONE);
                }).start();
            }
        }
        if (visible) {
            scheduleAutoHide();
        }
    }

    /**
     * Truncates to whole seconds, and the hour field appears only from one hour up: 3725000 gives
     * "1:02:05" and 65000 gives "01:05". Locale.US keeps the digits ASCII on any device locale.
     */
    public final String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format(Locale.US, "%d:%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }
        StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
        String format2 = String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}, 2));
        Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
        return format2;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Passes the URL as the extra that onCreate reads.
         */
        public final void start(Context context, String url) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(url, "url");
            context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("url", url));
        }

        /**
         * Turns a raw resource into an android.resource URI from the package name and numeric id,
         * which VideoView opens like any other URI.
         */
        public final void startRaw(Context context, int resId) {
            Intrinsics.checkNotNullParameter(context, "context");
            start(context, "android.resource://" + context.getPackageName() + "/" + resId);
        }
    }
}
