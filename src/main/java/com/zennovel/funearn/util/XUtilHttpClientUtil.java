/*
 * Sends JSON POST requests through the xUtils HTTP client without returning any result. Callers
 * get the shared instance from getInstance and call post with a URL and a JSON body string. The
 * two-argument post passes needCertificate as false. Responses, errors and cancellations are only
 * logged.
 */
package com.zennovel.funearn.util;

import android.text.TextUtils;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtilHttpClientUtil {
    private final static String TAG = "XUtilHttpClientUtil";
    private static XUtilHttpClientUtil xUtilHttpClientUtil;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static XUtilHttpClientUtil getInstance(){
        if (xUtilHttpClientUtil == null) {
            xUtilHttpClientUtil = new XUtilHttpClientUtil();
        }
        return xUtilHttpClientUtil;
    }
    public void post(String url, String params) {
        post(url, params, false);
    }

    public void post(String url, String params, boolean needCertificate) {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.setUri(url);
        mRequestParams.setBodyContent(params);
        mRequestParams.setMethod(HttpMethod.POST);
        // The body is sent unchanged, so params must already be a JSON string.
        mRequestParams.setHeader("Content-Type", "application/json;charset=utf-8");
        // Custom SSL socket factory only for https URLs when requested
        if (!TextUtils.isEmpty(url) && url.startsWith("https") && needCertificate) {
            mRequestParams.setSslSocketFactory(HttpCertificateUtil.getSSLSocketFactory());
        }

        // post returns before the response arrives, and the callback below is the only place that
        // sees the result.
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError:" + ex);

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, "onCancelled:" + cex);

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
