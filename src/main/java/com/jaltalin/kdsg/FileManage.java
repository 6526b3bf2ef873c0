/*
 * Static file helpers working on absolute paths: an existence test, whole-file UTF-8 read and
 * write, and recursive delete. Read and write print any IOException and carry on. A failed read
 * returns an empty string, so callers can't tell a missing file from an empty one.
 */
package com.jaltalin.kdsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频与配置文件的读写
 */
public class FileManage {

    public static boolean fileIsExists(String path, boolean flag) {
        return new File(path).exists();
    }

    public static String readSDFile(String path) {
        try {
            InputStream is = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of file, which ends the loop.
                while ((count = is.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                // Decoded only after every chunk is collected, so a multi-byte character split
                // across two 1024-byte reads still comes out whole.
                return out.toString("UTF-8");
            } finally {
                // Closed in finally so the file handle is released even when a read throws.
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeSDFile(String path, String text) {
        try {
            // Creates the file or truncates an existing one; the parent folder must already exist
            // or an exception is printed and nothing is written.
            OutputStream os = new FileOutputStream(path);
            try {
                os.write(text.getBytes("UTF-8"));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件；目录则删除其内容，deleteThisPath 为 true 时连目录一起删除
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        // null for a plain file or an unreadable folder, which then skips straight to the delete
        // step.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted with true, so whole subtrees go, not just their
                // contents.
                deleteFolderFile(child.getPath(), true);
            }
        }
        // A plain file is always deleted, but a folder only when asked; for example
        // deleteFolderFile(dir, false) empties dir and keeps it.
        if (!file.isDirectory() || deleteThisPath) {
            file.delete();
        }
    }
}
