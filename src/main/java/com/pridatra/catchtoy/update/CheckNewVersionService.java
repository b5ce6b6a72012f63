package com.pridatra.catchtoy.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Asks the server for the newest version, keeps it in AppPrefs and downloads a newer package in
 * the background; UpdateHelper decides from the kept info whether to install it.
 */
public class CheckNewVersionService extends IntentService {
    private static final String TAG = CheckNewVersionService.class.getSimpleName();

    public CheckNewVersionService() {
        // TAG also names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject data = ServerApi.checkAppVersion(this);
        // A null answer leaves the saved info as it was.
        if (data == null) {
            return;
        }
        NewVersionInfo info = new Gson().fromJson(data.toString(), NewVersionInfo.class);
        // A package of this version already downloaded is not fetched again.
        NewVersionInfo saved = AppPrefs.getNewVersionInfo();
        // Counts as downloaded only for the same version, marked done by downloadApk, with the
        // file still present; a deleted file means it is fetched again.
        boolean downloaded = saved != null && saved.mVersionCode == info.mVersionCode
                && !saved.mNeedDownload && new File(UpdateHelper.getApkFilePath()).exists();
        // For example server 12, installed 11, not yet downloaded gives true; server 11 gives
        // false.
        info.mNeedDownload = info.mVersionCode > UpdateHelper.getCurrentVersionCode() && !downloaded;
        // Saved before the download, so an interrupted download leaves mNeedDownload true and the
        // next check tries again.
        AppPrefs.setNewVersionInfo(info);
        if (info.mNeedDownload) {
            downloadApk(info, this);
        }
    }

    /**
     * Downloads info's package to UpdateHelper.getApkFilePath() (blocking), then saves info as
     * downloaded.
     */
    public static void downloadApk(NewVersionInfo info, Context context) {
        // The same name every time, so a new download overwrites the previous package.
        File apk = UpdateHelper.getDownloadFile("new.apk");
        try {
            InputStream in = new URL(info.mDownloadUrl).openStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // Reached only after the whole stream has been copied; only then is the package marked
            // as done.
            info.mNeedDownload = false;
            AppPrefs.setNewVersionInfo(info);
        } catch (IOException e) {
            DebugLog.logError(TAG, "Download failed: " + e);
            // A partial file is removed so it is never taken for a complete package.
            apk.delete();
        }
    }
}
