/*
 * Volley error listener holding a ShaveActivity reference; its onErrorResponse has an empty body,
 * so every error passes without effect.
 */
package com.ralsazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ShaveActivityErrorListener implements Response.ErrorListener {
    final ShaveActivity shaveActivity;


    ShaveActivityErrorListener(ShaveActivity shaveActivity) {
        this.shaveActivity = shaveActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
