/*
 * Keeps a list of accepted language codes and checks a given language against it, falling back to
 * en-us when the language is not listed.
 */
package com.lannevia.chat.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地语言转换code
 */
public class LanguageCodeUitls {

    /**
     * The list is public and mutable, so codes other code adds here are also accepted by
     * getLanguageCode.
     */
    public List<String> languageCode = new ArrayList<>();

    public LanguageCodeUitls() {
        languageCode.add("be");
        //语言code
        languageCode.add("zh");
        languageCode.add("zh-tw");
        languageCode.add("zh-hk");
        languageCode.add("zh-cn");
        languageCode.add("zh-sg");

        languageCode.add("en");
        languageCode.add("en-us");
        languageCode.add("en-gb");
        languageCode.add("en-au");
        languageCode.add("en-ca");
        languageCode.add("en-nz");
        languageCode.add("en-ie");

        languageCode.add("fr");
        languageCode.add("fr-ca");
        languageCode.add("fr-be");
        languageCode.add("fr-ch");

        languageCode.add("de");


        languageCode.add("es");


        languageCode.add("ko");

        languageCode.add("ru");



        languageCode.add("th");

        languageCode.add("ja");

    }

    //传入语言返回code，未匹配时返回en-us
    public String getLanguageCode(String language) {
        // Matching is exact and case-sensitive, so "zh-tw" returns itself while "zh-TW", "zh_TW"
        // or null all give en-us.
        String code = "";
        for (int i = 0; i < languageCode.size(); i++) {
            String s = languageCode.get(i);
            if (s.equals(language)) {
                code=s;
            }
        }
        if (code.length()<=0){
            code="en-us";
        }
        return code;
    }
}
