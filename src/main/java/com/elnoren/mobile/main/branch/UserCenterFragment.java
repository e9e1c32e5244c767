package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * The logged-in user's own page: name and unit.
 */
public class UserCenterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_simple_info, container, false);
        UserInfo user = LoginManager.getInstance(getContext()).getUserInfo();
        UnitInfo unit = LoginManager.getInstance(getContext()).getUnitInfo();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(user == null ? "" : user.getName());
        ((TextView) view.findViewById(R.id.tvContent)).setText(unit == null ? "" : unit.getName());
        return view;
    }
}
