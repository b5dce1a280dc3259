/*
 * Builds a library's settings from one JSON object. Scalar values are copied out with defaults,
 * while the phone, address, email, card-setting, website and social-media sections are kept as
 * nested JSON objects. The constructor throws JSONException if any required section, including
 * sms, is absent. SMSEnabled and toString only read the fields the constructor fills.
 */
package com.pritetor.minutemanlibrarynetwork.ctobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {
    public String name;
    public String code;
    public String website;
    public String smsNumber;
    public String smsTextCode;
    public String theme;
    public String scope;
    public boolean requiresPassword;
    public boolean hasCalendar;
    public boolean hasSelfCheck;
    public boolean hasCurbside;
    public boolean mobilecardDisabled;
    public boolean isAcademic;
    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject socialMedia;

    /**
     * The constructor does not fill this, so it stays null until assigned elsewhere, and toString
     * then prints branches=null.
     */
    public JSONObject branches;

    /**
     * Missing keys fall back through optString (empty string) and optBoolean (false), but each
     * getJSONObject call throws, so one absent section aborts construction partway through.
     */
    public CTLibrary(JSONObject object) throws JSONException {
        name = object.optString("name");
        code = object.optString("code");
        isAcademic = object.optBoolean("isAcademic");
        hasCurbside = object.optBoolean("hasCurbside");
        website= object.optString("website");
        // Without an sms section getJSONObject throws here, so number and textCode come out empty
        // only when sms exists but lacks those keys.
        smsNumber = object.getJSONObject("sms").optString("number");
        smsTextCode = object.getJSONObject("sms").optString("textCode");
        theme = object.optString("theme");
        scope = object.optString("scope");
        hasSelfCheck = object.optBoolean("hasSelfCheck", false);
        mobilecardDisabled = object.optBoolean("mobileCardFormDisabled", false);
        // A password is always required, regardless of the library data
        requiresPassword = true;
        hasCalendar = object.optBoolean("hasCalendar");
        // These sections are kept as nested JSONObjects without further parsing, so callers read
        // their keys directly.
        phones = object.getJSONObject("phones");
        addresses = object.getJSONObject("addresses");
        emails =  object.getJSONObject("emails");
        libraryCardSettings = object.getJSONObject("libraryCardSettings");
        customWebsites = object.getJSONObject("customWebsites");
        socialMedia = object.getJSONObject("socialMedia");

    }

    /**
     * True only for a non-empty smsNumber; for example {"sms":{}} leaves smsNumber as "" through
     * optString, so this returns false.
     */
    public boolean SMSEnabled() {
        return (smsNumber.length() > 0);
    }

    @Override
    public String toString() {
        return "CTLibrary{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", website='" + website + '\'' +
                ", smsNumber='" + smsNumber + '\'' +
                ", smsTextCode='" + smsTextCode + '\'' +
                ", theme='" + theme + '\'' +
                ", scope='" + scope + '\'' +
                ", requiresPassword=" + requiresPassword +
                ", hasCalendar=" + hasCalendar +
                ", hasSelfCheck=" + hasSelfCheck +
                ", hasCurbside=" + hasCurbside +
                ", mobilecardDisabled=" + mobilecardDisabled +
                ", isAcademic=" + isAcademic +
                ", phones=" + phones +
                ", addresses=" + addresses +
                ", emails=" + emails +
                ", libraryCardSettings=" + libraryCardSettings +
                ", customWebsites=" + customWebsites +
                ", socialMedia=" + socialMedia +
                ", branches=" + branches +
                '}';
    }
}
