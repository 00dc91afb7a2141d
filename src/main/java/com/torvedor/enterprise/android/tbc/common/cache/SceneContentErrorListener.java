/*
 * Reports any Volley error on a scene-content request to the status callback as failure, passing
 * an empty string rather than null.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.common.callback.StatusCallback;

final class SceneContentErrorListener
        implements Response.ErrorListener
{
    final StatusCallback callback;

    SceneContentErrorListener(StatusCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        this.callback.onResult(false, new String());
    }
}
