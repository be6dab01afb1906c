package com.lannevia.chat.smscountry;

import java.io.Serializable;

/**
 * One country of the SMS country list: display name, country code and phone prefix.
 */
public class CountryBean implements Serializable {
    private String nicename;
    private String numcode;
    private String phonecode;

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public String getNumcode() {
        return numcode;
    }

    public void setNumcode(String numcode) {
        this.numcode = numcode;
    }

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }
}
