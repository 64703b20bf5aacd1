/*
 * Collects a question's text and a growing list of ShareSetting entries; getShareSettings and
 * getSettings return the same live list, so a change made through either one shows in both.
 */
package com.rentalin.model;

import java.util.ArrayList;

public class NewQuestion {
    private String text;
    private ArrayList<ShareSetting> sharesettings;

    public NewQuestion(String text) {
        this.text = text;
        sharesettings = new ArrayList<>();
    }

    public void addSetting(ShareSetting shareSetting) {
        sharesettings.add(shareSetting);
    }

    public String getText() {
        return text;
    }

    public ArrayList<ShareSetting> getShareSettings() { return sharesettings; }

    public ArrayList<ShareSetting> getSettings() {
        return sharesettings;
    }
}
