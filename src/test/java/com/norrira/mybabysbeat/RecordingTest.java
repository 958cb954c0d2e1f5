/*
 * Checks Recording against real files: getRecDuration reads a hand-built WAV file whose chunk
 * layout exercises its parser, and a recording stored through MainController is read back and
 * compared field by field through getDictionary.
 */
package com.norrira.mybabysbeat;

import com.norrira.mybabysbeat.controllers.AudioController;
import com.norrira.mybabysbeat.controllers.MainController;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class RecordingTest extends AppTestBase {

    private static byte[] chunk(String id, int size) {
        return ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes()).putInt(size).array();
    }

    /**
     * A WAV file of so many seconds at a byte rate of 100: RIFF header, fmt chunk, an odd-sized
     * LIST chunk with its pad byte, then the data chunk.
     */
    public static void writeWav(File file, int seconds) throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write(chunk("RIFF", 0), 0, 8);
        wav.write("WAVE".getBytes());
        byte[] fmt = chunk("fmt ", 16);
        // Fills the fmt body: format 1, one channel, 100 samples a second, and a byte rate of 100
        // at chunk start + 16, where getRecDuration reads it.
        ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) 1).putShort(10, (short) 1)
                .putInt(12, 100).putInt(16, 100).putShort(20, (short) 1).putShort(22, (short) 8);
        wav.write(fmt);
        // The 3-byte LIST chunk needs its pad byte so the parser's odd-size skip lands on the data
        // chunk.
        wav.write(chunk("LIST", 3));
        wav.write(0);
        wav.write(chunk("data", 100 * seconds));
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.toByteArray());
        out.close();
    }

    @Test
    public void durationIsReadFromTheWavChunks() throws Exception {
        File wav = File.createTempFile("rec", ".wav");
        writeWav(wav, 125);
        Recording recording = new Recording(wav.getPath(), new Date(), AudioController.FilterType.FILTER_TYPE_REGULAR, "12.3", 7);
        // 12500 data bytes at 100 bytes a second give 125 s, which is 2:05.
        assertEquals("2:05", recording.getRecDuration());
        wav.delete();
        // Once the file is gone the read fails and the duration falls back to 0:00.
        assertEquals("0:00", recording.getRecDuration());
    }

    @Test
    public void everyFieldRoundTripsThroughTheStoredList() {
        acceptDisclaimer();
        Date made = new Date(1700000000000L);
        Recording saved = new Recording("/sdcard/MyBabysBeat/01_02_2026-10_11_12.wav", made,
                AudioController.FilterType.FILTER_TYPE_AMPLIFY, "30.4", 7);
        MainController.getImpl().addRecording(saved);
        // A new MainController is built so the recording comes back through getAllRecordings, not
        // from the instance that added it.
        Recording loaded = new MainController(RootActivity.getImpl()).getAllRecordings().get(0);
        assertEquals(saved.getDictionary(), loaded.getDictionary());
        assertEquals("01_02_2026-10_11_12", loaded.getRecFileName());
    }
}
