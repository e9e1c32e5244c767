package com.elnoren.mobile.clouddisk.ui;

import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;

import java.util.List;

/**
 * The container the disk's folder screens live in: it keeps the files checked across folders,
 * and tells the screens when they should show that selection again.
 */
public interface CloudDiskHost {

    interface OnRefreshListener {
        void onRefresh();
    }

    void addSelectedFile(CloudDiskFile1 file);

    List<CloudDiskFile1> getSelectedFiles();

    void setOnRefreshListener(OnRefreshListener listener);
}
