// Stand-in for the Phoenix media picker's MimeType.
package com.guoxiaoxing.phoenix.core.model;

public class MimeType {
    /** Images and videos; the stand-in picker lists images only. */
    public static int ofAll() {
        return 0;
    }
}
