/*
 * SimpleTask that pairs a target server address and a file name with a local java.io.File. All
 * three values are fixed at construction.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

import java.io.File;

public class UploadFileTask extends SimpleTask {

    private String address;
    private String fileName;
    private File file;

    /**
     * fileName is stored apart from file, so nothing here requires it to match file.getName().
     */
    public UploadFileTask(String address, String fileName, File file) {
        this.address = address;
        this.fileName = fileName;
        this.file = file;
    }

    public String getAddress() {
        return address;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

}
