/*
 * Caches one image URL on disk from a background AsyncTask. The response body goes to a .content
 * file and its MIME type and charset go to a .metadata file, both named from the image's bitmap
 * id. downloadResponseData reports to the listener before the task starts, after the cache check
 * in the background and after the task ends. isLoading allows one task at a time per downloader,
 * and bitmapInCache and getCachedFile let callers check the cached body without downloading.
 */
package de.ralnelin.cordova.plugin.photogallery.model;

import android.os.AsyncTask;

import ch.blick.shared.utils.URLConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {

    private final ImageDownloader.OnImageDownloadListener imageListener;
    /**
     * True from onPreExecute until onPostExecute; while it is true, downloadResponseData returns
     * without doing anything.
     */
    private boolean isLoading;

    public interface OnImageDownloadListener {
        /**
         * Called on the background thread, after a download attempt or when both cache files
         * already exist.
         */
        void imageCacheChanged(Image image);

        void onStartLoading(Image image);

        void onStopLoading(Image image);
    }

    public ImageDownloader(ImageDownloader.OnImageDownloadListener imageListener) {
        this.imageListener = imageListener;
    }

    public void downloadResponseData(final Image image) {

        final String fileID = image.getBitmapId();
        final String url = image.getUrl();

        if (isLoading || url == null) {
            return;
        }

        // Tells the listener whether a fetch is coming. A cached image gets onStopLoading now and
        // again when the task finishes.
        if (!bitmapInCache(image)) {
           imageListener.onStartLoading(image);
        } else {
            imageListener.onStopLoading(image);
        }


        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs inside execute(), so the flag is already set when execute
                // returns and an immediate second call is ignored.
                isLoading = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                File metaDataFile = new File(URLConstants.EXTERNAL_CACHE_DIR, fileID + ".metadata");
                File dataFile = new File(URLConstants.EXTERNAL_CACHE_DIR, fileID + ".content");
                // Both files must exist to skip the fetch, so a body without its metadata is
                // fetched again.
                if (!metaDataFile.exists() || !dataFile.exists()) {
                    try {
                        URLConnection urlConnection = new URL(url).openConnection();
                        checkFileExistence(metaDataFile);
                        saveMimetype(urlConnection, metaDataFile);

                        checkFileExistence(dataFile);
                        saveData(urlConnection, dataFile);
                    } catch (Exception e) {
                        // Any failure removes both files, so a partial download is not later taken
                        // as cached.
                        metaDataFile.delete();
                        dataFile.delete();
                    } finally {
                        // The listener hears about the attempt whether it succeeded or failed.
                        imageListener.imageCacheChanged(image);
                    }
                } else {
                    imageListener.imageCacheChanged(image);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                isLoading = false;
                imageListener.onStopLoading(image);
            }
        };
        asyncTask.execute();
    }

    /**
     * Creates the parent directories and an empty file; a failure to create the file is only
     * printed.
     */
    private void checkFileExistence(File file) {
        File parent = file.getParentFile();
        parent.mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveMimetype(URLConnection urlConnection, File metaData) throws Exception {
        ObjectOutputStream oos = null;

        String mimetype = "", charset = "";
        // Example: "image/jpeg; charset=UTF-8" splits into "image/jpeg" and " charset=UTF-8",
        // which gives MIME type image/jpeg and charset UTF-8. A missing header leaves both strings
        // empty.
        String contentType = urlConnection.getContentType();
        if (contentType != null && !contentType.isEmpty()) {
            String[] contentElements = contentType.split(";");
            mimetype = contentElements[0];
            if (contentElements.length > 1) {
                String csSegment = contentElements[1];
                if (csSegment.toLowerCase().contains("charset=")) {
                    charset = csSegment.substring(csSegment.toLowerCase().indexOf("charset=") + "charset=".length());
                }
            }
        }

        mimetype = mimetype.trim();
        charset = charset.trim();

        try {
            oos = new ObjectOutputStream(new FileOutputStream(metaData));
            // Both strings are non-null after trimming, so each flag is written as true and
            // followed by its string, even when that string is empty.
            oos.writeBoolean(mimetype != null);
            if (mimetype != null) {
                oos.writeUTF(mimetype);
            }
            oos.writeBoolean(charset != null);
            if (charset != null) {
                oos.writeUTF(charset);
            }
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void saveData(URLConnection urlConnection, File data) throws Exception {
        FileOutputStream os = null;
        InputStream inputStream = null;
        byte buf[] = new byte[16384];
        try {
            os = new FileOutputStream(data);
            inputStream = urlConnection.getInputStream();
            int numRead;
            // Copies the body in 16 KiB chunks until read reports the end of the stream.
            while ((numRead = inputStream.read(buf)) > 0) {
                os.write(buf, 0, numRead);
            }
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public boolean bitmapInCache(Image image) {
        File file = getCachedFile(image);
        // Only a non-empty .content file counts as cached; the metadata file is not checked.
        return file != null && file.exists() && file.length() > 0;
    }

    public File getCachedFile(Image image) {
        return new File(URLConstants.EXTERNAL_CACHE_DIR, image.getBitmapId() + ".content");
    }

}
