/*
 * Builds the current user's own page from the login state. The avatar comes from the user info's
 * URL, and tapping it opens the upload choice inherited from the parent fragment. The unit's name
 * fills the content line, and the share button starts sharing. The title is filled later, when the
 * profile loader reports the user's profile. After an upload, showMessage toasts the outcome and
 * reloads the avatar only on success.
 */
package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AvatarUploadFragment;
import com.elnoren.mobile.unit.UnitInfo;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

/**
 * The logged-in user's own page: the avatar, which a tap offers to change, the profile the server
 * gives, the unit, and sharing the app.
 */
public class UserCenterFragment extends AvatarUploadFragment {

    private ImageView avatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // userInfo is an inherited field; it is set here, before showAvatar reads it below.
        userInfo = LoginManager.getInstance(getContext()).getUserInfo();
        avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        showAvatar();
        // Final so the profile callback below can write the name into it once the profile is
        // loaded.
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
                // The answer may arrive after the page is finishing, so it is dropped then, as is
                // a null profile.
                if (!isFinishing() && profile != null) {
                    nameView.setText(profile.getName());
                }
            }
        });
        profileLoader.loadUserProfile(getContext(), getLoaderManager());
        return view;
    }

    private void showAvatar() {
        // With no user info or an empty URL, nothing is loaded and the layout's own image stays.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvatarUrl())) {
            ImageLoader2.load(getActivity(), userInfo.getAvatarUrl(), avatarView, R.drawable.icon_user_head_portrait);
        }
    }

    @Override
    protected void showMessage(String msg, boolean success) {
        ToastUtil.showToast(getContext(), msg);
        // A failed upload keeps the old avatar; a successful one reloads it from userInfo's URL.
        if (success) {
            showAvatar();
        }
    }
}
