// Stand-in for the TRTC call kit's CallModel (a call invitation).
package com.tencent.liteav.model;

import java.io.Serializable;

public class CallModel implements Serializable {
    /** User id of the caller. */
    public String sender;
}
