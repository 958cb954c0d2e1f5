package com.norrira.mybabysbeat;

import android.media.MediaPlayer;

import com.norrira.mybabysbeat.controllers.AudioController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.ui.DrawGraph;
import com.norrira.mybabysbeat.ui.RecordingCell;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One recording: its WAV file (with an "_orig.wav" twin holding the unfiltered input), when it was
 * made, the filter it was made with and the pregnancy week. getDictionary and the Map constructor
 * carry every field through the stored recordings list.
 */
public class Recording {
    /** The number the next recording gets. */
    public static int RecCounter = 1;

    private static final String KEY_PATH = "RecordingPath";
    private static final String KEY_DATE = "RecDate";
    private static final String KEY_FILTER_TYPE = "FilterType";
    private static final String KEY_WEEK = "RecWeek";
    private static final String KEY_NUMBER = "RecNumber";

    private final String recordingPath;
    private final Date recDate;
    private final String filterType;
    private final String recWeek;
    private final int recNumber;
    private MediaPlayer mediaPlayer;
    private DrawGraph drawGraph;
    private RecordingCell delegate;

    public Recording(String recordingPath, Date recDate, AudioController.FilterType filterType, String recWeek, int recNumber) {
        this.recordingPath = recordingPath;
        this.recDate = recDate;
        this.filterType = filterType.toString();
        this.recWeek = recWeek;
        this.recNumber = recNumber;
        RecCounter = Math.max(RecCounter, recNumber + 1);
    }

    public Recording(Map<String, String> dictionary) {
        this.recordingPath = dictionary.get(KEY_PATH);
        this.recDate = new Date(Long.parseLong(dictionary.get(KEY_DATE)));
        this.filterType = dictionary.get(KEY_FILTER_TYPE);
        this.recWeek = dictionary.get(KEY_WEEK);
        this.recNumber = Integer.parseInt(dictionary.get(KEY_NUMBER));
        RecCounter = Math.max(RecCounter, recNumber + 1);
    }

    public HashMap<String, String> getDictionary() {
        HashMap<String, String> dictionary = new HashMap<String, String>();
        dictionary.put(KEY_PATH, recordingPath);
        dictionary.put(KEY_DATE, String.valueOf(recDate.getTime()));
        dictionary.put(KEY_FILTER_TYPE, filterType);
        dictionary.put(KEY_WEEK, recWeek);
        dictionary.put(KEY_NUMBER, String.valueOf(recNumber));
        return dictionary;
    }

    public String getRecordingPath() {
        return recordingPath;
    }

    public String getRecWeek() {
        return recWeek;
    }

    public String getFilterType() {
        return filterType;
    }

    /**
     * The file's name without its folder and extension.
     */
    public String getRecFileName() {
        String name = new File(recordingPath).getName();
        int extension = name.lastIndexOf('.');
        return extension > 0 ? name.substring(0, extension) : name;
    }

    public String getRecDate() {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(recDate);
    }

    /**
     * The length of the WAV file as m:ss: the size of its data chunk over the byte rate in its fmt
     * chunk. A missing or unreadable file gives 0:00.
     */
    public String getRecDuration() {
        long seconds = 0;
        try {
            RandomAccessFile wav = new RandomAccessFile(recordingPath, "r");
            try {
                long byteRate = 0;
                long dataSize = 0;
                // Chunks follow the 12-byte RIFF header, each an id and a little-endian size.
                long chunkStart = 12;
                while (chunkStart + 8 <= wav.length()) {
                    wav.seek(chunkStart);
                    byte[] chunkId = new byte[4];
                    wav.readFully(chunkId);
                    long chunkSize = Integer.reverseBytes(wav.readInt()) & 0xFFFFFFFFL;
                    String id = new String(chunkId, "US-ASCII");
                    if (id.equals("fmt ")) {
                        wav.seek(chunkStart + 16);
                        byteRate = Integer.reverseBytes(wav.readInt()) & 0xFFFFFFFFL;
                    } else if (id.equals("data")) {
                        dataSize = Math.min(chunkSize, wav.length() - chunkStart - 8);
                    }
                    chunkStart += 8 + chunkSize + (chunkSize & 1);
                }
                if (byteRate > 0) {
                    seconds = dataSize / byteRate;
                }
            } finally {
                wav.close();
            }
        } catch (IOException e) {
            Cortex.LogError(e, "Cannot read the length of " + recordingPath);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public void setDelegate(RecordingCell delegate) {
        this.delegate = delegate;
    }

    /**
     * Plays the file and shows it on the graph; the end of the file stops it as stop() does.
     */
    public void play(DrawGraph drawGraph) {
        this.drawGraph = drawGraph;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordingPath);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            drawGraph.start(mediaPlayer.getAudioSessionId());
            Cortex.LogInfo("Playing recording:" + recordingPath);
        } catch (Exception e) {
            Cortex.LogError(e, "Exception on Recording.play:" + e.getMessage());
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (drawGraph != null) {
            drawGraph.stop();
        }
        if (delegate != null) {
            delegate.smoothReset();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /**
     * Removes the recording's file and its "_orig.wav" twin.
     */
    public void delete() {
        new File(recordingPath).delete();
        new File(recordingPath + "_orig.wav").delete();
    }
}
