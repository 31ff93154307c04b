/*
 * Before each Robolectric test, starts and resets KaraokeServer, resets App, gives App.refuse a
 * predicate that refuses no uri, and empties the folder that holds the recording folder.
 */
package com.pelvevex;

import com.pelvevex.util.KeyUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.KaraokeServer;

// Every test runs on a new device, its storage empty, against an empty backend stand-in.
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Before
    public void fresh() {
        KaraokeServer.start();
        KaraokeServer.reset();
        App.reset();
        App.refuse(uri -> false);
        for (File file : new File(KeyUtils.RECORD_FOLDER).getParentFile().listFiles()) {
            delete(file);
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file, which ends the recursion.
     */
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
