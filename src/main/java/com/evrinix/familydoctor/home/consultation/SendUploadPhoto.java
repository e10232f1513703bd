/*
 * Uploads one photo as a multipart request through a lazily created singleton that owns a shared
 * pool of four threads. sendUploadPhoto builds the parameters on the caller's thread. A pool task
 * then attaches the file and picks the upload request from the type code.
 */
package com.evrinix.familydoctor.home.consultation;

import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.core.fileupload.MultipartRequestParams;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.telephonecounseling.net.TelephoneCounselingNetHelper;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendUploadPhoto {

    private ExecutorService mImageThreadPool = Executors.newScheduledThreadPool(4);

    private SendUploadPhoto() {

            }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static SendUploadPhoto mInstance;


    public static SendUploadPhoto getInstance() {
        if (mInstance == null) {
            synchronized (SendUploadPhoto.class) {
                if (mInstance == null) {
                    mInstance = new SendUploadPhoto();
                }
            }
        }
        return mInstance;
    }

    public void sendUploadPhoto(final RootActivity content,final String type, final TelephoneCounselingNetHelper consultationHelper,
                                final PhotoInfo  photoInfos){
        HashMap<String, Object> parameters = TelephoneCounselingNetHelper.publicParameters();

        final MultipartRequestParams requestParams = new MultipartRequestParams();
        Iterator ter = parameters.entrySet().iterator();
        while (ter.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) ter.next();
            String key = entry.getKey();
            // Every public parameter value must be a String, or this cast throws.
            String value =   (String)entry.getValue();
            requestParams.put(key, value);
            LogUtils.e(key,value);
        }
        requestParams.put("type",type);
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("sendUploadImag"  ,photoInfos.getMoiblePath());
                // The file is attached on the pool thread, so the path is read when the task runs,
                // not when it is queued.
                requestParams.put("file",  new File(photoInfos.getMoiblePath()));
                // type must be non-null. A value other than "bl", "hc" or "card" sends nothing.
                if (type.equals("bl")){
                    consultationHelper.sendCaseImageRequest(content, requestParams);
                }else if (type.equals("hc")){
                    consultationHelper.sendLesionImageRequest(content, requestParams);
                }else if (type.equals("card")){
                    consultationHelper.sendUploadIdcardImageRequest(content, requestParams);
                }
            }
        });
    }
}
