/*
 * Works out grid rows and columns for group image tiles.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class GroupImageUtil {
    // 九宫格图片绘制规则：返回 {行数, 列数}
    protected int[] calculateGridParam (int length) {
        int[] result = new int[2];
        if (length < 3) {
            result[0] = 1;
            result[1] = length;
        } else if (length <= 4) {
            result[0] = 2;
            result[1] = 2;
        } else {
            // Example: 7 gives 2 + 1 = 3 rows of 3; 3 or 4 take a 2x2 grid.
            result[0] = length/3 +(length%3==0?0:1);
            result[1] = 3;
        }
        return result;
    }

}
