package com.dordevo.m4a2mp3ctr.model;

/**
 * One listed audio file: its name, its path and the detail text shown under the name.
 */
public class M4a_M4aFile {
    String fileName;
    String filePath;
    String date;

    public M4a_M4aFile(String fileName, String filePath, String date) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.date = date;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDate() {
        return date;
    }
}
