/*
 * Holds one Volley RequestQueue, created lazily from the application context, and forwards each
 * request it is given to that queue.
 */
package gk.hindi.offline.ChatModule.Common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private RequestQueue requestQueue;
    /**
     * The field is static, so every new VolleyManager overwrites the context that all instances
     * share.
     */
    private static Context context;

    public VolleyManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
