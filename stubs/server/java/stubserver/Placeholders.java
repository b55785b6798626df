/*
 * Builds placeholder media bytes in memory, chosen by the lower-cased extension, and returns null
 * for anything other than au, png or mp4. The index makes each file differ. Tones rise in 55 Hz
 * steps from 440 Hz and repeat after 12 indices. Images and videos take their colour from
 * colour(), which steps the hue by the golden-ratio fraction, and videos use index + 7, so an
 * image and a video with the same index get different colours. solidVideo converts the colour to
 * limited-range YCbCr, encodes five flat frames through BitWriter and wraps them in MP4 boxes made
 * with box and fullBox. The moov box is built twice: first with a zero chunk offset only to learn
 * its length, then with the real offset of the frames, which come after ftyp, moov and the 8-byte
 * mdat header. This works because the offset's value never changes the size of moov.
 */
package stubserver;

/*
 * Part of the stand-in for the test-delivery backend (see StubServer): plain placeholder media,
 * made in memory when the server starts, so the repository holds no binary files.
 *   au  - a short tone, Sun .au with 8-bit mu-law samples at 8000 Hz (the format the app's
 *         AudioPlayer decodes itself),
 *   png - an image of one solid colour,
 *   mp4 - a one-second video of one solid colour: H.263 intra frames (sub-QCIF) in an MP4/3GPP
 *         file, the codec every Android device decodes.
 * The caller picks a different tone/colour for each file by its index.
 */

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Placeholders {

    private Placeholders() {
    }

    /** A placeholder for a media file of the given extension, or null for an unknown extension. */
    static byte[] forExtension(String extension, int index) {
        switch (extension.toLowerCase()) {
            case "au":
                return tone(440 + 55 * (index % 12), 0.6);
            case "png":
                return solidPng(640, 480, colour(index));
            case "mp4":
                return solidVideo(colour(index + 7));
            default:
                return null;
        }
    }

    /** A colour per index, spread around the colour wheel so neighbours differ clearly. */
    static int colour(int index) {
        float hue = (index * 0.618034f) % 1f;
        float saturation = 0.55f + 0.15f * (index % 3);
        float brightness = 0.95f - 0.2f * ((index / 3) % 3);
        float sector = hue * 6f;
        int whole = (int) sector;
        float f = sector - whole;
        float p = brightness * (1 - saturation);
        float q = brightness * (1 - saturation * f);
        float t = brightness * (1 - saturation * (1 - f));
        float[][] rgb = {{brightness, t, p}, {q, brightness, p}, {p, brightness, t},
                {p, q, brightness}, {t, p, brightness}, {brightness, p, q}};
        float[] c = rgb[whole % 6];
        return (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
    }

    // ---- audio ----

    static byte[] tone(double frequency, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream(24 + samples);
        writeInt(out, 0x2e736e64);      // ".snd"
        writeInt(out, 24);              // data offset
        writeInt(out, samples);         // data size
        writeInt(out, 1);               // 8-bit mu-law
        writeInt(out, rate);
        writeInt(out, 1);               // mono
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (rate * 0.02));
            out.write(muLaw((int) (8000 * fade * Math.sin(2 * Math.PI * frequency * i / rate))));
        }
        return out.toByteArray();
    }

    private static int muLaw(int pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(pcm), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return ~(sign | (exponent << 4) | mantissa) & 0xFF;
    }

    // ---- image ----

    static byte[] solidPng(int width, int height, int rgb) {
        byte[] row = new byte[1 + 3 * width];     // filter byte 0, then RGB triplets
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(8);                // bit depth
        header.write(2);                // colour type RGB
        header.write(0);
        header.write(0);
        header.write(0);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        pngChunk(png, "IHDR", header.toByteArray());
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.writeBytes(typeBytes);
        png.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    // ---- video ----

    private static final int VIDEO_WIDTH = 128;     // sub-QCIF
    private static final int VIDEO_HEIGHT = 96;
    private static final int FRAMES = 5;
    private static final int FRAME_MS = 200;

    static byte[] solidVideo(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int y = clamp((int) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b));
        int cb = clamp((int) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b));
        int cr = clamp((int) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b));

        byte[][] frames = new byte[FRAMES][];
        for (int i = 0; i < FRAMES; i++) {
            frames[i] = h263IntraFrame(i * 6, y, cb, cr);
        }
        byte[] ftyp = box("ftyp", concat("3gp4".getBytes(StandardCharsets.US_ASCII), intBytes(0),
                "isom3gp4".getBytes(StandardCharsets.US_ASCII)));
        byte[] moov = moov(frames, 0);
        int dataOffset = ftyp.length + moov.length + 8;
        moov = moov(frames, dataOffset);
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            media.writeBytes(frame);
        }
        return concat(ftyp, moov, box("mdat", media.toByteArray()));
    }

    private static int clamp(int value) {
        return Math.max(16, Math.min(235, value));
    }

    /**
     * One H.263 baseline picture coded INTRA: every macroblock carries only its DC values, so the
     * whole picture is one flat colour. GOB headers after the first are left out (allowed).
     */
    private static byte[] h263IntraFrame(int temporalReference, int y, int cb, int cr) {
        BitWriter bits = new BitWriter();
        bits.put(0x20, 22);                     // picture start code 0000 0000 0000 0000 1 00000
        bits.put(temporalReference & 0xFF, 8);
        bits.put(0b10, 2);                      // PTYPE: marker 1, 0
        bits.put(0, 3);                         // no split screen, document camera, freeze release
        bits.put(0b001, 3);                     // source format sub-QCIF
        bits.put(0, 1);                         // INTRA
        bits.put(0, 4);                         // no optional modes
        bits.put(8, 5);                         // PQUANT
        bits.put(0, 1);                         // CPM
        bits.put(0, 1);                         // PEI
        int macroblocks = (VIDEO_WIDTH / 16) * (VIDEO_HEIGHT / 16);
        for (int m = 0; m < macroblocks; m++) {
            bits.put(0b1, 1);                   // MCBPC: INTRA, no chroma coefficients
            bits.put(0b0011, 4);                // CBPY (intra): no luma coefficients
            for (int block = 0; block < 4; block++) {
                bits.put(intraDc(y), 8);
            }
            bits.put(intraDc(cb), 8);
            bits.put(intraDc(cr), 8);
        }
        return bits.toByteArray();
    }

    /** INTRADC codes a reconstruction level of 8 * code; 0 and 128 are not used, 255 means 1024. */
    private static int intraDc(int level) {
        return level == 128 ? 255 : Math.max(1, Math.min(254, level));
    }

    private static byte[] moov(byte[][] frames, int dataOffset) {
        int duration = FRAMES * FRAME_MS;
        byte[] matrix = concat(intBytes(0x00010000), intBytes(0), intBytes(0), intBytes(0), intBytes(0x00010000),
                intBytes(0), intBytes(0), intBytes(0), intBytes(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, 0, concat(intBytes(0), intBytes(0), intBytes(1000), intBytes(duration),
                intBytes(0x00010000), shortBytes(0x0100), new byte[10], matrix, new byte[24], intBytes(2)));
        byte[] tkhd = fullBox("tkhd", 0, 7, concat(intBytes(0), intBytes(0), intBytes(1), intBytes(0),
                intBytes(duration), new byte[8], shortBytes(0), shortBytes(0), shortBytes(0), shortBytes(0),
                matrix, intBytes(VIDEO_WIDTH << 16), intBytes(VIDEO_HEIGHT << 16)));
        byte[] mdhd = fullBox("mdhd", 0, 0, concat(intBytes(0), intBytes(0), intBytes(1000), intBytes(duration),
                shortBytes(0x55C4), shortBytes(0)));
        byte[] hdlr = fullBox("hdlr", 0, 0, concat(intBytes(0), "vide".getBytes(StandardCharsets.US_ASCII),
                new byte[12], "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] vmhd = fullBox("vmhd", 0, 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(intBytes(1), fullBox("url ", 0, 1, new byte[0]))));

        byte[] d263 = box("d263", concat("stub".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 10, 0}));
        byte[] s263 = box("s263", concat(new byte[6], shortBytes(1), new byte[16], shortBytes(VIDEO_WIDTH),
                shortBytes(VIDEO_HEIGHT), intBytes(0x00480000), intBytes(0x00480000), intBytes(0), shortBytes(1),
                new byte[32], shortBytes(0x0018), shortBytes(0xFFFF), d263));
        byte[] stsd = fullBox("stsd", 0, 0, concat(intBytes(1), s263));
        byte[] stts = fullBox("stts", 0, 0, concat(intBytes(1), intBytes(FRAMES), intBytes(FRAME_MS)));
        byte[] stsc = fullBox("stsc", 0, 0, concat(intBytes(1), intBytes(1), intBytes(FRAMES), intBytes(1)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        writeInt(sizes, 0);
        writeInt(sizes, frames.length);
        for (byte[] frame : frames) {
            writeInt(sizes, frame.length);
        }
        byte[] stsz = fullBox("stsz", 0, 0, sizes.toByteArray());
        byte[] stco = fullBox("stco", 0, 0, concat(intBytes(1), intBytes(dataOffset)));
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        return box("moov", concat(mvhd, trak));
    }

    // ---- byte helpers ----

    private static byte[] box(String type, byte[] payload) {
        return concat(intBytes(8 + payload.length), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[] payload) {
        return box(type, concat(intBytes((version << 24) | flags), payload));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] intBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] shortBytes(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.writeBytes(intBytes(value));
    }

    /** Writes bit fields most significant bit first; the last byte is padded with zeros. */
    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void put(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                out.write(current << (8 - count));
                current = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }
}
