package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/**
 * The screens a fragment opens inside its own container: push shows a fragment over it, and back
 * (the host activity's) returns to it.
 */
public class FragmentStack {

    private final Fragment owner;

    FragmentStack(Fragment owner) {
        this.owner = owner;
    }

    public void push(Fragment fragment) {
        owner.getFragmentManager().beginTransaction().hide(owner).add(owner.getId(), fragment)
                .addToBackStack(null).commit();
    }
}
