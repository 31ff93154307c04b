/*
 * Splits 16-bit audio samples into equal sections and returns each section's peak pair, ordered
 * {max, min}, for drawing a waveform.
 */
package com.evlelio.waveform.utils;

import java.util.Arrays;

public final class SamplingUtils {

    public static short[][] getExtremes(short[] samples, int sectionCount) {
        short[][] result = new short[sectionCount][];
        // Integer division, so samples past sectionCount * sectionSize are not read: 10 samples in
        // 3 sections gives size 3, covering indexes 0 to 8. Too few samples gives empty sections,
        // which yield {Short.MIN_VALUE, Short.MAX_VALUE}.
        int sectionSize = samples.length / sectionCount;

        for (int i = 0; i < sectionCount; ++i) {
            short[] section = Arrays.copyOfRange(samples, i * sectionSize, Math.min((i + 1) * sectionSize, samples.length));
            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            int count = section.length;

            for (int j = 0; j < count; ++j) {
                short sample = section[j];
                min = (short) Math.min(min, sample);
                max = (short) Math.max(max, sample);
            }

            result[i] = new short[]{max, min};
        }

        return result;
    }
}
