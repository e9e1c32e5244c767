package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.unit.UnitInfo;

/**
 * The logged-in user's own page: the profile the server gives, the unit, and sharing the app.
 */
public class UserCenterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        final TextView nameView = (TextView) view.findViewById(R.id.tvTitle);
        UnitInfo unit = LoginManager.getInstance(getContext()).getUnitInfo();
        ((TextView) view.findViewById(R.id.tvContent)).setText(unit == null ? "" : unit.getName());
        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareHelper(getActivity()).share();
            }
        });
        UserProfileLoader profileLoader = new UserProfileLoader();
        profileLoader.setCallback(new UserProfileLoader.ProfileCallback() {
            @Override
            public void onProfileLoaded(UserProfile profile) {
                if (!isFinishing() && profile != null) {
                    nameView.setText(profile.getName());
                }
            }
        });
        profileLoader.loadUserProfile(getContext(), getLoaderManager());
        return view;
    }
}
