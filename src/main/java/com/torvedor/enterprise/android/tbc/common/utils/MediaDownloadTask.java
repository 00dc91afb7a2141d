/*
 * Downloads a set of named media files on an AsyncTask background thread into a directory under
 * app storage, and returns each name's local path. Each file is stored under a hash of its URL
 * plus the URL's extension. A checksum map kept in AppPreferences for the folder and subfolder
 * decides whether an existing copy is reused. Downloads stream into the cache directory first and
 * are renamed into place only if the task was not cancelled. After each non-empty run, the stored
 * checksum map is replaced with the entries handled without an exception.
 */
package com.torvedor.enterprise.android.tbc.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.HashUtils;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.story.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Task that downloads media files from internet.
 */

public class MediaDownloadTask extends AsyncTask {

  @Override
  protected Object doInBackground(Object[] params) {
    // Only the first parameter is used, and it is cast unchecked to a map from names to FileInfo.
    return downloadFiles((LinkedHashMap) params[0]);
  }

  /**
   * Names whose handling threw are left out of the result. An empty input returns an empty map and
   * touches neither the directory nor the stored checksums.
   */
  protected LinkedHashMap<String, String> downloadFiles(LinkedHashMap<String, FileInfo>... arg) {

    LinkedHashMap<String, FileInfo> mediaFiles = arg[0];
    LinkedHashMap<String, String> localPath = new LinkedHashMap<String, String>();
    LinkedHashMap<String, String> newChecksumMap = new LinkedHashMap<String, String>();
    if (!mediaFiles.isEmpty()) {
      Context context = this.context;
      File dir = new File(
          context.getFilesDir() + "/" + this.folder + "/" + this.subFolder);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      // Checksums from the previous run, keyed by source URL, used to decide whether an existing
      // file is stale.
      HashMap<String, String> currentChecksumMap = AppPreferences.instance.getEpisodeMediaChecksumMap(this.context, this.folder, this.subFolder);

      for (String name : mediaFiles.keySet()) {

        FileInfo fileInfo = mediaFiles.get(name);
        String src = fileInfo.getUrl();
        try {
          // The extension is the text from the URL's last dot, with slashes turned into dashes; a
          // URL ending in /clip.mp4 gives .mp4, while a last dot in the host, as in x.com/a, gives
          // .com-a. With no dot at all, lastIndexOf returns -1, subSequence throws, and the catch
          // below logs the error and skips the entry.
          String extension = src.subSequence(src.lastIndexOf("."), src.length()).toString().replace("/", "-");
          String mediaFileName = HashUtils.INSTANCE.hash(src) + extension;
          File outputFile = new File(dir, mediaFileName);
          // The temp file uses the same hashed name in the cache directory, so a partial download
          // never sits at outputFile's path.
          File tempFile = new File(this.context.getCacheDir(), mediaFileName);

          Boolean needDownload = true;
          // An existing file is reused only if its stored checksum equals FileInfo's checksum. On
          // a mismatch the old file is deleted and downloaded again; a file that doesn't exist yet
          // is always downloaded.
          if (outputFile.exists()) {
            if (currentChecksumMap.containsKey(src)) {
              if (currentChecksumMap.get(src).equals(fileInfo.getChecksum())) {
                Logger.Companion.create("MediaDownloadAsyncTask").debug("Same checksum for " + mediaFileName);
                needDownload = false;
              } else {
                Logger.Companion.create("MediaDownloadAsyncTask")
                    .debug("Different checksum for " + mediaFileName);
                needDownload = true;
                if (outputFile.delete()) {
                  Logger.Companion.create("MediaDownloadAsyncTask")
                      .debug("Delete successfully for " + mediaFileName);
                } else {
                  Logger.Companion.create("MediaDownloadAsyncTask")
                      .debug("Delete failure for " + mediaFileName);
                }
              }
            } else {
              // No checksum was recorded for this URL, so there is nothing to compare against and
              // the file is fetched again.
              needDownload = true;
            }
          }

          if (needDownload) {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = null;
            FileOutputStream output = null;
            try {
            connection.connect();
            inputStream = connection.getInputStream();

            int totalLength = connection.getContentLength();
            long downloadedLength = 0;
            int len;

            output = new FileOutputStream(tempFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            while ((len = inputStream.read(buffer)) > 0) {
              // Cancellation is checked once per buffer; the partial temp file left behind is
              // deleted after the loop.
              if (isCancelled())
                break;
              output.write(buffer, 0, len);
              downloadedLength += len;
              // getContentLength gives -1 when the length is unknown, so progress is logged only
              // for a known length; 3 MB of 12 MB logs 3*100/12 = 25%. The long counter keeps the
              // multiplication from overflowing.
              if (totalLength > 0) {
                Logger.Companion.create("MediaDownloadAsyncTask")
                    .debug("Download Key: " + name + " Progress: " + (int) (downloadedLength * 100 / totalLength) + "%");
              }
            }
            output.close();
            inputStream.close();
            } finally {
              // Nested finally blocks make the output close, the input close and the disconnect
              // each run even if an earlier one throws.
              try {
                if (output != null) output.close();
              } finally {
                try {
                  if (inputStream != null) inputStream.close();
                } finally {
                  connection.disconnect();
                }
              }
            }

            // A cancelled download deletes its temp file instead of replacing outputFile.
            if (!isCancelled())
              tempFile.renameTo(outputFile);
            else
              tempFile.delete();
          }

          // The path is recorded whether the file was reused, freshly downloaded or cut short by
          // cancellation.
          localPath.put(name, outputFile.getAbsolutePath());
          // The checksum is keyed by URL, matching the lookup key used on the next run.
          newChecksumMap.put(src, fileInfo.getChecksum());

        } catch (Exception e) {
          // A failure on one entry is logged and the loop moves on. That entry gets no path and no
          // stored checksum, so the next run fetches it again.
          Logger.Companion.create("MediaDownloadAsyncTask")
              .error("Download fail = " + e.getMessage());
        }
      }

      // Overwrites the stored map with this run's entries only, so URLs absent from this input
      // drop out.
      AppPreferences.instance.saveEpisodeMediaChecksumMap(this.context, this.folder, this.subFolder, newChecksumMap);
    }
    return localPath;
  }

  // constructor
  public MediaDownloadTask(Context context, String folder, String subFolder) {
    this.context = context;
    this.folder = folder;
    this.subFolder = subFolder;
  }

  // private properties
  private Context context;
  private String folder;
  private String subFolder;
  /**
   * The 1 MiB read buffer is allocated once per download.
   */
  private static int BUFFER_SIZE = 1024 * 1024; // 1M
}
