package com.sysatia.videoeditor_1.trimvideo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.ffmpeg.RangeSeekBarAudio;
import com.sysatia.videoeditor_1.util.Utilities;

/**
 * Shows the clip, with a range bar under it that chooses the part of the clip the tools work on.
 * The chosen range is kept in Utilities.MinTime, MaxTime and TotalTime (seconds). Children, top to
 * bottom: the video container (id layout_surface_view, taking the free height), the range bar and
 * the information text (hidden until setVideoInformationVisibility(true)).
 */
public class K4LVideoTrimmer extends LinearLayout {
    // Static so the screens can ask whether the clip is playing; the last trimmer built owns it.
    public static VideoView mVideoView;
    private RelativeLayout surfaceLayout;
    private RangeSeekBarAudio<Float> rangeBar;
    private TextView infoText;
    /**
     * Whole seconds. It is 0 until setMaxDuration, so a setVideoURI before it selects 0 to 0.
     */
    private int maxDuration;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        surfaceLayout = new RelativeLayout(context);
        surfaceLayout.setId(R.id.layout_surface_view);
        // Height 0 with weight 1: the video takes whatever height the bar and the text leave.
        addView(surfaceLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // Each new trimmer replaces the static view, so play and pause on any trimmer act on the
        // newest video.
        mVideoView = new VideoView(context);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceLayout.addView(mVideoView, videoParams);
        // A tap on the video plays the chosen range or pauses it.
        surfaceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoPlayPause();
            }
        });

        // A bar from 0 to 0 until setVideoURI builds one with the clip's length.
        rangeBar = createRangeBar(0);
        addView(rangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        infoText = new TextView(context);
        infoText.setGravity(Gravity.CENTER);
        infoText.setVisibility(GONE);
        addView(infoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private RangeSeekBarAudio<Float> createRangeBar(float length) {
        // The bar's bounds are final, so a new length needs a new bar.
        RangeSeekBarAudio<Float> bar = new RangeSeekBarAudio<>(0f, length, getContext());
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBarAudio.OnRangeSeekBarChangeListener2<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarAudio<?> bar, Float minValue, Float maxValue) {
                // Every thumb move overwrites the shared range that the other screens read.
                Utilities.MinTime = minValue;
                Utilities.MaxTime = maxValue;
                Utilities.TotalTime = maxValue - minValue;
                updateInfo();
            }
        });
        return bar;
    }

    /** The clip's length in whole seconds; the next setVideoURI selects 0 to this. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    /** Loads the clip and selects all of it, with a new range bar from 0 to its length. */
    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
        // This resets the shared range, discarding any range chosen on the earlier bar.
        Utilities.MinTime = 0;
        Utilities.MaxTime = maxDuration;
        Utilities.TotalTime = maxDuration;

        // The new bar goes back at the same index, so it stays between the video and the text.
        int index = indexOfChild(rangeBar);
        removeView(rangeBar);
        rangeBar = createRangeBar(maxDuration);
        addView(rangeBar, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateInfo();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Pauses a playing clip, or plays it from the start of the chosen range. */
    public void onClickVideoPlayPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            // Seconds to milliseconds: a MinTime of 2.5 seeks to 2500.
            mVideoView.seekTo((int) (Utilities.MinTime * 1000));
            mVideoView.start();
        }
    }

    private void updateInfo() {
        // Example: MinTime 2.5 and MaxTime 70 show "0:02 - 1:10  (1:07)", since the seconds are
        // truncated.
        infoText.setText(Utilities.milliSecondsToTimer((long) (Utilities.MinTime * 1000)) + " - "
                + Utilities.milliSecondsToTimer((long) (Utilities.MaxTime * 1000)) + "  ("
                + Utilities.milliSecondsToTimer((long) (Utilities.TotalTime * 1000)) + ")");
    }
}
