// Stand-in for the app-time recorder SDK: records how long each launch of the app lived (ms),
// kept in the app's files as atr/survive_times ("ms,ms,...", newest first). The launch that makes
// the provider is recorded as it goes (every 500 ms, up to 10 s); getSurviveTimes gives the
// launches before it. With a null Context it takes the process's Application.
package com.netease.ntunisdk.atr;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SurviveTimeProvider {
    private static final int KEPT = 10;
    private static SurviveTimeProvider instance;
    private final File file;
    private final int[] past;

    private SurviveTimeProvider(File file) {
        this.file = file;
        this.past = read(file);
        final long start = SystemClock.elapsedRealtime();
        write(0);
        Thread recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                for (long alive = 0; alive < 10000; alive = SystemClock.elapsedRealtime() - start) {
                    write((int) alive);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "SurviveTimeProvider");
        recorder.setDaemon(true);
        recorder.start();
    }

    public static synchronized SurviveTimeProvider getInstance(Context context) {
        Context ctx = context != null ? context : currentApplication();
        if (ctx == null) {
            return new SurviveTimeProvider(null);
        }
        File file = new File(ctx.getFilesDir(), "atr/survive_times");
        if (instance == null || !file.equals(instance.file)) {
            instance = new SurviveTimeProvider(file);
        }
        return instance;
    }

    /** How long the earlier launches lived (ms), newest first. */
    public int[] getSurviveTimes() {
        return past.clone();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static int[] read(File file) {
        List<Integer> times = new ArrayList<>();
        if (file != null && file.exists()) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                for (String s : new String(bytes, StandardCharsets.UTF_8).trim().split(",")) {
                    if (!s.trim().isEmpty()) {
                        times.add(Integer.parseInt(s.trim()));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        int[] result = new int[times.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = times.get(i);
        }
        return result;
    }

    private synchronized void write(int alive) {
        if (file == null) {
            return;
        }
        StringBuilder text = new StringBuilder().append(alive);
        for (int i = 0; i < past.length && i < KEPT - 1; i++) {
            text.append(',').append(past[i]);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }
}
