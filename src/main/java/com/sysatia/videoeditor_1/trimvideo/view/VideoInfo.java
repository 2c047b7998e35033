/*
 * Holds six separate ArrayLists. Each set method appends instead of replacing, each getter returns
 * the live list, so a caller's edits show here, and each clear empties one list only. Index i
 * describes the same clip in every list only while callers append to, insert into and remove from
 * all the lists together; the class does not check their lengths.
 */
package com.sysatia.videoeditor_1.trimvideo.view;

import java.util.ArrayList;

/**
 * Parallel lists, one entry per clip of a merge: the clip's path, its chosen start and length in
 * whole seconds and its frame size, plus the converted clips the merge joins.
 */
public class VideoInfo {
    private ArrayList<String> videoinputpath = new ArrayList<>();
    private ArrayList<String> cmdinputpath = new ArrayList<>();
    private ArrayList<Integer> videominvalue = new ArrayList<>();
    private ArrayList<Integer> videomaxvalue = new ArrayList<>();
    private ArrayList<Integer> videoWidth = new ArrayList<>();
    private ArrayList<Integer> videoHeight = new ArrayList<>();

    public ArrayList<String> getVideoinputpath() {
        return videoinputpath;
    }

    /**
     * Appends, so two calls with one path leave two entries; duplicates are kept.
     */
    public void setVideoinputpath(String path) {
        videoinputpath.add(path);
    }

    public void clearVideoinputpath() {
        videoinputpath.clear();
    }

    public ArrayList<String> getCmdinputpath() {
        return cmdinputpath;
    }

    public void setCmdinputpath(String path) {
        cmdinputpath.add(path);
    }

    public void clearCmdinputpath() {
        cmdinputpath.clear();
    }

    public ArrayList<Integer> getVideominvalue() {
        return videominvalue;
    }

    public void setVideominvalue(int value) {
        videominvalue.add(value);
    }

    /**
     * Inserting shifts later entries right: [3, 7] with add(1, 5) becomes [3, 5, 7]. pos must be 0
     * to size, or ArrayList throws IndexOutOfBoundsException.
     */
    public void addVideominvalue(int pos, int value) {
        videominvalue.add(pos, value);
    }

    /**
     * The int parameter selects ArrayList's remove-by-index overload, not remove-by-value: [3, 5,
     * 7] with remove(1) becomes [3, 7].
     */
    public void removeVideominvalue(int pos) {
        videominvalue.remove(pos);
    }

    public void clearVideominvalue() {
        videominvalue.clear();
    }

    public ArrayList<Integer> getVideomaxvalue() {
        return videomaxvalue;
    }

    public void setVideomaxvalue(int value) {
        videomaxvalue.add(value);
    }

    public void addVideomaxvalue(int pos, int value) {
        videomaxvalue.add(pos, value);
    }

    public void removeVideomaxvalue(int pos) {
        videomaxvalue.remove(pos);
    }

    public void clearVideomaxvalue() {
        videomaxvalue.clear();
    }

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        videoWidth.add(width);
    }

    public void clearVideoWidth() {
        videoWidth.clear();
    }

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        videoHeight.add(height);
    }

    public void clearVideoHeight() {
        videoHeight.clear();
    }
}
