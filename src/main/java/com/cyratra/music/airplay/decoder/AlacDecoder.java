/*
 * Decodes Apple Lossless (ALAC) frames, as sent in AirPlay audio packets, into interleaved
 * little-endian 16-bit PCM. The stream parameters come from the SDP fmtp line; mono and stereo
 * streams are supported, both compressed (adaptive Rice residuals, adaptive FIR predictor, stereo
 * mixing) and escaped (uncompressed) frames.
 */
package com.cyratra.music.airplay.decoder;

public class AlacDecoder {
    private static final int ELEMENT_SCE = 0;   // single channel element
    private static final int ELEMENT_CPE = 1;   // channel pair element
    private static final int ELEMENT_END = 7;

    private final int frameLength;
    private final int bitDepth;
    private final int riceHistoryMult;
    private final int riceInitialHistory;
    private final int riceLimit;
    private final int channels;
    private final LeadingZeros leadingZeros = new LeadingZeros();

    private byte[] data;
    private int bitPos;
    private int[] residuals;
    private int[][] samples;

    /**
     * fmtp: the 11 numbers after "96" of the SDP line a=fmtp:96 ... : frame length, compatible
     * version, bit depth, pb (rice history mult), mb (rice initial history), kb (rice limit),
     * channels, max run, max frame bytes, average bit rate, sample rate
     */
    public AlacDecoder(int[] fmtp) {
        frameLength = fmtp[0];
        bitDepth = fmtp[2];
        riceHistoryMult = fmtp[3];
        riceInitialHistory = fmtp[4];
        riceLimit = fmtp[5];
        channels = fmtp[6];
        if (bitDepth != 16 || channels < 1 || channels > 2) {
            throw new IllegalArgumentException("unsupported ALAC format: " + bitDepth + " bit, "
                    + channels + " channels");
        }
        residuals = new int[frameLength];
        samples = new int[channels][frameLength];
    }

