/*
 * Uploads patient images and sends consultation requests, building each URL from the ConfigNetwork
 * domain plus an endpoint path and queuing it on VolleyRequestController without cache, tagged
 * with this helper. Results go back through four listener fields that callers fill through the
 * setters; a field still null when a response arrives means that result is dropped. Case and
 * lesion image uploads resend the same multipart request after an error or a reply whose ret is
 * not 1, up to three attempts in all, before reporting null. ID card uploads and both form posts
 * report a failure as null at once.
 */
package com.evrinix.familydoctor.telephonecounseling.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.records.AddPatientFragment;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.core.fileupload.MultipartDoctorRequest;
import com.evrinix.familydoctor.core.fileupload.MultipartRequestParams;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneCounselingNetHelper extends NetDataHelper {

	/**
	 * Each listener starts null and is read only when a response or error arrives, so a setter
	 * called after sending but before the reply still receives the result.
	 */
	private NetDataListener<FamilyDoctorBean> mIdPhotoListener;
	private NetDataListener<FamilyDoctorBean> mCaseListener;
	private NetDataListener<FamilyDoctorBean> mLesionListener;
	private NetDataListener<FamilyDoctorBean> mConsultationListener;

	/**
	 * The argument type is stored in a NetDataListener<FamilyDoctorBean> field, so
	 * AddPatientFragment.MIdPhotoListener has to be a subtype of it.
	 */
	public void setIdCardListener(AddPatientFragment.MIdPhotoListener idPhotoListener) {
		this.mIdPhotoListener = idPhotoListener;
	}

	public void setmLesionListener(NetDataListener<FamilyDoctorBean> lesionListener) {
		this.mLesionListener = lesionListener;
	}

	public void setmCaseListener(NetDataListener<FamilyDoctorBean> mCaseListener) {
		this.mCaseListener = mCaseListener;
	}

	public void setmConsultationListener(NetDataListener<FamilyDoctorBean> mConsultationListener) {
		this.mConsultationListener = mConsultationListener;
	}

	/**
	 * Posts the multipart params to the scanCard endpoint; one UploadIdCardListener serves as both
	 * success and error handler, and its methods never resend.
	 */
	public void sendUploadIdcardImageRequest(RootActivity content,
			MultipartRequestParams requestParams) {
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().scanCard);
		LogUtils.d(TAG, baseUrl.toString() + baseUrl);

		UploadIdCardListener listener = new UploadIdCardListener(content, requestParams,
				baseUrl.toString());
		MultipartDoctorRequest request = new MultipartDoctorRequest(baseUrl.toString(),
				requestParams, listener, listener);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	/**
	 * Uses the same upimage endpoint as sendCaseImageRequest; the two differ only in the listener
	 * class and so in which field receives the result.
	 */
	public void sendLesionImageRequest(RootActivity content, MultipartRequestParams requestParams) {
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().upimage);
		LogUtils.d(TAG, baseUrl.toString() + baseUrl);

		UploadLesionListener listener = new UploadLesionListener(content, requestParams,
				baseUrl.toString());
		MultipartDoctorRequest request = new MultipartDoctorRequest(baseUrl.toString(),
				requestParams, listener, listener);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	public void sendCaseImageRequest(RootActivity content, MultipartRequestParams requestParams) {
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().upimage);
		LogUtils.d(TAG, baseUrl.toString() + baseUrl);

		// The listener keeps the URL and params so its retry can rebuild an identical request
		// without calling back into this method.
		UploadPhotoListener listener = new UploadPhotoListener(content, requestParams,
				baseUrl.toString());
		MultipartDoctorRequest request = new MultipartDoctorRequest(baseUrl.toString(),
				requestParams, listener, listener);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	/**
	 * 发送问诊申请
	 */
	public void sendTelePhoneConsultationRequest(RootActivity content,
			HashMap<String, Object> parameters) {
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().consultation);
		// The map is flattened into a single body string by the inherited paramstoString, and that
		// string is what is logged and posted.
		String parmas = paramstoString(parameters);
		LogUtils.e(TAG, baseUrl.toString() + parmas);
		// The success and error handlers are shared with edit_medi_in_video, so
		// mConsultationListener cannot tell which of the two requests a reply belongs to.
		FamilyDoctorRequest request = new FamilyDoctorRequest(
				FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas, mConsultationSuccess,
				mConsultationError);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	/**
	 * Same flow as sendTelePhoneConsultationRequest with only the endpoint path changed.
	 */
	public void edit_medi_in_video(RootActivity content,
			HashMap<String, Object> parameters) {
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().edit_medi_in_video);
		String parmas = paramstoString(parameters);
		LogUtils.e(TAG, baseUrl.toString() + parmas);
		FamilyDoctorRequest request = new FamilyDoctorRequest(
				FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas, mConsultationSuccess,
				mConsultationError);
		request.setmUpdateListener(content);
		
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	/**
	 * Turns any transport error, and a reply that fails to parse, into onUpdate(null) exactly
	 * once.
	 */
	private class UploadIdCardListener implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		private int RETRY_MAX_COUNT = 3;
		private int mCurrentIndex = 0;
		private RootActivity mContent;
		private MultipartRequestParams requestParams;
		private String url;

		public UploadIdCardListener(RootActivity content, MultipartRequestParams requestParams,
				String url) {
			this.requestParams = requestParams;
			this.mContent = content;
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mIdPhotoListener != null) {
				mIdPhotoListener.onUpdate(null);
			}
		}

		@Override
		public void onResponse(JSONObject response) {
			if (mIdPhotoListener != null) {
				FamilyDoctorBean bean = null;
				try {
					bean = new FamilyDoctorBean(response);

				} catch (JSONException e) {
					e.printStackTrace();
					if (mIdPhotoListener != null) {
						mIdPhotoListener.onUpdate(null);
					}
					LogUtils.d(TAG, "mUploadCaseSuccess json JSONException");
					return;
				}
				// A parse failure is reported once in the catch block, which returns before this
				// point.
				if (bean == null) {
					mIdPhotoListener.onUpdate(null);
				} else {
					mIdPhotoListener.onUpdate(bean);
				}
			}

		}

	}

	/**
	 * Tracks the upload attempts for one case image; mCurrentIndex persists across resends because
	 * the same instance is passed as the listener of every rebuilt request.
	 */
	public class UploadPhotoListener implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		private int RETRY_MAX_COUNT = 3;
		private int mCurrentIndex = 0;
		private RootActivity mContent;
		private MultipartRequestParams requestParams;
		private String url;

		public UploadPhotoListener(RootActivity content, MultipartRequestParams requestParams,
				String url) {
			this.requestParams = requestParams;
			mContent = content;
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			retry();
		}

		@Override
		public void onResponse(JSONObject response) {
			if (mCaseListener != null) {
				FamilyDoctorBean bean = null;
				try {
					bean = new FamilyDoctorBean(response);

					// When the data object holds image_url, that string is copied into the
					// response data so the caller can read the uploaded image's address directly
					// from the bean.
					if (bean.getData() != null && bean.getData().has("image_url")) {
						String image_url = bean.getData().getString("image_url");
						bean.setResponeData(image_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.d(TAG, "mUploadCaseSuccess json JSONException");
				}
				// Only ret == 1 counts as success. A JSONException thrown by getString after the
				// bean was built still leaves bean non-null, so the ret check applies; a failure
				// in the constructor leaves bean null and leads to a retry.
				if (bean != null && bean.getRet() == 1) {
					mCaseListener.onUpdate(bean);
				} else {
					retry();
				}
			}
		}

		/**
		 * Example: the first failure raises mCurrentIndex to 1 and resends, the second raises it
		 * to 2 and resends, and the third raises it to 3, which is not below 3, so null is
		 * reported. That makes three attempts in total.
		 */
		private void retry() {

			mCurrentIndex++;
			LogUtils.e(TAG, "upLoadImage retry" + mCurrentIndex);
			if (mCurrentIndex < RETRY_MAX_COUNT) {
				MultipartDoctorRequest request = new MultipartDoctorRequest(url, requestParams,
						this, this);
				request.setmUpdateListener(mContent);
				// The resend is tagged with the outer helper, not with this listener, matching the
				// tag used for the first attempt.
				VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request,
						TelephoneCounselingNetHelper.this);
			} else {
				if (mCaseListener != null) {
					mCaseListener.onUpdate(null);
				}

			}

		}

	}

	/**
	 * Same resend logic as UploadPhotoListener, with its own counter, reporting to mLesionListener
	 * instead of mCaseListener.
	 */
	private class UploadLesionListener implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		private int RETRY_MAX_COUNT = 3;
		private int mCurrentIndex = 0;
		private RootActivity mContent;
		private MultipartRequestParams requestParams;
		private String url;

		public UploadLesionListener(RootActivity content, MultipartRequestParams requestParams,
				String url) {
			this.requestParams = requestParams;
			mContent = content;
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			retry();
		}

		@Override
		public void onResponse(JSONObject response) {
			if (mLesionListener != null) {
				FamilyDoctorBean bean = null;
				try {
					bean = new FamilyDoctorBean(response);

					if (bean.getData() != null && bean.getData().has("image_url")) {
						String image_url = bean.getData().getString("image_url");
						bean.setResponeData(image_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.d(TAG, "mUploadCaseSuccess json JSONException");
				}
				if (bean != null && bean.getRet() == 1) {
					mLesionListener.onUpdate(bean);
				} else {
					retry();
				}
			}
		}

		private void retry() {

			mCurrentIndex++;
			LogUtils.e(TAG, "upLoadImage retry" + mCurrentIndex);
			if (mCurrentIndex < RETRY_MAX_COUNT) {
				MultipartDoctorRequest request = new MultipartDoctorRequest(url, requestParams,
						this, this);
				request.setmUpdateListener(mContent);
				VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request,
						TelephoneCounselingNetHelper.this);
			} else {
				if (mLesionListener != null) {
					mLesionListener.onUpdate(null);
				}
			}

		}

	}

	/**
	 * Passes the parsed bean to mCaseListener whatever its ret value. The bean is null only if the
	 * FamilyDoctorBean constructor threw.
	 */
	private Response.Listener<JSONObject> mUploadCaseSuccess = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (mCaseListener != null) {
				FamilyDoctorBean bean = null;
				try {
					bean = new FamilyDoctorBean(response);

					if (bean.getData().has("image_url")) {
						String image_url = bean.getData().getString("image_url");
						bean.setResponeData(image_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.d(TAG, "mUploadCaseSuccess json JSONException");
				}
				mCaseListener.onUpdate(bean);
			}
		}
	};

	private Response.ErrorListener mLesionError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (mLesionListener != null) {
				mLesionListener.onUpdate(null);
			}
		}
	};

	/**
	 * Shows the shared network-error toast before reporting null, so the user sees a message even
	 * when no listener is set.
	 */
	private Response.ErrorListener mCaseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showNetErrorMessage();
			if (mCaseListener != null) {
				mCaseListener.onUpdate(null);
			}
		}
	};

	/**
	 * FamilyDoctorRequest already delivers a FamilyDoctorBean, so the reply is forwarded without
	 * any parsing or ret check.
	 */
	private Response.Listener<FamilyDoctorBean> mConsultationSuccess = new Response.Listener<FamilyDoctorBean>() {

		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mConsultationListener != null) {
				mConsultationListener.onUpdate(response);
			}
		}
	};

	private Response.ErrorListener mConsultationError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showNetErrorMessage();
			if (mConsultationListener != null) {
				mConsultationListener.onUpdate(null);
			}
		}
	};

	/**
	 * Declared last but static, so it is set before any instance method or inner class logs with
	 * it.
	 */
	private static final String TAG = TelephoneCounselingNetHelper.class.getSimpleName();

}
