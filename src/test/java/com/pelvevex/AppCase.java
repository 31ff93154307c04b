package com.pelvevex;

import com.pelvevex.util.KeyUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.KaraokeServer;

// Every test runs on a new device (Robolectric's) against an empty backend stand-in.
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Before
    public void fresh() {
        KaraokeServer.start();
        KaraokeServer.reset();
        App.reset();
        delete(new File(KeyUtils.RECORD_FOLDER));
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
