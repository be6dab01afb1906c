// Stand-in for the TRTC call kit: there is no call service here, so no call is ever placed or joined.
package com.tencent.liteav.model;

import android.content.Context;
import android.util.Log;

public class TRTCAVCallImpl implements ITRTCAVCall {
    private static final String TAG = "TRTCAVCallImpl";
    private static TRTCAVCallImpl instance;

    private TRTCAVCallImpl() {
    }

    public static synchronized ITRTCAVCall sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCAVCallImpl();
        }
        return instance;
    }

    /** There is never a call in progress, so there is nothing to end. */
    @Override
    public void stopCall() {
        Log.i(TAG, "stopCall: no call in progress");
    }

    /** An invitation cannot be answered without the call service; it is logged and dropped. */
    @Override
    public void handleDialing(CallModel callModel, String user) {
        Log.i(TAG, "handleDialing: no call service, invitation from " + user + " dropped");
    }
}
