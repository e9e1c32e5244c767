package com.elnoren.mobile.app;

/**
 * A screen that lives in a {@link ContainerFragment} and opens its next levels there.
 */
public class ChildFragment extends BaseFragment {

    /** The container this fragment was added to. */
    public ContainerFragment getContainer() {
        return (ContainerFragment) getParentFragment();
    }
}
