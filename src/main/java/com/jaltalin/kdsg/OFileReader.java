/*
 * Reads a whole text file into memory when constructed, then hands out lines one at a time through
 * a cursor that readInteger advances.
 */
package com.jaltalin.kdsg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按行读取文件
 */
public class OFileReader {

    private final List<String> lines = new ArrayList<String>();
    private int index = 0;

    /**
     * The file is read eagerly, so an IOException surfaces here, and the reader is closed in
     * finally either way.
     */
    public OFileReader(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
    }

    public boolean hasMoreLine() {
        return index < lines.size();
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * 下一行作为整数
     */
    public int readInteger() {
        // Trims the line before parsing. Text that is not a number throws NumberFormatException,
        // and reading past the last line throws, so check hasMoreLine first.
        return Integer.parseInt(lines.get(index++).trim());
    }

    /**
     * Drops the lines without resetting the cursor, so hasMoreLine is false afterwards.
     */
    public void close() {
        lines.clear();
    }
}
