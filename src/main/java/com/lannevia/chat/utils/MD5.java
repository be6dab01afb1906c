/*
 * Hashes a string with MessageDigest MD5 and returns the digest as 32 lowercase hex characters, or
 * an empty string if the algorithm is unavailable.
 */
package com.lannevia.chat.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

    public static String md5Password(String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] results = md.digest(pwd.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte result : results) {
                int number = result & 0xff;//转为无符号值
                String str = Integer.toHexString(number);
                // toHexString drops leading zeros, so byte 0x0a alone would give "a". Padding
                // keeps exactly two characters per byte.
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
