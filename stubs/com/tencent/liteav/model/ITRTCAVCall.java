// Stand-in for the TRTC call kit's call interface.
package com.tencent.liteav.model;

public interface ITRTCAVCall {
    void stopCall();

    void handleDialing(CallModel callModel, String user);
}
