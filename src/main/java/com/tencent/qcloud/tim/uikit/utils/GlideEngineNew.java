/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class GlideEngineNew {

}
