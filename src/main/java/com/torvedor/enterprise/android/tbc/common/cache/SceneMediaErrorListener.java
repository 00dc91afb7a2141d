/*
 * Reports any Volley error on a scene media-list request to the file-map callback as null, while
 * the success listener passes a map, possibly empty.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.common.callback.FileMapCallback;

final class SceneMediaErrorListener
        implements Response.ErrorListener
{
    final FileMapCallback callback;

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        this.callback.onFilesReady(null);
    }

    SceneMediaErrorListener(FileMapCallback callback)
    {
        this.callback = callback;
    }
}
