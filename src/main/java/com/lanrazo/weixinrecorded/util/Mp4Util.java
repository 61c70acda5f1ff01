/*
 * Reads and writes MP4 files through mp4parser. open builds a Movie and accepts it only if some
 * track has the "vide" handler. addAudio moves the sound tracks of one file into the movie of
 * another. write builds the container, rewrites the track and movie durations from the edit lists,
 * saves the file, then closes every track of the movie. A Movie must not be used after it has been
 * passed to write.
 */
package com.lanrazo.weixinrecorded.util;

import org.mp4parser.Container;
import org.mp4parser.boxes.iso14496.part12.EditListBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.tools.Path;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MP4 容器的处理（mp4parser）
 */
public class Mp4Util {

    public static boolean isAudio(Track track) {
        // Tracks are told apart by their four-letter handler type: "soun" marks sound, and "vide",
        // checked in open, marks picture.
        return "soun".equals(track.getHandler());
    }

    /**
     * 打开视频文件；不是视频时抛出异常
     */
    public static Movie open(String path) throws IOException {
        Movie movie;
        try {
            movie = MovieCreator.build(path);
        } catch (RuntimeException e) {
            // Any RuntimeException thrown while parsing becomes an IOException with the same
            // message as a file that has no picture track, so callers handle one checked type.
            throw new IOException("不是视频文件", e);
        }
        for (Track track : movie.getTracks()) {
            if ("vide".equals(track.getHandler())) {
                return movie;
            }
        }
        // A file that parses but has only sound, or no tracks at all, is rejected here too.
        throw new IOException("不是视频文件");
    }

    /**
     * 把 movie 写成 MP4 文件，然后关闭它的轨道
     */
    public static void write(Movie movie, String outPath) throws IOException {
        // DefaultMp4Builder writes the edit lists in movie.getTimescale() but mvhd in
        // getTimescale(movie): with tracks of different timescales the durations come out wrong
        Container container = new DefaultMp4Builder() {
            @Override
            public long getTimescale(Movie movie) {
                return movie.getTimescale();
            }
        }.build(movie);
        // 有编辑列表的轨道，DefaultMp4Builder 把时长截成整秒：改成编辑列表的总时长
        MovieBox moov = Path.getPath(container, "moov");
        // The movie duration becomes the longest track duration, taken after each track's own
        // value has been corrected.
        long duration = 0;
        for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
            EditListBox elst = Path.getPath(trak, "edts/elst");
            if (elst != null) {
                // Example: edit entries with segment durations 1500 and 2500 give a track duration
                // of 4000, in the movie timescale that the override above also uses for mvhd.
                long d = 0;
                for (EditListBox.Entry entry : elst.getEntries()) {
                    d += entry.getSegmentDuration();
                }
                trak.getTrackHeaderBox().setDuration(d);
            }
            // Tracks without an edit list keep the duration the builder wrote.
            duration = Math.max(duration, trak.getTrackHeaderBox().getDuration());
        }
        moov.getMovieHeaderBox().setDuration(duration);
        // try-with-resources closes the file even if writing fails; the tracks below are closed
        // only when writing succeeded.
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            container.writeContainer(out.getChannel());
        }
        // Closing comes last, after the container is on disk; this includes the sound tracks moved
        // in by addAudio.
        for (Track track : movie.getTracks()) {
            track.close();
        }
    }

    /**
     * 把 audioSource 的声音放到 videoPath 的画面旁边，写到 outPath；audioSource 没有声音时只有画面
     */
    public static void addAudio(String videoPath, String audioSource, String outPath) throws IOException {
        // The picture file goes through MovieCreator.build directly, not open, so it is not
        // checked for a "vide" track.
        Movie movie = MovieCreator.build(videoPath);
        // Only sound tracks move across and are closed later by write; every other track of
        // audioSource is closed at once.
        for (Track track : MovieCreator.build(audioSource).getTracks()) {
            if (isAudio(track)) {
                movie.addTrack(track);
            } else {
                track.close();
            }
        }
        write(movie, outPath);
    }
}
