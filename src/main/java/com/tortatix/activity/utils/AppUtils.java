package com.tortatix.activity.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * The lines of the file pw_act_debug in the app's external files folder, where a tester puts
     * the debug switch; empty when there is no such file.
     */
    public static List<String> getDebugFlags(Context context) {
        List<String> flags = new ArrayList<>();
        File dir = context.getExternalFilesDir(null);
        File file = dir == null ? null : new File(dir, "pw_act_debug");
        if (file == null || !file.isFile()) {
            return flags;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    flags.add(line.trim());
                }
            }
        } catch (Exception e) {
            // An unreadable file counts as no flags.
        }
        return flags;
    }
}