    /** Decodes one ALAC frame to interleaved little-endian 16-bit PCM. */
    public byte[] decode(byte[] frame) {
        data = frame;
        bitPos = 0;
        int numSamples = frameLength;
        int channel = 0;
        while (true) {
            int element = readBits(3);
            if (element == ELEMENT_END) {
                break;
            }
            if (element != ELEMENT_SCE && element != ELEMENT_CPE) {
                throw new IllegalArgumentException("unsupported ALAC element " + element);
            }
            int elementChannels = element == ELEMENT_CPE ? 2 : 1;
            readBits(4);                            // element instance tag
            readBits(12);                           // unused, always zero
            boolean partialFrame = readBits(1) != 0;
            int shift = readBits(2) * 8;            // low bits stored verbatim
            boolean escaped = readBits(1) != 0;
            if (partialFrame) {
                numSamples = readBits(32);
            }
            if (escaped) {
                for (int i = 0; i < numSamples; i++) {
                    for (int c = 0; c < elementChannels; c++) {
                        samples[channel + c][i] = readSigned(bitDepth);
                    }
                }
            } else {
                decodeCompressed(channel, elementChannels, numSamples, shift);
            }
            channel += elementChannels;
        }

        byte[] pcm = new byte[numSamples * channels * 2];
        int out = 0;
        for (int i = 0; i < numSamples; i++) {
            for (int c = 0; c < channels; c++) {
                int sample = samples[c][i];
                pcm[out++] = (byte) sample;
                pcm[out++] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }

    private void decodeCompressed(int channel, int elementChannels, int numSamples, int shift) {
        int chanBits = bitDepth - shift + elementChannels - 1;
        int mixBits = readBits(8);
        int mixRes = readSigned(8);

        int[] mode = new int[elementChannels];
        int[] quantShift = new int[elementChannels];
        int[] riceModifier = new int[elementChannels];
        int[][] coefs = new int[elementChannels][];
        for (int c = 0; c < elementChannels; c++) {
            mode[c] = readBits(4);
            quantShift[c] = readBits(4);
            riceModifier[c] = readBits(3);
            coefs[c] = new int[readBits(5)];
            for (int j = 0; j < coefs[c].length; j++) {
                coefs[c][j] = readSigned(16);
            }
        }

        // the shifted-out low bits come before the residuals; skip them for now
        int shiftPos = bitPos;
        bitPos += shift * elementChannels * numSamples;

        for (int c = 0; c < elementChannels; c++) {
            decodeResiduals(numSamples, chanBits, riceHistoryMult * riceModifier[c] / 4);
            if (mode[c] != 0) {
                predict(residuals, residuals, numSamples, null, 31, 0, chanBits);
            }
            predict(residuals, samples[channel + c], numSamples, coefs[c], coefs[c].length,
                    quantShift[c], chanBits);
        }

        if (elementChannels == 2 && mixBits != 0) {
            int[] left = samples[channel];
            int[] right = samples[channel + 1];
            for (int i = 0; i < numSamples; i++) {
                int mid = left[i];
                int diff = right[i];
                right[i] = mid - ((diff * mixRes) >> mixBits);
                left[i] = right[i] + diff;
            }
        }

        if (shift > 0) {
            int endPos = bitPos;
            bitPos = shiftPos;
            for (int i = 0; i < numSamples; i++) {
                for (int c = 0; c < elementChannels; c++) {
                    samples[channel + c][i] = (samples[channel + c][i] << shift) | readBits(shift);
                }
            }
            bitPos = endPos;
        }
    }

    /** Adaptive Rice decoding of one channel's residuals, including runs of zeros. */
    private void decodeResiduals(int numSamples, int maxBits, int historyMult) {
        int history = riceInitialHistory;
        int signModifier = 0;
        int i = 0;
        while (i < numSamples) {
            int k = Math.min(31 - countLeadingZeros((history >>> 9) + 3), riceLimit);
            int value = readRice(k, maxBits) + signModifier;
            residuals[i++] = (value >>> 1) ^ -(value & 1);
            signModifier = 0;
            if (value > 0xffff) {
                history = 0xffff;
            } else {
                history += value * historyMult - ((history * historyMult) >>> 9);
            }

            if (history < 128 && i < numSamples) {
                k = Math.min(countLeadingZeros(history) + ((history + 16) >> 6) - 24, riceLimit);
                int run = readRice(k, 16);
                for (int j = 0; j < run; j++) {
                    residuals[i++] = 0;
                }
                signModifier = run > 0xffff ? 0 : 1;
                history = 0;
            }
        }
    }

    /** One adaptive Golomb-Rice value: unary prefix, then k-1 or k bits, or an escaped raw value. */
    private int readRice(int k, int maxBits) {
        int prefix = 0;
        while (prefix <= Defines.RICE_THRESHOLD && readBits(1) != 0) {
            prefix++;
        }
        if (prefix > Defines.RICE_THRESHOLD) {
            return readBits(maxBits);
        }
        int value = prefix * ((1 << k) - 1);
        int extra = peekBits(k);
        if (extra > 1) {
            value += extra - 1;
            bitPos += k;
        } else {
            bitPos += k - 1;
        }
        return value;
    }

    /**
     * Adaptive FIR prediction: rebuilds samples from residuals and adapts the coefficients by
     * the sign of each residual. Order 31 means a plain first-order difference.
     */
    private static void predict(int[] residual, int[] out, int numSamples, int[] coefs,
                                int order, int quantShift, int chanBits) {
        if (numSamples == 0) {
            return;
        }
        int extend = 32 - chanBits;
        if (order == 0) {
            System.arraycopy(residual, 0, out, 0, numSamples);
            return;
        }
        out[0] = residual[0];
        int warmUp = order == 31 ? numSamples : Math.min(order + 1, numSamples);
        for (int i = 1; i < warmUp; i++) {
            out[i] = ((out[i - 1] + residual[i]) << extend) >> extend;
        }
        int round = quantShift > 0 ? 1 << (quantShift - 1) : 0;
        for (int i = warmUp; i < numSamples; i++) {
            int base = out[i - order - 1];
            int sum = 0;
            for (int j = 0; j < order; j++) {
                sum += coefs[j] * (out[i - 1 - j] - base);
            }
            int error = residual[i];
            out[i] = ((((sum + round) >> quantShift) + base + error) << extend) >> extend;

            // nudge coefficients, oldest sample first, until the error has been accounted for
            int sign = Integer.signum(error);
            for (int j = order - 1; j >= 0 && error * sign > 0; j--) {
                int delta = base - out[i - 1 - j];
                int step = Integer.signum(delta) * sign;
                coefs[j] -= step;
                error -= ((delta * step) >> quantShift) * (order - j);
            }
        }
    }

    /** Counts the leading zero bits of value a byte at a time, using the shared holder. */
    private int countLeadingZeros(int value) {
        LeadingZeros lz = leadingZeros;
        lz.output = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            lz.curbyte = (value >>> shift) & 0xff;
            if (lz.curbyte != 0) {
                while ((lz.curbyte & 0x80) == 0) {
                    lz.curbyte <<= 1;
                    lz.output++;
                }
                return lz.output;
            }
            lz.output += 8;
        }
        return lz.output;
    }

    /** Next n bits (0..32), most significant first, without consuming them; zero past the end. */
    private int peekBits(int n) {
        if (n == 0) {
            return 0;
        }
        int index = bitPos >>> 3;
        long window = 0;
        for (int i = 0; i < 5; i++) {
            window = (window << 8) | (index + i < data.length ? data[index + i] & 0xff : 0);
        }
        return (int) ((window << (24 + (bitPos & 7))) >>> (64 - n));
    }

    private int readBits(int n) {
        int value = peekBits(n);
        bitPos += n;
        return value;
    }

    private int readSigned(int n) {
        return (readBits(n) << (32 - n)) >> (32 - n);
    }
}
