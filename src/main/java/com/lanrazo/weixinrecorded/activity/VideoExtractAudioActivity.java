/*
 * Copies every audio track of the source into a new Movie and writes it to an .m4a output, without
 * re-encoding. When the source has no audio track, process throws, and the base class shows that
 * message instead of returning a file.
 */
package com.lanrazo.weixinrecorded.activity;

import android.os.Bundle;
import android.view.View;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.util.Mp4Util;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;

/**
 * 提取视频的声音，存成 .m4a
 */
public class VideoExtractAudioActivity extends BaseVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extract_audio_layout);

        playSource();

        findViewById(R.id.bt_extract_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcess(".m4a");
            }
        });
    }

    @Override
    protected void process(String outPath) throws Exception {
        Movie audio = new Movie();
        for (Track track : Mp4Util.open(path).getTracks()) {
            if (Mp4Util.isAudio(track)) {
                // The track is added as opened, so its samples are copied unchanged.
                audio.addTrack(track);
            }
        }
        if (audio.getTracks().isEmpty()) {
            // This message becomes part of the failure toast.
            throw new Exception("视频没有声音");
        }
        Mp4Util.write(audio, outPath);
    }
}
