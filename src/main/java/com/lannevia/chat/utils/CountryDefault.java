/*
 * Holds a default country as JSON object text with code, number and name fields.
 */
package com.lannevia.chat.utils;

public class CountryDefault {
    public static final String country = "{\"code\":\"CN\",\"number\":86,\"name\":\"中国\"}";
}
