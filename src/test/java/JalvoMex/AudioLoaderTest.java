/*
 * Checks AudioLoader against ffprobe's own reading of the same file. The frame offsets must be the
 * byte positions of its audio packets, and a written frame range must be exactly those packets'
 * bytes. The second test relies on the load callback, whose false return stops loading.
 */
package JalvoMex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import dalritia.photovideo.editor.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class AudioLoaderTest {

    /** Byte positions of the file's audio packets, as ffprobe finds them. */
    private static int[] packetPositions(File file) throws Exception {
        // Needs ffprobe on the PATH; csv=p=0 prints one bare position per packet.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "packet=pos",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reading all the output before waitFor keeps the child from blocking on a full pipe.
        p.waitFor();
        return Arrays.stream(out.split("\\s+")).filter(s -> !s.isEmpty()).mapToInt(s -> Integer.parseInt(s.split(",")[0])).toArray();
    }

    private static int[] offsets(AudioLoader loader) {
        int[] offsets = new int[loader.getNumFrames()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = loader.getSeekableFrameOffset(i);
        }
        return offsets;
    }

    @Test
    public void framesAreTheSongsAudioPacketsAndARangeIsWrittenAsIs() throws Exception {
        // ffmpeg's mp3 starts with an ID3v2 tag and an Info frame, neither of which is sound.
        File song = TestMedia.song("rule", 3);
        AudioLoader loader = AudioLoader.loadSoundFile(song.getAbsolutePath(), f -> true);
        int[] packets = packetPositions(song);
        assertArrayEquals(packets, offsets(loader));
        assertEquals(44100, loader.getSampleRate());
        assertEquals(1152, loader.getSamplesPerFrame());
        // One past the last frame has no offset.
        assertEquals(-1, loader.getSeekableFrameOffset(packets.length));

        File part = new File(song.getParent(), "part.mp3");
        // Frames 10 through 49: the part must be 40 packets whose size is the byte span from
        // packet 10 to packet 50, lasting 40 * 1152 / 44100, about 1.045 s.
        loader.writeFile(part, 10, 40);
        int[] written = packetPositions(part);
        assertEquals(40, written.length);
        assertEquals(packets[50] - packets[10], part.length());
        assertEquals(40 * 1152 / 44100.0, TestMedia.duration(part), 0.001);
    }

    @Test
    public void aListenerThatSaysStopEndsTheLoading() throws Exception {
        File song = TestMedia.song("stop", 2);
        int all = AudioLoader.loadSoundFile(song.getAbsolutePath(), f -> true).getNumFrames();
        AudioLoader half = AudioLoader.loadSoundFile(song.getAbsolutePath(), f -> f < 0.5);
        // Allows two frames either side of half.
        assertEquals(all / 2.0, half.getNumFrames(), 2);
    }
}
