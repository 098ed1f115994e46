package com.dalnoren.redpacket.retrofit.utils;

import com.dalnoren.redpacket.data.BaseDataBean;

/**
 * The outcome of one backend call: success, a reply whose code is not success, or no reply.
 */
public interface BaseListener {
    void onSuccess(BaseDataBean bean);

    void onError(String msg);

    void onFailure(BaseDataBean bean);
}
