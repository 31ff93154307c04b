package com.evlelio.waveform.utils;

import java.util.Arrays;

public final class SamplingUtils {

    public static short[][] getExtremes(short[] samples, int extremes) {
        short[][] result = new short[extremes][];
        int sectionSize = samples.length / extremes;

        for (int i = 0; i < extremes; ++i) {
            short[] section = Arrays.copyOfRange(samples, i * sectionSize, Math.min((i + 1) * sectionSize, samples.length));
            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            short[] values = section;
            int count = section.length;

            for (int j = 0; j < count; ++j) {
                short aShort = values[j];
                min = (short) Math.min(min, aShort);
                max = (short) Math.max(max, aShort);
            }

            result[i] = new short[]{max, min};
        }

        return result;
    }
}
