/*
 * Joins several MP4 files end to end, with no re-encoding. The paths come from the
 * "contacted_mp4_list" extra and are shown one per line. The button starts processing, and process
 * opens each file with Mp4Util and builds a format string for it. Files whose format differs from
 * the first file's are rejected. Then the j-th track of every file is chained into one
 * AppendTrack, and the Movie is written to the output path.
 */
package com.lanrazo.weixinrecorded.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.Mp4Util;

import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.util.List;

/**
 * 按顺序合并几个 MP4 视频，画面和声音都接起来
 */
public class ContactMp4Activity extends BaseVideoActivity {

    private List<String> videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_mp4_layout);

        // The caller must store a List<String> under this key; its order is the play order of the
        // joined video.
        videoList = (List<String>) getIntent().getSerializableExtra("contacted_mp4_list");
        ((TextView) findViewById(R.id.tv_video_list)).setText(TextUtils.join("\n", videoList));

        findViewById(R.id.bt_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".mp4");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        // clips[i][j]：第 i 个视频的第 j 个轨道
        Track[][] clips = new Track[videoList.size()][];
        // Holds the first file's format string; each later file must produce exactly the same
        // string.
        String format = null;
        for (int i = 0; i < clips.length; i++) {
            clips[i] = Mp4Util.open(videoList.get(i)).getTracks().toArray(new Track[0]);
            // 轨道的种类、编码、时间单位和画面大小都一样才能接起来
            StringBuilder f = new StringBuilder();
            for (Track track : clips[i]) {
                SampleEntry entry = track.getSampleEntries().get(0);
                // The string is built track by track in file order, so a file with more, fewer or
                // reordered tracks also fails the comparison below.
                f.append(track.getHandler()).append(entry.getType())
                        .append(track.getTrackMetaData().getTimescale()).append(';');
                if (entry instanceof VisualSampleEntry) {
                    f.append(((VisualSampleEntry) entry).getWidth()).append('x').append(((VisualSampleEntry) entry).getHeight()).append(';');
                }
            }
            if (format != null && !format.equals(f.toString())) {
                throw new Exception("视频的格式不一样，不能合并");
            }
            format = f.toString();
        }
        Movie movie = new Movie();
        // With an empty list clips[0] throws here, and the task shows that failure as its message.
        for (int j = 0; j < clips[0].length; j++) {
            Track[] parts = new Track[clips.length];
            for (int i = 0; i < clips.length; i++) {
                parts[i] = clips[i][j];
            }
            // Every file passed the format check, so clips[i][j] exists for each i and has the
            // same kind, codec and timescale as clips[0][j].
            movie.addTrack(new AppendTrack(parts));
        }
        Mp4Util.write(movie, outPath);
    }
}
