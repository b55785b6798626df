package com.evsara.mdt.media.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * G.711 u-law codec over a stream, as used by .au audio.
 * Decoding reads 8-bit u-law bytes and yields 16-bit PCM in little-endian order, the order
 * AudioTrack.write(byte[]) expects. Encoding reads 16-bit PCM in big-endian order, as written by
 * DataOutputStream.writeShort, and yields 8-bit u-law bytes.
 */
public class UlawCodecHelper {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private final InputStream in;
    private final boolean decode;

    public UlawCodecHelper(InputStream in, boolean decode) {
        this.in = in;
        this.decode = decode;
    }

    /**
     * Fills buffer with as much converted data as the stream gives. Returns the number of bytes
     * stored, or -1 when the stream was already at its end. Decoding stores two bytes per byte
     * read; encoding stores one byte per two bytes read (a trailing odd byte is dropped).
     */
    public int read(byte[] buffer) throws IOException {
        if (buffer.length == 0) {
            return 0;
        }
        byte[] source = new byte[decode ? buffer.length / 2 : buffer.length * 2];
        int sourceCount = readFully(source);
        if (sourceCount < 0) {
            return -1;
        }

        int count = 0;
        if (decode) {
            for (int i = 0; i < sourceCount; i++) {
                short sample = decodeSample(source[i]);
                buffer[count++] = (byte) (sample & 0xFF);
                buffer[count++] = (byte) ((sample >> 8) & 0xFF);
            }
        } else {
            for (int i = 0; i + 1 < sourceCount; i += 2) {
                short sample = (short) (((source[i] & 0xFF) << 8) | (source[i + 1] & 0xFF));
                buffer[count++] = encodeSample(sample);
            }
        }
        return count;
    }

    // reads until the array is full or the stream ends; -1 when nothing could be read
    private int readFully(byte[] source) throws IOException {
        int total = 0;
        while (total < source.length) {
            int n = in.read(source, total, source.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return (total == 0 && source.length > 0) ? -1 : total;
    }

    /**
     * u-law byte to linear sample, e.g. 0xFF gives 0, 0x80 gives 32124 and 0x00 gives -32124.
     */
    private static short decodeSample(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        int magnitude = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (short) (sign != 0 ? -magnitude : magnitude);
    }

    /**
     * Linear sample to u-law byte; magnitudes above 32635 are clipped.
     */
    private static byte encodeSample(short sample) {
        int pcm = sample;
        int sign = 0;
        if (pcm < 0) {
            sign = 0x80;
            pcm = -pcm;
        }
        if (pcm > CLIP) {
            pcm = CLIP;
        }
        pcm += BIAS;

        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
