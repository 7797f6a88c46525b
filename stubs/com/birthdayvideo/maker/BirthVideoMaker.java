// Stand-in for the native ffmpeg wrapper library (com.birthdayvideo.maker.BirthVideoMaker), which no
// registry serves here. It runs Debian's ffmpeg (package ffmpeg) as a process with the same command
// line and blocks until ffmpeg exits, so the MP4 is complete when makeBirthVid returns.
package com.birthdayvideo.maker;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BirthVideoMaker {
    private static final String TAG = "BirthVideoMaker";

    public BirthVideoMaker() {
    }

    /**
     * args[0] is the program name the native library expects ("ve"); the rest are ffmpeg's
     * arguments. Returns ffmpeg's exit code (0 on success), or -1 when ffmpeg could not be run.
     */
    public static int makeBirthVid(String[] args) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args).subList(1, args.length));
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            // ffmpeg's log is read to the end so that a full pipe can never stall it.
            String output = readAll(process.getInputStream());
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.e(TAG, "ffmpeg exited with " + exitCode + ":\n" + output);
            }
            return exitCode;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg could not be run", e);
            return -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
