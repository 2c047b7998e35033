/*
 * Runs a bundled ffmpeg binary, at a fixed app-data path, through ProcessBuilder to trim, crop,
 * mute, rotate, resize, speed up or slow down, split, merge, watermark, re-encode and turn clips
 * into GIFs, images or audio. Each method builds one argument list, merges ffmpeg's stderr into
 * stdout and reads and logs every line until end of stream, so the call blocks until ffmpeg closes
 * its output. A failure to start the process is printed, not thrown, except for the list file
 * written before a merge. Many methods take their time range from static fields of Utilities.
 * Three methods share static state in a set order: fpsfrominputvideo sets fpsfromvideo,
 * decodeimageFROMvideo reads it and sets totalFrames, and renameIMAGES reads totalFrames, so
 * frames can be decoded, renumbered in reverse and encoded back by encodeMuteREVERSEvideoSam.
 */
package com.sysatia.videoeditor_1.ffmpeg;

import android.os.Environment;
import android.util.Log;

import com.sysatia.videoeditor_1.util.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods and static fields, so every caller in the process shares the two
 * fields below, and calls made at the same time overwrite each other's values.
 */
public class cmdClass {

    /**
     * Set from the frame count in ffmpeg's last progress line by decodeimageFROMvideo and read by
     * renameIMAGES; it stays 0 until a decode has parsed that line.
     */
    public static int totalFrames;
    /**
     * Set by fpsfrominputvideo and passed as the output "-r" of decodeimageFROMvideo; it keeps its
     * old value, or 0.0, when no video stream line with a rate is found.
     */
    public static float fpsfromvideo;
    public static void decodeimageFROMvideo(String path,String outputFILEpath) {

        try {

            // "-ss" and "-t" come before "-i", so they apply to the input and the decode reads
            // only that range; "-r" after the input sets the output rate of the image sequence.
            // outputFILEpath is expected to be an image-sequence pattern that ffmpeg numbers from
            // 1.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", path, "-r", fpsfromvideo + "", outputFILEpath);
            // ffmpeg writes its log to stderr; merging it into stdout lets one reader drain it, so
            // the child cannot block on a full pipe.
            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;



            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.w("", "***" + line + "***");
                // the final progress line carries the total number of decoded frames
                if (line.contains("Lsize")) {
                    // Progress lines pad numbers with spaces, so "frame=  120 fps= 30 ..." becomes
                    // "frame=120fps=30..." and the count sits directly between the two markers,
                    // giving 120.
                    String compact = line.replaceAll("\\s+", "");
                    String frames = SubStringBetween.subStringBetween(compact, "frame=", "fps=");
                    // A value that is not an integer throws NumberFormatException, which the
                    // IOException handler below does not catch.
                    totalFrames = Integer.parseInt(frames);
                    System.out.println("ttfps==" + totalFrames);
                }


            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void encodeMuteREVERSEvideoSam(String fps, String input, String outputFILEpath) {

        try {

            // "-r" and "-vcodec mjpeg" come before "-i", so they describe the input: the numbered
            // images are read as JPEG frames at the given rate. "-t" after the input cuts the
            // output at Utilities.TotalTime seconds.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-r", fps, "-vcodec", "mjpeg",  "-i",  input, "-c:a", "copy", "-preset", "ultrafast", "-t", Utilities.TotalTime + "", outputFILEpath);
            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.w("", "***" + line + "***");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void fpsfrominputvideo(String input) {
        try {
            // With no output file, ffmpeg only prints the input's stream information and then
            // exits, so this run serves only to read that header.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-i", input);
            pb.redirectErrorStream(true);
            Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));

            // The pattern matches any video stream line, with or without a bracketed stream id
            // such as "[0x1]" and a bracketed language tag such as "(eng)".
            Pattern p = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Video");
            // The rate is the number before " fps", or before " tbr" on a line that gives no fps,
            // wherever it stands in the line: a bitrate or other fields before it may be missing.
            Pattern rate = Pattern.compile("([\\d.]+) (fps|tbr)");

            String line;
            while ((line = br.readLine()) != null) {
                Matcher m = p.matcher(line);
                // find() rather than matches() is used, so the pattern only has to match a part of
                // the line at or after its start.
                if (m.find()) {
                    System.out.println("MATCH");
                    // Only the first stream with an eng, und or no language tag goes through the
                    // whitespace-free path; other video streams use the parse below.
                    if (line.startsWith("    Stream #0:0(eng): Video:") || line.startsWith("    Stream #0:0(und): Video:") || line.startsWith("    Stream #0:0: Video:")) {
                        // tt is only printed; the parse below reads the original line.
                        String tt = line.replaceAll("\\s+", "");
                        System.out.println(tt);
                        // The rate field as "25fps", or "25tbr" when the line gives no fps value;
                        // "" when the line gives neither.
                        Matcher field = rate.matcher(line);
                        // Example: "Video: h264, yuv420p, 1920x1080, 30 fps, 30 tbr" gives
                        // "30fps"; a line that has only "..., 25 tbr, ..." gives "25tbr".
                        String tbr = field.find() ? field.group(1) + field.group(2) : "";
                        System.out.println("TBR line--"+tbr);
                        if (tbr.endsWith("tbr")){
                            // group(1) is still valid here because the matcher found its match on
                            // the line just above.
                            String fps = field.group(1);
                            Log.i("Fps From Uri-" + fps, fps);
                            fpsfromvideo = Float.parseFloat(fps);
                        }else if (!tbr.isEmpty()) {
                            // "30fps".split("fps") leaves ["30"], and "29.97fps" leaves ["29.97"],
                            // which Float.parseFloat reads as 29.97.
                            String[] tbrsplit=tbr.split("fps");
                            String fps=tbrsplit[0];
                            fpsfromvideo=Float.parseFloat(fps);

                        }

                        System.out.println("camera--" + fpsfromvideo);
                    }else {
                        // The loop goes on after a match, so when a file has several video streams
                        // the last one with a rate decides fpsfromvideo.
                        Matcher field = rate.matcher(line);
                        if (field.find()) {
                            System.out.println("FPS---" + field.group(1));
                            fpsfromvideo = Float.parseFloat(field.group(1));
                        }
                    }

                } else {
                    System.out.println("NO MATCH");
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the absolute path of a concat list naming each clip in order; an empty list gives an
     * empty file. The file sits at one fixed path and is truncated on each call.
     */
    private static String generateList(ArrayList<String> vidList) throws IOException {
        File sdCard = Environment.getExternalStorageDirectory();
        File list = new File(sdCard.getPath() + "/VEditor/temp/sample.txt");
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below throws and the exception is passed on to the caller.
        list.getParentFile().mkdirs();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
            for (String vid : vidList) {
                // This uses the concat demuxer's list syntax; a single quote in the path is closed,
                // escaped and opened again.
                writer.write("file '" + vid.replace("'", "'\\''") + "'\n");
                Log.d("", "Writing to list file: file '" + vid + "'");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // print the exception to the console
            throw e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.d("Wrote list file to " + list.getAbsolutePath(), "");
        return list.getAbsolutePath();
    }

    /**
     * An IOException from writing the list reaches the caller, while a failure to start ffmpeg is
     * only printed.
     */
    public static void mergeVideo(ArrayList<String> vidList, String dest) throws IOException {
        // Write the list to the temporary text file and get the absolute path of it
        String listFilePath = generateList(vidList);
        try {
            // "-safe 0" lets the concat demuxer accept absolute paths in the list. "-c copy" joins
            // the streams without re-encoding, so the clips need matching codecs and parameters to
            // play back as one stream.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-f", "concat", "-safe", "0", "-i", listFilePath, "-c", "copy", dest);
            pb.redirectErrorStream(true);

            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String s;

            Log.v("", "---Starting FFMPEG---");

            while ((s = br.readLine()) != null) {
                Log.v("", "***" + s + "***");
            }
            Log.v("", "---Ending FFMPEG---");

        }catch (IOException e1) {
            Log.v("", "SAmple Catch memory");
            e1.printStackTrace();
        }
    }

    /**
     * from and to are String.format patterns with one integer, appended to the external storage
     * path, so each must begin with a slash.
     */
    public static void renameIMAGES(String from, String to) {
        // renames the frames 1..n to n..1, reversing their order
        boolean done = false;
        int number = totalFrames;
        int c = 1;
        while (!done && number > 0) {
            // The frame count comes from totalFrames, so decodeimageFROMvideo must have run
            // first. The loop stops when number reaches zero; with a count of 0 it renames nothing.
            File inFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + (String.format(from, c)));
            // Source index c maps to target totalFrames + 1 - c; with 3 frames, 1 goes to 3, 2 to
            // 2 and 3 to 1.
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + String.format(to, number));
            // The boolean result of renameTo is ignored, so a rename that fails leaves that frame
            // where it was and the loop continues.
            inFile.renameTo(outFile);
            if (--number  == 0){
                done = true;
            }
            c++;
        }
    }

    public static void setframerateFIX(String path, String start, String duration, String size, String outputPath) {

        try {
            Log.i("original", "original");

            // "-r 25" before "-i" forces the input timing. The video is encoded again with h264 at
            // the size given, and only the audio is copied.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", start, "-t", duration, "-r", "25", "-i", path, "-s", size, "-c:v", "h264", "-preset", "ultrafast", "-c:a", "copy", "-strict","-2", outputPath);
            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String s;

            Log.v("", "***Starting FFMPEG***");

            while ((s = br.readLine()) != null) {
                Log.v("", "***" + s + "***");
            }
            Log.v("", "***Ending FFMPEG***");

        }catch (IOException e1) {
            Log.v("", "Catch memory");
            e1.printStackTrace();
        }
    }

    public static void videoTOaddaudio(String videoPath, String audioPath, String outputPath) {

        try {

            // Each "-ss"/"-t" pair comes before its own "-i", so the video and audio inputs are
            // cut separately. The maps take the first video stream of the video and the first
            // audio stream of the audio; the video is copied and the audio is encoded as AAC. The
            // final "-t" ends the output at TotalTime even if the audio range is longer.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", String.valueOf(Utilities.MinTime), "-t", String.valueOf(Utilities.TotalTime), "-i", videoPath, "-ss", Utilities.AudioStartTime+"", "-t", Utilities.AudioTotalTime+"", "-i", audioPath, "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + Utilities.TotalTime, outputPath);
            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }
    public static void videoTOchangeformat(String videoPath, String outputPath) {

        try {
            // The whole file is read with no time range; ffmpeg picks the container from the
            // extension of outputPath, encodes the video with libx264 and handles the audio with
            // the default for that container.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-i", videoPath, "-c:v", "libx264", "-preset", "ultrafast",outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOcrop(String videoPath, float width, float height, float x, float y, String outputPath) {

        try {
            // The floats are written by string concatenation, so width 320, height 240, x 0 and y
            // 0 give "crop=320.0:240.0:0.0:0.0". The cropped video is encoded again while the
            // audio is copied.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-vf", "crop=" +width+ ":" +height+ ":" +x+ ":" +y, "-c:a", "copy", "-preset", "ultrafast",  "-strict", "experimental", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOfast(String videoPath, String filter, String outputPath) {

        try {
            // Here "-t" comes before "-i", so it limits how much input is read, and a speed-up
            // filter then makes a shorter output. The output is set to 12 fps and "-an" drops the
            // audio, which the filter does not retime.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-r", "12", "-vf", filter, "-an", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOgif(String videoPath, String palettePath, String outputPath) {

        try {

            // Second pass of a two-pass GIF: the palette image made by videoTOgifI is input 1.
            // Input 0 is taken to 10 fps and scaled to 320 pixels wide with the height kept in
            // proportion (-1), labelled [x], then mapped onto the palette by paletteuse. Both
            // passes use the same fps and scale, so the palette is built from the frames it
            // colours.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-i", palettePath, "-filter_complex", "fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOgifI(String videoPath, String outputPath) {

        try {

            // First pass of the GIF pair: palettegen writes a single palette image for the range.
            // "-y" overwrites an existing palette file, so videoTOgif reads the palette from the
            // latest run.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-y", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-vf", "fps=10,scale=320:-1:flags=lanczos,palettegen", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOimageseries(String videoPath, String fps, String outputPath) {

        try {
            // The fps filter samples the whole video at the given rate, so "1" gives one image per
            // second; outputPath needs a numbered pattern, such as one with %03d, to produce more
            // than one file.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-i", videoPath, "-vf", "fps=" + fps, outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOmp3(String videoPath, String outputPath) {

        try {
            // "-vn" drops the video and "-acodec copy" keeps the audio bytes as they are, so the
            // output holds the source's audio codec and the container named by outputPath must
            // accept it. "-y" overwrites an existing file.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-y", "-vn", "-acodec", "copy", "-strict", "experimental", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOmute(String videoPath, String outputPath) {

        try {

            // Both steps avoid re-encoding: the video stream is copied and "-an" leaves the audio
            // out.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-vcodec", "copy", "-an", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOresize(String videoPath, String outputSize, String outputPath) {

        try {

            // outputSize goes straight to "-vf", so it must be a complete filter description, such
            // as a scale filter, not a bare size.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-vf", outputSize, "-strict", "experimental", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOrotate(String videoPath, String rotate, String outputPath) {

        try {

            // rotate is likewise a complete "-vf" filter description. The output is fixed at 25
            // fps and encoded with libx264.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-r", "25", "-vf", rotate, "-c:v", "libx264", "-preset", "ultrafast", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void videoTOslow(String videoPath, String filter, String outputPath) {

        try {
            // The output is capped at TotalSlowTime, the chosen range's length times the slow
            // factor, so it covers the chosen range alone.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-i", videoPath, "-t", Utilities.TotalSlowTime+"", "-r", "12", "-vf", filter, "-an", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void videoTOsplit(String videoPath, int segmentSeconds, String outputPath) {

        try {

            // "-map 0" keeps every stream. Because of stream copy, the cuts fall on keyframes near
            // each segmentSeconds mark. Each piece's timestamps restart at 0.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-i", videoPath, "-f", "segment", "-segment_time", segmentSeconds + "", "-reset_timestamps", "1", "-c", "copy", "-map", "0", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOtrim(String videoPath, String outputPath) {

        try {

            // "-c copy" cuts without re-encoding, so the start of the cut depends on where the
            // source has keyframes.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"", "-i", videoPath, "-c", "copy", "-strict", "experimental", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOwatermark(String videoPath, String watermark, String outputPath) {

        try {

            // The second input, the watermark, is drawn over the video by overlay at its default
            // position, the top-left corner. "-pix_fmt yuv420p" sets 4:2:0 chroma for the libx264
            // output.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.sysatia.videoeditor_1/ffmpeg", "-ss", Utilities.MinTime+"", "-t", Utilities.TotalTime+"",  "-i", videoPath, "-i", watermark, "-filter_complex", "'overlay'", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", outputPath);

            pb.redirectErrorStream(true);
            final Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(shellIn));
            String line;
            Log.v("", "***Starting FFMPEG***");
            while ((line = br.readLine()) != null) {
                Log.d("", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
