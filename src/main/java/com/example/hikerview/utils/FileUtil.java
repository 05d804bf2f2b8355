package com.example.hikerview.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /**
     * The file's text, or null when it can't be read.
     */
    public static String fileToString(String path) {
        try {
            // Reads the whole file into memory at once. A missing or unreadable file gives null,
            // not an empty text.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text, creating the folders; null content writes an empty file.
     */
    public static void stringToFile(String content, String path) {
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                // If the folders can't be made, the write below throws. The error is only printed,
                // and the caller is not told.
                dir.mkdirs();
            }
            // Any existing file is overwritten, not appended to.
            Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
