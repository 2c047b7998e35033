package com.sysatia.videoeditor_1.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by the editor's screens (the chosen range in seconds and a few flags) and the
 * file helpers they use.
 */
public class Utilities {
    // Set at class load so My Creations can list videos before the editor has run; EditorActivity
    // sets it again from the same source.
    public static String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    // Relative to rootpath: every tool writes its output here.
    public static String AppFolder = "VEditor/Videos";
    // Relative to AppFolder, so AppFolder + "/" + TempFolder is VEditor/temp, the folder the tools
    // use for their intermediate files.
    public static String TempFolder = "../temp";

    // The chosen range in seconds: TotalTime = MaxTime - MinTime.
    public static float MinTime, MaxTime, TotalTime, TotalFastTime, TotalSlowTime;
    public static float AudioStartTime, AudioTotalTime;
    public static int SplitVideo;
    public static String newRotate = "";
    public static boolean forAct;

    /**
     * Names are lowercased before comparison, so ".MP4" matches too.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".avi", ".mkv", ".vob"};

    /**
     * "m:ss", or "h:mm:ss" from one hour on; a negative time gets one leading minus sign, for
     * example -170000 gives "-2:50".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3725000 gives "1:02:05". Partial seconds are dropped, so 1999 gives "0:01".
        String sign = milliseconds < 0 ? "-" : "";
        long totalSeconds = Math.abs(milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device's locale.
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds);
    }

    /**
     * The remaining time (position minus duration, zero or less) in the same format, with its
     * minus sign in front: -170000 gives "-2:50".
     */
    public static String milliSecondsToTimerReverse(long milliseconds) {
        return milliSecondsToTimer(milliseconds);
    }

    /** Makes the folder, with its parents, under the external storage root. */
    public static boolean createDirIfNotExists(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        // An existing folder gives true; mkdirs returns false when it fails, including when a
        // plain file has that name.
        if (folder.isDirectory()) {
            return true;
        }
        return folder.mkdirs();
    }

    /**
     * Absolute paths of the video files (mp4, avi, mkv, vob, any case) directly in dir, sorted by
     * name; empty when dir does not exist. type is "video", the only kind listed.
     */
    public static ArrayList<String> getfile(File dir, String type) {
        ArrayList<String> files = new ArrayList<String>();
        // listFiles gives null for a missing folder, a plain file or an I/O error.
        File[] list = dir.listFiles();
        if (list == null) {
            return files;
        }
        for (File file : list) {
            // Subfolders are not searched.
            if (file.isFile() && isVideo(file.getName())) {
                files.add(file.getAbsolutePath());
            }
        }
        // String order is case-sensitive: "B.mp4" sorts before "a.mp4".
        Collections.sort(files);
        return files;
    }

    /** The same list as getfile for a folder relative to rootpath. */
    public static ArrayList<String> listAllVideos(String folder) {
        return getfile(new File(rootpath + "/" + folder), "video");
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the frame as a JPEG named by the time, e.g. Snap_20240101_120000_123.jpg, in
     * rootpath/VEditor/Snapshots. Returns the file, or null if it could not be written.
     */
    public static File SaveScreenShot(Bitmap bitmap) {
        File folder = new File(rootpath + "/VEditor/Snapshots");
        // The result is ignored; a folder that cannot be made shows up as the IOException below.
        folder.mkdirs();
        // The milliseconds keep two shots taken within one second apart.
        String name = "Snap_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(folder, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes the file, or the folder and everything in it. */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        // A plain file lists as null, and a folder's children are deleted first because
        // File.delete only removes an empty folder.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteRecursive(child);
            }
        }
        // The result is ignored, so anything that cannot be deleted stays without notice.
        fileOrDirectory.delete();
    }
}
