// Stand-in for Google Play services' GoogleApiClient. Play services are not rebuilt: the client
// keeps the APIs it is built with and whether it is connected; it never reaches a service.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;
    private FragmentActivity autoManageActivity;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    GoogleApiClient(Map<Api<?>, Object> apis, FragmentActivity activity,
                    OnConnectionFailedListener failedListener) {
        this.apis = apis;
        this.autoManageActivity = activity;
        this.failedListener = failedListener;
    }

    /**
     * Only sets the flag: no service is reached and no listener is ever called, whereas Play
     * services connects asynchronously and reports failures to the listener.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity == autoManageActivity) {
            autoManageActivity = null;
        }
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();
        private FragmentActivity activity;
        private OnConnectionFailedListener failedListener;

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.activity = activity;
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<Api<?>, Object>(apis), activity, failedListener);
        }
    }
}
