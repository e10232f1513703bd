package com.evrinix.familydoctor.core;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evrinix.familydoctor.FamilyDoctorApplication;

/**
 * The one Volley queue of the app, on the application context.
 */
public class VolleyRequestController {
    private static VolleyRequestController mInstance;
    private RequestQueue mRequestQueue;

    private VolleyRequestController() {
        mRequestQueue = Volley.newRequestQueue(FamilyDoctorApplication.getApp());
    }

    public static synchronized VolleyRequestController getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyRequestController();
        }
        return mInstance;
    }

    /**
     * Queues the request without caching its reply; tag is what cancelPendingRequests cancels by.
     */
    public void addToRequestQueueWithoutCache(Request<?> request, Object tag) {
        request.setShouldCache(false);
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
