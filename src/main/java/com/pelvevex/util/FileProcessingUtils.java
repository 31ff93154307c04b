/*
 * Converts the audio file at the given path to AAC by reading it fully into memory and passing the
 * bytes to an AACEncoder, which writes to tempAudio.wav in the source file's directory. The
 * channel count comes from the file's first track when possible, and the encoder is always
 * uninitialised after init succeeds.
 */
package com.pelvevex.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import com.google.common.io.ByteStreams;
import com.pelvevex.libs.utils.AACEncoder;

import java.io.File;
import java.io.InputStream;

class FileProcessingUtils {

    static boolean convertWavToAAC(Context mContext, String path) {
        File tmpFile = new File(new File(path).getParent() + "/tempAudio.wav");

        boolean isConvert;
        try {
            int bufferSize = com.pelvevex.libs.utils.Utils.getBufferSize(mContext);
            int sampleRate = com.pelvevex.libs.utils.Utils.getSamplerate(mContext);

            // Stereo is used below Jelly Bean or when the track format can't be read.
            int channelCount = 2;

            AACEncoder encoder = new AACEncoder();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaExtractor mex = new MediaExtractor();
                try {
                    mex.setDataSource(path);
                    // Only track 0 is inspected; a reported count of 0 falls back to 2, while a
                    // mono file gives 1.
                    MediaFormat mf = mex.getTrackFormat(0);
                    int channel = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    channelCount = channel == 0 ? 2 : channel;
                } catch (Exception ex) {
                    // keep the stereo default when the track format can't be read
                } finally {
                    // Releasing in finally frees the extractor even when setDataSource throws.
                    mex.release();
                }
            }
            encoder.init(bufferSize, channelCount, sampleRate, 16, tmpFile.getPath());
            try {
                InputStream input = mContext.getContentResolver().openInputStream(Uri.fromFile(new File(path)));

                if (input != null) {
                    byte[] soundBytes;
                    try {
                        // The whole file is held in one array, which is why OutOfMemoryError is
                        // caught below.
                        soundBytes = ByteStreams.toByteArray(input);
                    } finally {
                        input.close();
                    }

                    encoder.encode(soundBytes);

                }
            } finally {
                // Runs whether reading or encoding fails, so the encoder opened by init is always
                // closed.
                encoder.uninit();
            }
            // Also true when openInputStream returned null and nothing was encoded.
            isConvert = true;

        } catch (Exception | OutOfMemoryError ex) {
            // Any exception or memory exhaustion is printed and reported to the caller only as
            // false.
            ex.printStackTrace();
            isConvert = false;

        }
        return isConvert;
    }
}
