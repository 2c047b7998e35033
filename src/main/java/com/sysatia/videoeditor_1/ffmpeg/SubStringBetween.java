package com.sysatia.videoeditor_1.ffmpeg;

/**
 * Picks a value out of a line of ffmpeg's output, e.g. the frame count between "frame=" and
 * "fps=".
 */
public class SubStringBetween {

    /** The text between the first before and the next after it; "" when either is missing. */
    public static String subStringBetween(String text, String before, String after) {
        // Only the first before counts. Example: "frame=  42 fps=30" gives "  42 " with its spaces
        // kept.
        int start = text.indexOf(before);
        if (start < 0) {
            return "";
        }
        start += before.length();
        // after is searched from the end of before, so text inside before cannot match it; an
        // empty after gives "".
        int end = text.indexOf(after, start);
        if (end < 0) {
            return "";
        }
        return text.substring(start, end);
    }
}
