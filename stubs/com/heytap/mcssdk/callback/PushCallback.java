// Stand-in for the OPPO/heytap push SDK's callback.
package com.heytap.mcssdk.callback;

public interface PushCallback {
    /** responseCode 0 means registered; registerID is null otherwise. */
    void onRegister(int responseCode, String registerID);
}
