package com.elnoren.mobile.clouddisk.ui;

import com.elnoren.mobile.app.ContainerFragment;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

/**
 * A container of the disk's folder screens: it holds the files checked in pick mode across all
 * folders, and refreshes the screens when one is popped.
 */
public class CloudDiskHostFragment extends ContainerFragment implements CloudDiskHost {

    private final List<CloudDiskFile1> selectedFiles = new ArrayList<CloudDiskFile1>();
    private final List<OnRefreshListener> refreshListeners = new ArrayList<OnRefreshListener>();

    @Override
    public void addSelectedFile(CloudDiskFile1 file) {
        selectedFiles.add(file);
    }

    @Override
    public List<CloudDiskFile1> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListeners.add(listener);
    }

    @Override
    public boolean onBackPressed() {
        boolean popped = super.onBackPressed();
        if (popped) {
            for (OnRefreshListener listener : new ArrayList<OnRefreshListener>(refreshListeners)) {
                listener.onRefresh();
            }
        }
        return popped;
    }
}
