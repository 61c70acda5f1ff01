/*
 * Cuts the video to the part between two seek-bar positions without re-encoding. onCreate sets
 * both bars in milliseconds, up to the longest track. process finds the last key frame at or
 * before the start and clips every track from there to the end with ClippedTrack. It then adds an
 * edit so playback skips ahead to the exact start. sampleTimes and firstSample turn seconds into
 * sample indices for that clipping.
 */
package com.lanrazo.weixinrecorded.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.Mp4Util;

import org.mp4parser.muxer.Edit;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.IOException;
import java.util.List;

/**
 * 剪切视频的时长：从开始之前最近的关键帧剪起，用编辑列表只播放开始到结束的一段
 */
public class CutTimeActivity extends BaseVideoActivity {

    private SeekBar sb_start;
    private SeekBar sb_end;
    private TextView tv_start_time;
    private TextView tv_end_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_time_layout);

        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        playSource();

        // 视频的时长（毫秒）
        int duration = 0;
        try {
            for (Track track : Mp4Util.open(path).getTracks()) {
                // Track duration is in timescale units. For example, 450000 at a timescale of
                // 90000 is 5000 ms. If opening fails, duration stays 0 and both bars max out at 0.
                duration = Math.max(duration, (int) (track.getDuration() * 1000 / track.getTrackMetaData().getTimescale()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both labels are redrawn from the bars and the arguments are ignored, so one
                // listener serves both bars.
                tv_start_time.setText(String.format("开始：%.1f 秒", sb_start.getProgress() / 1000f));
                tv_end_time.setText(String.format("结束：%.1f 秒", sb_end.getProgress() / 1000f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(listener);
        sb_end.setOnSeekBarChangeListener(listener);
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        sb_end.setProgress(duration);
        // Fills both labels once before the user touches a bar.
        listener.onProgressChanged(sb_start, 0, false);

        findViewById(R.id.bt_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".mp4");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        // Progress is in milliseconds, so dividing by 1000.0 gives seconds.
        double start = sb_start.getProgress() / 1000.0;
        double end = sb_end.getProgress() / 1000.0;
        if (end <= start) {
            throw new Exception("结束时间要晚于开始时间");
        }
        List<Track> tracks = Mp4Util.open(path).getTracks();
        // 从开始之前最近的关键帧剪起，否则开头的画面解不出来
        double key = start;
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            // Only tracks that have a sync table reset key; each of them sets it to its latest key
            // frame at or before start. The last such track decides the result. With key frames at
            // 0, 2.0 and 4.0 s and a start of 3.1 s, key is 2.0.
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(track);
                key = 0;
                for (long sample : sync) {
                    // Sync sample numbers count from 1, while times counts from 0.
                    if (times[(int) sample - 1] <= start) {
                        key = times[(int) sample - 1];
                    }
                }
            }
        }
        Movie movie = new Movie();
        for (Track track : tracks) {
            double[] times = sampleTimes(track);
            int first = firstSample(times, key);
            // 声音的样本不一定在关键帧的时间开始：从包含它的样本剪起
            if (times[first] > key) {
                first--;
            }
            // The end index is exclusive: it is the first sample that starts at or after end, so
            // every sample that starts before end is kept.
            Track clipped = new ClippedTrack(track, first, firstSample(times, end));
            // 编辑列表：跳过关键帧到开始之间的部分，只播放开始到结束
            long timescale = track.getTrackMetaData().getTimescale();
            // The media time is the offset of start inside the clipped track. The length is the
            // end, capped at the track's end, minus start. For example, a start of 3.1 s, a first
            // sample at 2.0 s and a timescale of 90000 give a media time of 99000 and a length of
            // 1.9 s when the end is 5.0 s.
            clipped.getEdits().add(new Edit(Math.round((start - times[first]) * timescale), timescale, 1, Math.min(end, times[times.length - 1]) - start));
            movie.addTrack(clipped);
        }
        Mp4Util.write(movie, outPath);
    }

    // 每个样本开始播放的时间（秒），最后一个是轨道结束的时间
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double[] times = new double[durations.length + 1];
        // 源文件的编辑列表从 mediaTime 开始播放（例如跳过 AAC 的预热样本）：时间从那里算起
        long time = track.getEdits().isEmpty() ? 0 : -Math.max(0, track.getEdits().get(0).getMediaTime());
        times[0] = (double) time / track.getTrackMetaData().getTimescale();
        for (int i = 0; i < durations.length; i++) {
            time += durations[i];
            times[i + 1] = (double) time / track.getTrackMetaData().getTimescale();
        }
        return times;
    }

    // 第一个在 time 或之后开始的样本，没有时为样本数
    private static int firstSample(double[] times, double time) {
        int i = 0;
        // The loop stops at times.length - 1, so the result is never more than the number of
        // samples. With times {0, 1, 2, 3}, a time of 1.5 gives 2 and a time of 5 gives 3.
        while (i < times.length - 1 && times[i] < time) {
            i++;
        }
        return i;
    }
}
