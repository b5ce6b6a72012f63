/*
 * Finds, checks and installs a downloaded update package. getStorageDir picks either the internal
 * files directory or the external storage root, based on mount state and free space.
 * getApkFilePath and getDownloadFile both build their paths from that directory, a folder named
 * after the package, and then the file name. checkMustUpdate and isUpdateReady read the saved
 * NewVersionInfo and need a newer version code, no pending download and the package file present;
 * they differ only in needing the forced-update flag or the daily pop-up flag. installApk hands
 * the file at that same path to the system installer.
 */
package com.pridatra.catchtoy.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.util.DebugLog;

import java.io.File;
import java.util.List;

/**
 * 辅助类
 */
public class UpdateHelper {
    private static final String TAG = UpdateHelper.class.getSimpleName();
    private static final String APK_NAME = "new.apk";
    private static final String CHANNEL_KEY = "CHANNEL";

    // 外部存储剩余空间下限10m
    private static final long MIN_STORAGE_BYTES = 10 * 1024 * 1024;

    public static int getCurrentVersionCode() {
        Context context = AppContext.getInstance();
        // Stays 0 if the package lookup throws, so any positive saved version code then counts as
        // newer.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String getApkFilePath() {
        // With storage dir /sdcard and package p this gives /sdcard/p/new.apk, the same folder
        // getDownloadFile creates, so the existence checks find the downloaded file.
        return getStorageDir() + File.separator + AppContext.getInstance().getPackageName() + File.separator + APK_NAME;
    }

    public static File getDownloadFile(String path) {
        File directory = new File(getStorageDir() + File.separator + AppContext.getInstance().getPackageName());
        // Creates the package folder on first use; a failed mkdirs is only logged, and the File is
        // still returned.
        if (!directory.exists()) {
            boolean ret = directory.mkdirs();
            DebugLog.logDebug(TAG, "mkdirs--->" + ret);
        }
        // The name resolves inside the package folder, so passing "new.apk" gives the same file as
        // getApkFilePath.
        return new File(directory, path);
    }

    public static boolean checkMustUpdate() {
        boolean ret = false;
        NewVersionInfo version = AppPrefs.getNewVersionInfo();
        if (version != null) {
            boolean versionNewer = version.mVersionCode > getCurrentVersionCode();
            boolean enforceUpdate = version.mMustUpdate;
            DebugLog.logDebug(TAG, "check must update:" + enforceUpdate);
            boolean needDownload = version.mNeedDownload;
            boolean fileExists = new File(getApkFilePath()).exists();
            // All four must hold: the forced flag is set, the saved code is above the installed
            // one, no download is outstanding and the file is present.
            ret = enforceUpdate && versionNewer && !needDownload && fileExists;
        }
        return ret;
    }

    public static void installApk(final Activity context) {
        File apkFile = new File(getApkFilePath());
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Set before the branch so both install paths carry the new-task flag.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.pridatra.xmwwj.fileprovider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is resolved through the provider instead of being written out as on
            // the older path.
            installIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            context.startActivity(installIntent);
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android" +
                    ".package-archive");
            context.startActivity(installIntent);
        }
    }

    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        // Only the top task is requested; the result is true when that task's top activity belongs
        // to this package.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (task.size() > 0 && context.getPackageName().equals(task.get
                (0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 获取存储目录
     *
     * @return 存储目录
     * @see #getAvailableStorageBytes
     */
    public static String getStorageDir() {
        // 以下几种情况使用内部内存：
        // 没有sd卡或者sd卡不可写，外部存储可用空间<=10m
        boolean sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
        // Because of short-circuiting, free space is measured only when external storage counts as
        // usable.
        if (!sdCardAvailable || getAvailableStorageBytes() <= MIN_STORAGE_BYTES) {
            return AppContext.getInstance().getFilesDir().getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取当前存储可用的空间
     *
     * @return 当前存储可以空间字节数
     * @see StatFs
     */
    private static long getAvailableStorageBytes() {
        // 获取存储状态
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath
                ());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Both factors are long, so the product cannot overflow int; e.g. 2,560 blocks of 4,096
        // bytes is 10,485,760, exactly the limit, which still selects internal storage.
        return availCount * blockSize;
    }

    /**
     * 检查是否有新版本、今日需弹出更新且安装包已存在
     */
    public static boolean isUpdateReady() {
        boolean ret = false;
        AppPrefs prefs = AppPrefs.getInstance();
        NewVersionInfo version = AppPrefs.getNewVersionInfo();
        if (version != null) {
            boolean versionNewer = version.mVersionCode > getCurrentVersionCode();
            boolean needDownload = version.mNeedDownload;
            boolean needUpdateDaily = AppPrefs.shouldPopUpdateDialogDaily();
            boolean fileExists = new File(getApkFilePath()).exists();
            // Same rule as checkMustUpdate, except the daily pop-up flag takes the place of the
            // forced flag.
            ret = versionNewer && !needDownload && needUpdateDaily && fileExists;
        }
        return ret;
    }
}
