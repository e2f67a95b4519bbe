package com.epson.pulsenseview.utility;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * file operation
 */
public class FileUtils {

    /**
     * Appends a line of text to a file in external storage
     *
     * @param file_name file name relative to the external storage root
     * @param data      text to append
     */
    public static void append(String file_name, String data) {
        // The file opens in append mode, and a line separator follows each data. IOExceptions are
        // printed and not passed on.
        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String fileName = file_name;
            String filePath = rootPath + "/" + fileName;

            FileOutputStream fos = new FileOutputStream(filePath, true);
            try {
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                bw.write(data);
                bw.newLine();

                bw.flush();
                bw.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a byte array to a file in external storage, overwriting it
     *
     * @param file_name file name relative to the external storage root
     * @param data      bytes to write
     */
    public static void writeBytes(String file_name, byte[] data) {
        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String fileName = file_name;
            String filePath = rootPath + "/" + fileName;

            // false truncates the file, so existing contents are replaced.
            FileOutputStream fos = new FileOutputStream(filePath, false);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(data);

                bos.flush();
                bos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
