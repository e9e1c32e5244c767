package com.elnoren.bookshelf.imports;

import java.io.File;

/**
 * A file on the phone picked for import or upload, with its upload state: 0 pending, 1 done,
 * 2 failed.
 */
public class ImportFileInfo extends File {

    private int upload;

    public ImportFileInfo(String path) {
        super(path);
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
