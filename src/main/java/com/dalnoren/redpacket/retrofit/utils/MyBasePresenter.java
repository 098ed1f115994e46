/*
 * Wraps one Retrofit service, built once per process from the base_url resource with a Gson
 * converter and main-thread callbacks. Each getInstance makes a fresh presenter with its own
 * parameter map, so calls are chained: optional progressShow and addRequestParams first, then an
 * endpoint method such as login. Endpoint methods form-post the collected parameters plus the
 * stored token to a path. enqueue shows the dialog, then routes the reply to onSuccess, onFailure
 * or onError.
 */
package com.dalnoren.redpacket.retrofit.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls the backend whose address is the string resource base_url. Every call carries the stored
 * login token; the reply reaches the listener on the main thread.
 */
public class MyBasePresenter {
    /**
     * Compared as a string against the code field of each reply.
     */
    public static final String SUCCESS = "200";

    interface Api {
        /**
         * encoded = true keeps the slash in paths such as redpacket/nearby from being escaped, so
         * the path forms a sub-path of the base url.
         */
        @FormUrlEncoded
        @POST("{path}")
        Call<BaseDataBean> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

        @Multipart
        @POST("upload")
        Call<BaseDataBean> upload(@Query("token") String token, @Part MultipartBody.Part file);
    }

    /**
     * Shared by all presenters and built by the first one, so later contexts do not change the
     * base url.
     */
    private static Api sApi;
    private final Context mContext;
    private final HashMap<String, String> mParams = new HashMap<>();
    private ProgressDialog mProgress;

    private MyBasePresenter(Context context) {
        mContext = context;
        if (sApi == null) {
            sApi = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        // Retrofit hands each callback to this executor, which posts it to the
                        // main looper, so listeners may touch views directly.
                        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            mMainHandler.post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
        }
    }

    public static MyBasePresenter getInstance(Context context) {
        return new MyBasePresenter(context);
    }

    public MyBasePresenter progressShow(boolean show, String msg) {
        // A ProgressDialog needs an Activity window, so for any other context no dialog is made
        // and the call runs without one; an empty msg falls back to a default text.
        if (show && mContext instanceof Activity) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        }
        return this;
    }

    public MyBasePresenter addRequestParams(HashMap<String, String> params) {
        // A missing value is left out, not sent as "null".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                mParams.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    private String token() {
        return (String) Global.readSerializeData(mContext, Global.TOKEN_KEY);
    }

    private void post(String path, BaseListener listener) {
        String token = token();
        // A token passed in by the caller takes priority; if none is stored either, the request
        // goes out without a token.
        if (!mParams.containsKey("token") && token != null) {
            mParams.put("token", token);
        }
        enqueue(sApi.post(path, mParams), listener);
    }

    private void enqueue(Call<BaseDataBean> call, final BaseListener listener) {
        if (mProgress != null) {
            mProgress.show();
        }
        call.enqueue(new Callback<BaseDataBean>() {
            @Override
            public void onResponse(Call<BaseDataBean> call, Response<BaseDataBean> response) {
                dismissProgress();
                BaseDataBean bean = response.body();
                // Retrofit gives no body for a non-2xx reply, so for example a 500 reply reaches
                // onError as "HTTP 500".
                if (bean == null) {
                    listener.onError("HTTP " + response.code());
                } else if (SUCCESS.equals(bean.code)) {
                    listener.onSuccess(bean);
                } else {
                    // For any reply whose code is not "200", a non-empty msg is shown as a toast
                    // before onFailure, so listeners need not show it again.
                    if (!TextUtils.isEmpty(bean.msg)) {
                        Global.showToast(bean.msg, mContext);
                    }
                    listener.onFailure(bean);
                }
            }

            @Override
            public void onFailure(Call<BaseDataBean> call, Throwable t) {
                dismissProgress();
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the listener.
                listener.onError(String.valueOf(t.getMessage()));
            }
        });
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public void login(BaseListener listener) {
        post("login", listener);
    }

    public void fetchH5Web(BaseListener listener) {
        post("h5", listener);
    }

    public void getUserInfo(BaseListener listener) {
        post("user/info", listener);
    }

    public void checkVersion(BaseListener listener) {
        post("version", listener);
    }

    public void getNoticeInfo(BaseListener listener) {
        post("notice", listener);
    }

    public void fetchNearbyRedpacket(BaseListener listener) {
        post("redpacket/nearby", listener);
    }

    public void checkoutPwd(BaseListener listener) {
        post("redpacket/checkpwd", listener);
    }

    public void openRedpacket(BaseListener listener) {
        post("redpacket/open", listener);
    }

    public void previewRedpacket(BaseListener listener) {
        post("redpacket/preview", listener);
    }

    public void sendRedpacket(BaseListener listener) {
        post("redpacket/send", listener);
    }

    public void getGuangGao(BaseListener listener) {
        post("ad", listener);
    }

    public void getRedPacketCommentList(BaseListener listener) {
        post("comment/list", listener);
    }

    public void setComment(BaseListener listener) {
        post("comment/add", listener);
    }

    public void setZanOrDislike(BaseListener listener) {
        post("zan", listener);
    }

    public void attentionOrCancel(BaseListener listener) {
        post("attention", listener);
    }

    /** Uploads one picture; the reply's response is a map with its "url". */
    public void upload(String fileName, byte[] data, BaseListener listener) {
        // The picture goes as multipart part "file" with the token as a query parameter; values
        // from addRequestParams are not sent here.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), data);
        enqueue(sApi.upload(token(), MultipartBody.Part.createFormData("file", fileName, body)), listener);
    }
}
