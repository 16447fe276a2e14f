/*
 * Turns gallery JSON into an ImageGallery and warms the image cache. parseModel clears the gallery
 * and reads the id, the start slide and the slides array, which may be nested under a
 * portableGallery object. It builds one Image per slide entry, and for each slide whose URL is not
 * yet cached it starts a download through its own ImageDownloader. That downloader's listener does
 * nothing, so downloads only fill the disk cache. Parse errors are logged or printed and never
 * thrown to the caller.
 */
package de.ralnelin.cordova.plugin.photogallery.parser;

import android.net.Uri;
import android.util.Log;

import de.ralnelin.cordova.plugin.photogallery.model.Image;
import de.ralnelin.cordova.plugin.photogallery.model.ImageDownloader;
import de.ralnelin.cordova.plugin.photogallery.model.ImageGallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGalleryParser {

    private static final String TAG = JSONGalleryParser.class.getSimpleName();
    public static final String TAG_JSON_OBJECT = "jsonObject";

    public static final String TEST_JSON_OBJECT_PAGE_1 = "{'galleryId':'00D', currentSlide':0,'slides':[{'url':'http://img.example/img/incoming/origs2581940/7640483669-w980-h640/erste-skizze.jpg','caption':'Die erste Skizze von Ben Pon Ende April 1947.','source':'Reuter1'},{'url':'http://img.example/img/incoming/origs2581955/0340489598-w980-h640/2-Mio-1968.jpg','caption':'Der zweimillionste Bulli ging an die Aktion Sorgenkind.','source':'Reuter2'},{'url':'http://img.example/img/incoming/origs2581960/0520484386-w980-h640/produktion-Mexiko.jpg','caption':'Fast alles war bei der damaligen Produktion Handarbeit.'},{'url':'http://img.example/img/incoming/origs2581961/288048305-w980-h640/VW-Bus-Produktionsende-2-.jpg','caption':'Bis heute unverändert: VW-Werk Anchieta (Brasilien).'}]}";
    public static final String TEST_JSON_OBJECT_PAGE_2 = "{'galleryId':'00F','currentSlide':1,'slides':[{'url':'http://img.example/img/incoming/origs2581940/7640483669-w980-h640/erste-skizze.jpg','caption':'Die erste Skizze von Ben Pon Ende April 1947.'},{'url':'http://img.example/img/incoming/origs2581955/0340489598-w980-h640/2-Mio-1968.jpg','caption':'Der zweimillionste Bulli ging an die Aktion Sorgenkind.'},{'url':'http://img.example/img/incoming/origs2581960/0520484386-w980-h640/produktion-Mexiko.jpg','caption':'Fast alles war bei der damaligen Produktion Handarbeit.'},{'url':'http://img.example/img/incoming/origs2581961/288048305-w980-h640/VW-Bus-Produktionsende-2-.jpg','caption':'Bis heute unverändert: VW-Werk Anchieta (Brasilien).'}]}";
    private static final String TAG_GALLERY_OBJECT = "portableGallery";

    private static final String TAG_SLIDES_ARRAY_OBJECT = "slides";
    private static final String TAG_SLIDE_URL = "url";
    private static final String TAG_SLIDE_CAPTION = "caption";
    private static final String TAG_SLIDE_SOURCE = "source";
    private static final String TAG_CURRENT_SLIDE = "currentSlide";
    private static final String TAG_GALLERY_ID = "galleryId";

    /**
     * One downloader serves every parse, so its isLoading flag applies to all slides handed to it.
     */
    private final ImageDownloader imageDownloader;

    public JSONGalleryParser() {
        imageDownloader = new ImageDownloader(new ImageDownloader.OnImageDownloadListener() {

            @Override
            public void onStartLoading(Image image) {

            }

            @Override
            public void imageCacheChanged(Image image) {

            }

            @Override
            public void onStopLoading(Image image) {

            }
        });
    }

    public void parseModel(ImageGallery imageGallery, String jsonContent) {
        // The gallery is cleared before parsing, so invalid JSON leaves it empty while its id and
        // start slide keep their previous values.
        imageGallery.clearImages();

        Log.i(TAG, "json Content: "+jsonContent);
        JSONObject jsonObject = getJSON(jsonContent);
        if(jsonObject != null) {
            try {
                // Accepts the gallery either at the top level or wrapped in a portableGallery
                // object.
                if(jsonObject.has(TAG_GALLERY_OBJECT)) {
                    jsonObject = jsonObject.getJSONObject(TAG_GALLERY_OBJECT);
                }
                // Missing keys fall back to slide 0 and an empty id.
                int position = jsonObject.has(TAG_CURRENT_SLIDE) ? jsonObject.getInt(TAG_CURRENT_SLIDE) : 0;

                String id = jsonObject.has(TAG_GALLERY_ID) ? jsonObject.getString(TAG_GALLERY_ID) : "";

                Log.i(TAG, "json Content --> id:  " + id + "; currentSlide:  "+position);
                imageGallery.setId(id);
                imageGallery.setPosition(position);
                // A missing slides array throws here, and the catch leaves the id and position set
                // but no slides. An error later in the loop keeps the slides added so far.
                JSONArray array = jsonObject.getJSONArray(TAG_SLIDES_ARRAY_OBJECT);
                for (int i = 0; i < array.length(); i++) {
                    jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        Image slide = new Image();
                        slide.setGalleryId(id);
                        slide.setCaption(getString(jsonObject, TAG_SLIDE_CAPTION));
                        slide.setSource(getString(jsonObject, TAG_SLIDE_SOURCE));
                        String urlUnparsed = getString(jsonObject, TAG_SLIDE_URL);
                        // Only a lowercase .gif ending marks a slide as animated; a query string
                        // after the extension does not match.
                        boolean isGif = urlUnparsed != null && urlUnparsed.endsWith(".gif");
                        slide.setIsAnimatedGif(isGif);
                        String url = urlUnparsed != null ? Uri.parse(urlUnparsed).toString() : null;
                        slide.setUrl(url);
                        // Slides are added even without a URL, so their indexes follow the JSON
                        // array order; only slides with a URL are downloaded.
                        imageGallery.add(slide);
                        if (url != null) {
                            handleUrl(slide);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleUrl(Image slide) {
        // Skips slides whose .content file already holds data. Otherwise it asks the downloader,
        // which ignores the request while another download is running.
        if (!imageDownloader.bitmapInCache(slide)) {
            imageDownloader.downloadResponseData(slide);
        }
    }


    /**
     * Returns null when the key is absent or getString fails, after printing the error.
     */
    private String getString(JSONObject jsonObject, String tag) {
        if (jsonObject.has(tag)) {
            try {
                return jsonObject.getString(tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private JSONObject getJSON(String data) {
        JSONObject jObj = null;
        try {
            // Returns null, after logging, when the text is not a valid JSON object.
            jObj = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }
        return jObj;
    }
}
