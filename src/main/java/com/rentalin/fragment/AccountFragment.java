/*
 * Account tab that leads to three places. Profile editing and user settings open as separate
 * activities, while the about text replaces this fragment in MainActivity's container and is put
 * on the back stack. onResume sets the action bar title on every resume, which matters after Back
 * because AboutFragment sets its own title.
 */
package com.rentalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rentalin.MainActivity;
import com.rentalin.ProfileEditActivity;
import com.rentalin.R;
import com.rentalin.UserSettingsActivity;

/**
 * The account tab: entries to edit the profile, to the settings and to the about text.
 */
public class AccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_fragment, container, false);

        view.findViewById(R.id.account_edit).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ProfileEditActivity.class)));
        view.findViewById(R.id.settingsButton).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), UserSettingsActivity.class)));
        // The about text takes this tab's place in MainActivity's container; Back returns here.
        view.findViewById(R.id.aboutButton).setOnClickListener(v ->
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new AboutFragment())
                        .addToBackStack(null)
                        .commit());

        return view;
    }

    /**
     * Runs again when Back pops the about text, so the account title replaces the about title.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_account);
    }
}
