/*
 * Downloads a single file on an AsyncTask background thread into a directory under app storage
 * named by folder and subFolder, and returns its absolute path. The file name is a hash of the URL
 * plus its extension. Any existing file with that name is reused without network access and
 * without a checksum check. On failure the error is logged and localPath is returned unchanged,
 * which starts as null.
 */
package com.torvedor.enterprise.android.tbc.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.torvedor.enterprise.android.tbc.common.cache.HashUtils;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task that downloads scene contents from internet.
 */

public class SceneContentDownloadTask extends AsyncTask {

  @Override
  protected Object doInBackground(Object[] params) {
    // Only the first parameter is used, cast to the source URL string.
    return downloadScene((String) params[0]);
  }

  protected String downloadScene(String... arg) {

    String src = arg[0];

    Context context = this.context;
    File dir = new File(
        context.getFilesDir() + "/" + this.folder + "/" + this.subFolder);
    if (!dir.exists()) {
      dir.mkdirs();
    }

    try {
      // The extension is the text from the last dot with slashes replaced by dashes. A URL without
      // any dot throws here and ends in the catch.
      String extension = src.subSequence(src.lastIndexOf("."), src.length()).toString().replace("/", "-");
      String mediaFileName = HashUtils.INSTANCE.hash(src) + extension;
      File outputFile = new File(dir, mediaFileName);

      // Writes to a temporary file and renames it to outputFile once complete.
      if (!outputFile.exists()) {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The temp file sits beside the target with a .tmp suffix, so an interrupted transfer
        // leaves only the .tmp file and the next call retries.
        File tempFile = new File(dir, mediaFileName + ".tmp");
        // Each resource is closed in its own finally, innermost first, so a read failure still
        // closes the output, the input and the connection.
        try {
          connection.connect();
          InputStream inputStream = connection.getInputStream();
          try {
            int len;

            FileOutputStream output = new FileOutputStream(tempFile);
            try {
              byte[] buffer = new byte[BUFFER_SIZE];
              while ((len = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, len);
              }
            } finally {
              output.close();
            }
          } finally {
            inputStream.close();
          }
        } finally {
          connection.disconnect();
        }
        // A failed rename discards the temp file and throws, so the catch logs it and no path is
        // set.
        if (!tempFile.renameTo(outputFile)) {
          tempFile.delete();
          throw new IOException("Could not move downloaded file to " + outputFile.getAbsolutePath());
        }
      }

      localPath = outputFile.getAbsolutePath();

      Logger.Companion.create("SceneContentAsyncTask")
          .debug(mediaFileName + "Scene content downloaded).d(path = " + outputFile.getAbsolutePath());
    } catch (Exception e) {
      Logger.Companion.create("SceneContentAsyncTask")
          .error("Download fail = " + e.getMessage());
    }
    return localPath;

  }

  // constructor
  public SceneContentDownloadTask(Context context, String folder, String subFolder) {
    this.context = context;
    this.folder = folder;
    this.subFolder = subFolder;
  }

  // private properties
  private Context context;
  private String folder;
  private String subFolder;
  private static int BUFFER_SIZE = 1024 * 1024; // 1M
  /**
   * Stays null until a download or reuse succeeds; its current value is what a failing call
   * returns.
   */
  private String localPath = null;
}
