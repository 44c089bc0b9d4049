/*
 * loadSoundFile checks the extension, and read() then loads the whole file into memory, skips any
 * ID3v2 tag and walks the bytes looking for Layer III frame headers. Each frame it accepts goes to
 * addFrame. addFrame drops encoder header frames, takes the sample rate from the first audio frame
 * and appends offset, length and gain to three parallel arrays that grow by doubling. The getters
 * expose that state once loading returns. writeFile reopens the same file later and copies frames
 * from their recorded offsets, so the file on disk must not have changed by then.
 */
package JalvoMex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * A song read as MPEG audio Layer III (mp3) frames: where each frame lies in the file, and a gain
 * per frame for the waveform (the largest global_gain of the frame's granules that carry data).
 * An ID3v2 tag at the start is skipped, and a Xing/Info/VBRI header frame is not counted, since
 * it holds no sound. A range of frames can be copied into a new playable file.
 */
public class AudioLoader {

    /** Told how far loading has got; returning false stops it. */
    public interface AudioProgressListener {
        boolean onProgress(double fraction);
    }

    private static final String[] SUPPORTED_EXTENSIONS = {"mp3"};

    /** Layer III bitrates in kbit/s by bitrate index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[] BITRATES_V1 =
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_V2 =
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /** Sample rates by index for MPEG-1; MPEG-2 halves them and MPEG-2.5 quarters them. */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000, 0};

    /**
     * Kept for writeFile, which rereads the frames from disk rather than from the bytes loaded
     * here.
     */
    private File inputFile;
    private int numFrames;
    /**
     * Parallel arrays indexed by frame number; only the first numFrames entries are filled, and
     * the rest stay 0.
     */
    private int[] frameOffsets = new int[256];
    private int[] frameLengths = new int[256];
    private int[] frameGains = new int[256];
    /**
     * Set from the first counted frame; later frames with another version or rate are still
     * counted but do not change it.
     */
    private int sampleRate;
    /**
     * 1152 for MPEG-1 Layer III, 576 for MPEG-2 and 2.5.
     */
    private int samplesPerFrame;

    private AudioLoader() {
    }

    /**
     * Reads the song at path. Returns null when its extension is not supported; throws when the
     * file cannot be read or holds no mp3 frame. A listener that returns false ends the reading
     * early and keeps the frames found so far.
     */
    public static AudioLoader loadSoundFile(String path, AudioProgressListener listener)
            throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        // Only the text after the last dot counts, so "a.b.MP3" matches "mp3"; a name with no dot
        // returns null.
        String[] parts = file.getName().toLowerCase(Locale.US).split("\\.");
        if (parts.length < 2 || !Arrays.asList(SUPPORTED_EXTENSIONS).contains(parts[parts.length - 1])) {
            return null;
        }
        AudioLoader loader = new AudioLoader();
        loader.read(file, listener);
        return loader;
    }

    private void read(File file, AudioProgressListener listener) throws IOException {
        inputFile = file;
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int done = 0;
            // read may return fewer bytes than asked for, hence the loop; if the file ends early,
            // the tail of the array stays zero.
            while (done < data.length) {
                int n = in.read(data, done, data.length - done);
                if (n < 0) {
                    break;
                }
                done += n;
            }
        }

        int pos = 0;
        // ID3v2: "ID3", version (2 bytes), flags, then a 28-bit syncsafe size; a footer adds 10.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Each size byte carries 7 bits; for example, size bytes 00 00 02 01 give 2<<7 | 1 =
            // 257, so scanning starts at 10 + 257 = 267.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14)
                    | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            // Bit 0x10 of the flags byte marks a footer.
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }

        boolean inSync = false;
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            // Out of step (start, or after junk), a header counts only when another follows it.
            if (length > 0 && !inSync && pos + length + 4 <= data.length
                    && frameLength(data, pos + length) <= 0) {
                length = 0;
            }
            // With no header here, or a frame that runs past the end, the scan moves forward one
            // byte and once more needs a confirming next header.
            if (length <= 0 || pos + length > data.length) {
                inSync = false;
                pos++;
                continue;
            }
            inSync = true;
            addFrame(data, pos, length);
            pos += length;
            // The fraction is bytes consumed over file size, so it reaches 1.0 only when the last
            // frame ends exactly at the end of the file.
            if (listener != null && !listener.onProgress((double) pos / data.length)) {
                break;
            }
        }
        // This is also reached when the listener stops the scan right after a skipped encoder
        // header frame.
        if (numFrames == 0) {
            throw new IOException("No MP3 frames in " + file.getName());
        }
    }

    /** Length in bytes of the Layer III frame whose header is at pos, or 0 if none is there. */
    private static int frameLength(byte[] data, int pos) {
        if (pos + 4 > data.length) {
            return 0;
        }
        int b1 = data[pos + 1] & 0xFF;
        int b2 = data[pos + 2] & 0xFF;
        // The sync word is 11 set bits: 0xFF, then the top three bits of the next byte.
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b1 >> 3) & 3;          // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
        int layer = (b1 >> 1) & 3;            // 1 = Layer III
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        // Rejects the reserved version 1, layers other than III, free-format (0) and bad (15)
        // bitrate indexes, and the reserved rate index.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int rate = sampleRate(version, rateIndex);
        int padding = (b2 >> 1) & 1;
        // Example: MPEG-1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 with integer
        // division, or 418 when the padding bit is set.
        return (version == 3 ? 144 : 72) * bitrate / rate + padding;
    }

    private static int sampleRate(int version, int rateIndex) {
        int rate = SAMPLE_RATES_V1[rateIndex];
        // Example: rate index 0 gives 44100, 22050 or 11025 for MPEG-1, 2 and 2.5.
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    private void addFrame(byte[] data, int pos, int length) {
        int b1 = data[pos + 1] & 0xFF;
        int version = (b1 >> 3) & 3;
        boolean mpeg1 = version == 3;
        // A protection bit of 0 means a 16-bit CRC follows the header, which moves the side info 2
        // bytes further on.
        boolean crc = (b1 & 1) == 0;
        // Channel mode 3 is mono.
        int chans = ((data[pos + 3] & 0xFF) >> 6) == 3 ? 1 : 2;
        int sideInfoSize = mpeg1 ? (chans == 1 ? 17 : 32) : (chans == 1 ? 9 : 17);
        int sideInfo = pos + 4 + (crc ? 2 : 0);

        // The header frame written by encoders (Xing/Info after the side info, VBRI at 36).
        if (isTag(data, sideInfo + sideInfoSize, "Xing") || isTag(data, sideInfo + sideInfoSize, "Info")
                || isTag(data, pos + 36, "VBRI")) {
            // read still moves past this frame, but it gets no index, so frame numbers count only
            // audio frames.
            return;
        }
        if (numFrames == 0) {
            sampleRate = sampleRate(version, ((data[pos + 2] & 0xFF) >> 2) & 3);
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }

        // Side info: main_data_begin and private bits (and scfsi in MPEG-1), then per granule and
        // channel: part2_3_length (12), big_values (9), global_gain (8), and the rest.
        int bit = mpeg1 ? 9 + (chans == 1 ? 5 : 3) + 4 * chans : 8 + chans;
        // Check: 20 + 4 * 59 = 256 bits = 32 bytes, the MPEG-1 stereo side info size.
        int granuleBits = mpeg1 ? 59 : 63;
        int granules = mpeg1 ? 2 : 1;
        int gain = 0;
        for (int g = 0; g < granules * chans; g++) {
            int part23 = bits(data, sideInfo, bit, 12);
            // global_gain comes right after part2_3_length (12 bits) and big_values (9 bits).
            int globalGain = bits(data, sideInfo, bit + 21, 8);
            // Granules whose part2_3_length is 0 hold no data and are ignored; a frame with no
            // such granule keeps gain 0.
            if (part23 > 0 && globalGain > gain) {
                gain = globalGain;
            }
            bit += granuleBits;
        }

        // Capacity doubles: 256, 512, 1024 and so on.
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = pos;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    private static boolean isTag(byte[] data, int pos, String tag) {
        if (pos + 4 > data.length) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            // Raw bytes are compared with the tag's ASCII character codes.
            if (data[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Reads count bits (MSB first) starting bitPos bits after byte start. */
    private static int bits(byte[] data, int start, int bitPos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int p = bitPos + i;
            int index = start + (p >> 3);
            // Bytes past the end read as 0, so side info cut short at the end of the file gives
            // zeros rather than throwing.
            int b = index < data.length ? data[index] & 0xFF : 0;
            // Example: bitPos 18 falls in byte start + 2, and its bit is picked with a shift of 5
            // (mask 0x20).
            value = (value << 1) | ((b >> (7 - (p & 7))) & 1);
        }
        return value;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        // This is the internal array; it can be longer than getNumFrames(), and entries past that
        // count are 0.
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Byte offset in the file where the frame starts, or -1 when it is not a frame of the song. */
    public int getSeekableFrameOffset(int frame) {
        if (frame < 0 || frame >= numFrames) {
            return -1;
        }
        return frameOffsets[frame];
    }

    /** Copies numFrames frames from startFrame on, as they are in the song, into outputFile. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The parameter hides the field; this.numFrames is the loaded count, and a range running
        // past it is cut there.
        int end = Math.min(startFrame + numFrames, this.numFrames);
        byte[] buffer = new byte[4096];
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r");
             FileOutputStream out = new FileOutputStream(outputFile)) {
            // A negative start begins at frame 0; when start is at or past end nothing is copied,
            // but outputFile is still created empty.
            for (int i = Math.max(startFrame, 0); i < end; i++) {
                int length = frameLengths[i];
                // The buffer grows to the longest frame met so far.
                if (length > buffer.length) {
                    buffer = new byte[length];
                }
                // Only counted frames are copied, so the new file carries no ID3 tag and no
                // encoder header frame.
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, length);
                out.write(buffer, 0, length);
            }
        }
    }
}
