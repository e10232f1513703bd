/*
 * Builds a multipart/form-data POST by hand from the params' text and file parts, sends it through
 * Volley and parses the reply into a JSONObject for the listener. Parsing also reads the reply as
 * a FamilyDoctorBean. When ret is 2222 and data is present, the data becomes a CheckUpdateBean for
 * the update listener before the normal delivery.
 */
package com.evrinix.familydoctor.core.fileupload;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.FileUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * multipart/form-data POST of MultipartRequestParams; the reply is delivered as its JSONObject.
 */
public class MultipartDoctorRequest extends Request<JSONObject> {
    /**
     * Set once when the class loads, so every request in the process shares it; the content-type
     * header and each part's delimiter must use this same string.
     */
    private static final String BOUNDARY = "----FamilyDoctorBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final MultipartRequestParams mParams;
    private final Response.Listener<JSONObject> mListener;
    private FamilyDoctorRequest.UpdateApp mUpdateListener;

    public MultipartDoctorRequest(String url, MultipartRequestParams params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    /**
     * When this is null, the 2222 update check is skipped.
     */
    public void setmUpdateListener(FamilyDoctorRequest.UpdateApp updateListener) {
        this.mUpdateListener = updateListener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text parts go first. Each one is a delimiter line, a Content-Disposition naming the
            // key, a UTF-8 text type, a blank line, the value and a line end; for example, uid=7
            // gives --boundary, the disposition naming uid, the type, a blank line, then 7.
            for (Map.Entry<String, String> entry : mParams.urlParams.entrySet()) {
                write(out, "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINE_END + "Content-Type: text/plain; charset=utf-8"
                        + LINE_END + LINE_END + entry.getValue() + LINE_END);
            }
            // File parts follow in put order, and each file is copied into the buffer whole, so
            // the body in memory is as large as all the files plus their headers.
            for (Map.Entry<String, File> entry : mParams.fileParams.entrySet()) {
                File file = entry.getValue();
                write(out, "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: image/jpeg" + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    FileUtil.copy(in, out);
                } finally {
                    // Closing in finally releases the file even when the copy fails.
                    in.close();
                }
                write(out, LINE_END);
            }
            // The closing delimiter carries two trailing dashes, which ends the body.
            write(out, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a failed file read is wrapped in one.
            throw new AuthFailureError("multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("utf-8"));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs on Volley's worker thread; the charset comes from the Content-Type header, and
            // UTF-8 is used when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtils.e("volley network result  :" + getUrl(), jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // ret 2222 carries update info in data, as in FamilyDoctorRequest; the reply is still
            // delivered afterwards.
            FamilyDoctorBean mBean = new FamilyDoctorBean(jsonObject);
            // A reply without an int ret makes the FamilyDoctorBean constructor throw, which ends
            // in a ParseError below; the update callback also runs on the worker thread.
            if (mBean.getRet() == 2222 && mUpdateListener != null && mBean.getData() != null) {
                CheckUpdateBean checkUpdateBean = JSON.parseObject(mBean.getData().toString(), CheckUpdateBean.class);
                mUpdateListener.update(checkUpdateBean);
            }
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the delivery thread after a successful parse; a null listener
        // simply drops the reply.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
