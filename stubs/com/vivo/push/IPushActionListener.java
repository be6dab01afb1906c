// Stand-in for the vivo push SDK's action callback.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 means success. */
    void onStateChanged(int state);
}
