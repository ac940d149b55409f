/*
 * Keeps one Pid.PidData in the "appConfig" preferences file as single-line Base64 text under
 * "pidData". Each construction reads and parses that text again and copies the AppSet fields into
 * public fields. An instance is therefore a snapshot from when it was made: a later save does not
 * change it.
 */
package com.xk.span.zutuan.common.util;

import android.content.Context;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;

import model.Pid;

/**
 * The app config (Pid.PidData from /api/pid) as the launch activity stored it with save; every
 * field is "" (or 0) while nothing is stored.
 */
public class AppConfig {

    /**
     * save and read share this file and key, so renaming either one loses anything stored under
     * the old name.
     */
    static final String PREFS = "appConfig";
    static final String KEY = "pidData";

    public String statAppKey;
    public String pushApiKey;
    public String noticeContent;
    public String playTitle;
    public String playContent;
    public String primaryServiceContact;
    public String secondaryServiceContact;
    public String starTitle;
    public String weixin;
    public int shareMode;
    public String shareText;

    public AppConfig(Context context) {
        Pid.AppSet set = read(context).getAppSet();
        statAppKey = set.getStatAppKey();
        pushApiKey = set.getPushApiKey();
        noticeContent = set.getNoticeContent();
        playTitle = set.getPlayTitle();
        playContent = set.getPlayContent();
        primaryServiceContact = set.getPrimaryServiceContact();
        secondaryServiceContact = set.getSecondaryServiceContact();
        starTitle = set.getStarTitle();
        weixin = set.getWeiXin();
        shareMode = set.getShareMode();
        shareText = set.getShareText();
    }

    public static void save(Context context, Pid.PidData data) {
        // NO_WRAP keeps the text on one line, and read decodes with the same flag.
        new PrefsHelper(context, PREFS).putString(KEY, Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP));
    }

    private static Pid.PidData read(Context context) {
        try {
            // Only a protobuf parse failure is caught. It yields the default instance, so the
            // constructor still gets an AppSet whose getters answer their defaults.
            return Pid.PidData.parseFrom(Base64.decode(new PrefsHelper(context, PREFS).getString(KEY), Base64.NO_WRAP));
        } catch (InvalidProtocolBufferException e) {
            return Pid.PidData.getDefaultInstance();
        }
    }
}
