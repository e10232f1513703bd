package com.evrinix.familydoctor.core.fileupload;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parts of a multipart/form-data body: text parts and file parts, in the order put.
 */
public class MultipartRequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public MultipartRequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * The file is read when the body is built, and sent as a JPEG.
     */
    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
    }
}
