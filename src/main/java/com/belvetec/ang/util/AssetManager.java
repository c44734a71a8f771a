/*
 * Copies the two bundled geo data files from the app's assets into the user asset directory given
 * by Utils.userAssetPath, creating that directory when it is absent. Files already on disk are
 * skipped, so repeated calls copy only what is missing. Each file is handled on its own: a failed
 * copy removes its target, is logged, and the loop moves on to the next name. Errors outside the
 * per-file copy, such as the path lookup, are logged through Logs.logError instead of being
 * thrown.
 */
package com.belvetec.ang.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.Intrinsics;
import unnamed.Logs;
import unnamed.Resources;
import unnamed.StringUtils;
import unnamed.Streams;

public final class AssetManager {
    private static final String TAG = "AssetManager";
    /**
     * The single shared instance; the private constructor keeps others from being made.
     */
    public static final AssetManager INSTANCE = new AssetManager();

    private AssetManager() {
    }

    public final void copyGeoAssetsToUserPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        try {
            String userPath = Utils.INSTANCE.userAssetPath(context);
            // A null or blank path stops here, before any directory or file is touched.
            if (StringUtils.isNullOrBlank(userPath)) {
                Log.e(TAG, "Failed to get user asset path");
                return;
            }

            File userDir = new File(userPath);
            if (!userDir.exists()) {
                userDir.mkdirs();
            }

            String[] assetFiles = {"geoip.dat", "geosite.dat"};

            for (String fileName : assetFiles) {
                File targetFile = new File(userDir, fileName);
                // Only existence is checked, not size or content, so any file already at this name
                // is kept as is.
                if (targetFile.exists()) {
                    continue;
                }
                try {
                    InputStream inputStream = context.getAssets().open(fileName);
                    try {
                        FileOutputStream outputStream = new FileOutputStream(targetFile);
                        try {
                            // Copies in 8192-byte chunks; a partial file left by a failure is
                            // deleted below, so later calls copy it again.
                            Streams.copyTo(inputStream, outputStream, 8192);
                        } catch (Throwable t) {
                            try {
                                // The copy error is rethrown after the output stream is closed
                                // with that error passed to closeFinally, so it reaches the
                                // per-file catch that deletes the target.
                                throw t;
                            } finally {
                                Resources.closeFinally(outputStream, t);
                            }
                        }
                        // On success the stream is closed with no error attached.
                        Resources.closeFinally(outputStream, null);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            Resources.closeFinally(inputStream, t);
                        }
                    }
                    Resources.closeFinally(inputStream, null);
                } catch (Exception e) {
                    targetFile.delete();
                    Log.e(TAG, "Failed to copy " + fileName + ": " + e.getMessage());
                }
            }

        } catch (Exception e) {
            // Reached for failures outside the per-file copy, such as resolving the path.
            Logs.logError("Error in copyGeoAssetsToUserPath: ", e.getMessage(), "AssetManager");
        }
    }
}
