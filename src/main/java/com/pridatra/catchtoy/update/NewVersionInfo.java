package com.pridatra.catchtoy.update;

import com.google.gson.annotations.SerializedName;

/**
 * The newest app version the server offers. mNeedDownload stays true until the package has been
 * downloaded to UpdateHelper.getApkFilePath(); mMustUpdate forces the install.
 */
public class NewVersionInfo {

    /**
     * Gson fills each field from the JSON key in its SerializedName, so the Java names can change
     * without breaking parsing.
     */
    @SerializedName("versionCode")
    public int mVersionCode;
    @SerializedName("downloadUrl")
    public String mDownloadUrl;
    @SerializedName("mustUpdate")
    public boolean mMustUpdate;
    @SerializedName("needDownload")
    public boolean mNeedDownload;
}
