/*
 * Serves web resources to a WebView from a disk cache, falling back to an HTTP GET whose body is
 * copied into the cache as the caller reads it. Each URL maps to two files in cacheFolder named
 * after the hex MD5 of the URL: name + ".content" holds the body and name + ".metadata" holds the
 * MIME type and encoding. getUrlWithCache calls getUrlContent, which serves from disk only when
 * both files exist and otherwise wraps the connection stream in CacheWritingInputStream. The
 * metadata file acts as the commit marker: it is deleted before the body is rewritten and written
 * again only after a complete, error-free read.
 */
package ch.blick.shared.utils;

import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class UrlCache {
    private static final String                 TAG                 = UrlCache.class.getSimpleName();

    public static final    String               EXTENSION_METADATA  = ".metadata";
    public static final    String               EXTENSION_CONTENT   = ".content";

    private                File                 cacheFolder;

    public UrlCache() {
        this.cacheFolder = new File(URLConstants.EXTERNAL_CACHE_DIR);
    }

    public static boolean urlShouldBeCached(String url) {
        return url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://");
    }

    /**
     * Hashes the URL bytes in the platform default charset, then uses BigInteger with signum 1 so
     * the value is non-negative. toString(16) drops leading zeros, so a digest starting with byte
     * 0x0a gives a name starting "a", and names can be shorter than 32 characters. Returns null if
     * MD5 cannot be obtained.
     */
    public static String getNameFromUrl(String url) {
        String name = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(url.getBytes());
            byte[] messageDigest = md.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            name = number.toString(16);
        } catch (Exception e) {
            Log.e(TAG, "MD5 not available e=" + e.toString());
        }
        return name;
    }

    public File getCacheFolder() {
        return cacheFolder;
    }

    /**
     * Checks only the body file, not the metadata, so this can be true for an entry that
     * getUrlContent would not serve from disk. The ".mp4" test is case-sensitive.
     */
    public boolean containsFile(String url) {
        String name = getNameFromUrl(url);
        if (url.endsWith(".mp4")) {
            name += ".mp4";
        }else{
            name += EXTENSION_CONTENT;
        }
        File file = new File(cacheFolder, name);
        return file.exists();
    }

    /**
     * Reads the metadata in exactly the order CacheWritingInputStream.close writes it: a presence
     * flag, then an optional UTF string, first for the MIME type and then for the encoding. Any
     * failure, such as a truncated metadata file, is logged and yields null.
     */
    private WebResourceResponse getUrlFromFile(String url) {
        WebResourceResponse ret = null;
        String name = getNameFromUrl(url);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(new File(cacheFolder, name + EXTENSION_METADATA)));
            boolean hasMimetype = ois.readBoolean();
            String mimeType = null;
            if (hasMimetype) {
                mimeType = ois.readUTF();
            }
            boolean hasEncoding = ois.readBoolean();
            String encoding = null;
            if (hasEncoding) {
                encoding = ois.readUTF();
            }

            // This stream is not closed here; it belongs to the returned response, and only the
            // metadata stream is closed in finally.
            InputStream content = new FileInputStream(new File(cacheFolder, name + EXTENSION_CONTENT));
            ret = new WebResourceResponse(mimeType, encoding, content);
        } catch (Exception e) {
            Log.e(TAG, "CACHE: Could not open file url=" + url + " cacheName=" + name + " err=" + e.toString());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    private WebResourceResponse getUrlContent(String url) {
        WebResourceResponse ret = null;
        String name = getNameFromUrl(url);
        try {
            // Both files are required, because a body without metadata is what an interrupted or
            // failed write leaves behind.
            if (new File(cacheFolder, name + EXTENSION_METADATA).exists() && new File(cacheFolder, name + EXTENSION_CONTENT).exists()) {
                ret = getUrlFromFile(url);
                if (ret != null) {
                    return ret;
                }
            }
            // not cached or cache unreadable: load from the network and write to the cache while reading
            URL uriUrl = new URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) uriUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Any other status, for example 404 or 304, returns null and writes nothing to the
            // cache.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "CACHE: Cannot connect to url=" + url + " cacheName=" + name);
                urlConnection.disconnect();
                ret = null;
            } else {
                String contentType = "";
                String encoding = "";

                // For "text/html; charset=UTF-8", the split gives "text/html" and "
                // charset=UTF-8", so the type is "text/html" and the encoding is "UTF-8" after
                // trimming. Only the second segment is searched, so in "text/html; q=1; charset=x"
                // the encoding stays "". A missing header leaves both values as "".
                String contentTypeWithEncoding = urlConnection.getContentType();
                if (contentTypeWithEncoding != null && !contentTypeWithEncoding.isEmpty()) {
                    String[] contentTypes = contentTypeWithEncoding.split(";");
                    contentType = contentTypes[0];
                    if (contentTypes.length > 1) {
                        if (contentTypes[1].toLowerCase().contains("charset=")) {
                            encoding = contentTypes[1].substring(contentTypes[1].toLowerCase().indexOf("charset=") + "charset=".length());
                        }
                    }
                }
                contentType = contentType.trim();
                encoding = encoding.trim();

                // Bytes reach the cache only as the response's reader pulls them. Both strings are
                // non-null here, so the metadata always records both as present.
                InputStream content = new CacheWritingInputStream(contentType, encoding, urlConnection.getInputStream(), url);
                ret = new WebResourceResponse(contentType, encoding, content);
            }
        } catch (Exception e) {
            Log.e(TAG, "CACHE: Could not open web url=" + url + " cacheName=" + name + " err=" + e.toString());
            ret = null;
        }

        return ret;
    }

    /**
     * Delegates to getUrlContent and turns anything that still escapes into a logged null.
     */
    public WebResourceResponse getUrlWithCache(String url, boolean deliverPlaceholderImage) {
        WebResourceResponse ret = null;
        try {
            ret = getUrlContent(url);
        } catch (Exception e) {
            Log.e(TAG, "CACHE: Could not open url=" + url + " err=" + e.toString());
        }
        return ret;
    }

    /**
     * Passes bytes from the network through to the reader while writing them to the content file.
     * A write failure is only recorded in writeError; reading continues and the entry is not
     * committed on close. Nor is it when the body was not read to its end.
     */
    private class CacheWritingInputStream extends InputStream {
        private String          url;
        private InputStream     sourceInputStream;
        private OutputStream    targetStream;
        private String          mimetype = "";
        private String          encoding = "";
        private Exception       writeError = null;
        /**
         * Overwritten by every read, so it is true only if the most recent read returned -1; a
         * reader that stops early leaves it false.
         */
        private boolean         readToEnd;

        private CacheWritingInputStream(String mimetype, String encoding, InputStream sourceInputStream, String url) {
            this.mimetype = mimetype;
            this.encoding = encoding;
            this.sourceInputStream = sourceInputStream;
            this.url = url;

            try {
                if (!cacheFolder.exists()) {
                    IOUtil.mkdirs(cacheFolder);
                }
                // Opening the content file replaces any earlier body for this URL, so its metadata
                // goes first. If it fails, targetStream stays null and nothing is cached.
                String name = getNameFromUrl(url);
                new File(cacheFolder, name + EXTENSION_METADATA).delete();
                targetStream = new FileOutputStream(new File(cacheFolder, name + EXTENSION_CONTENT));
            } catch (Exception e) {
                writeError = e;
            }
        }

        @Override
        public int read() throws IOException {
            // The -1 end marker is passed to the caller but never written to the file.
            int c = sourceInputStream.read();
            readToEnd = c == -1;
            try {
                if (targetStream != null && c != -1) {
                    targetStream.write(c);
                }
            } catch (Exception e) {
                writeError = e;
            }
            return c;
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            // A result of 0 or -1 writes nothing; the bytes are copied only after the source has
            // filled the buffer.
            int len = sourceInputStream.read(bytes, offset, length);
            readToEnd = len == -1;
            try {
                if (targetStream != null && len > 0) {
                    targetStream.write(bytes, offset, len);
                }
            } catch (Exception e) {
                writeError = e;
            }
            return len;
        }

        @Override
        public void close() throws IOException {
            // The source is closed first, then the body file. Metadata is written only if the body
            // was read to its end and writing went without error.
            sourceInputStream.close();
            if (targetStream != null) {
                try {
                    targetStream.close();
                } catch (Exception e) {
                    writeError = e;
                }
                // target schreiben
                String name = getNameFromUrl(url);
                File metaDataFileName = new File(cacheFolder, name + EXTENSION_METADATA);

                if (writeError == null && readToEnd) {
                    ObjectOutputStream oos = null;
                    try {
                        oos = new ObjectOutputStream(new FileOutputStream(metaDataFileName));
                        oos.writeBoolean(mimetype != null);
                        if (mimetype != null) {
                            oos.writeUTF(mimetype);
                        }
                        oos.writeBoolean(encoding != null);
                        if (encoding != null) {
                            oos.writeUTF(encoding);
                        }
                    } catch (Exception e) {
                        writeError = e;
                    } finally {
                        if (oos != null) {
                            try {
                                oos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // This also removes a metadata file whose own write failed partway, so a
                // half-written header never counts as a cached hit.
                if (writeError != null || !readToEnd) {
                    // ROLLBACK
                    metaDataFileName.delete();
                } else {
                    // The logged path is the hash without an extension and names neither of the
                    // two cache files.
                    File file = new File(cacheFolder, getNameFromUrl(url));
                    Log.d(TAG, "CACHE: WriteFile " + file.getAbsolutePath() + " url=" + url);
                }
            }
        }
    }
}
