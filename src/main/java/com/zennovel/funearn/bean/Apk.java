/*
 * Describes one published release stored as a Bmob table row: download URL, version code and
 * minimum forced version as strings, a force flag, the channel it belongs to, update text and two
 * base URLs. ApkUtil looks up the row whose channel matches the build's apk_platform resource,
 * caches it in SharedPreferences as Gson JSON, and parses the version strings into ints to decide
 * whether to offer an update.
 */
package com.zennovel.funearn.bean;

import cn.bmob.v3.BmobObject;

/**
 * 注意:表中字段体建议使用驼峰命名方式,以0-9、a-z、A-Z以及下划线组成且必须以以字母开头
 */
public class Apk extends BmobObject {

    /**
     * Version codes are stored as strings; callers check them with FormatUtil.isNumeric before
     * Integer.parseInt.
     */
    private String apkUrl;
    private String versionCode;
    /**
     * ApkUtil forces the update when the installed version code is at or below this number; with
     * installed code 5, a value of 5 forces and 4 does not.
     */
    private String minForceVersionCode;
    private boolean isForceWhenUpdate;
    /**
     * Query key: ApkUtil filters rows by equality with the apk_platform string resource.
     */
    private String channel;
    /**
     * Shown as the body text of the new-version dialog.
     */
    private String updateDescription;
    private String baseUrl;
    private String baseH5Url;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForceWhenUpdate() {
        return isForceWhenUpdate;
    }

    public void setForceWhenUpdate(boolean forceWhenUpdate) {
        isForceWhenUpdate = forceWhenUpdate;
    }

    public String getMinForceVersionCode() {
        return minForceVersionCode;
    }

    public void setMinForceVersionCode(String minForceVersionCode) {
        this.minForceVersionCode = minForceVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseH5Url() {
        return baseH5Url;
    }

    public void setBaseH5Url(String baseH5Url) {
        this.baseH5Url = baseH5Url;
    }

    @Override
    public String toString() {
        return "Apk{" +
                "apkUrl='" + apkUrl + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", minForceVersionCode='" + minForceVersionCode + '\'' +
                ", isForceWhenUpdate=" + isForceWhenUpdate +
                ", channel='" + channel + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", baseH5Url='" + baseH5Url + '\'' +
                '}';
    }
}
