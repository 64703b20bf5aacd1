/*
 * Shows the account settings screen with two list buttons: one swaps in the visibility settings,
 * and the other asks SettingsApiCalls to delete the account with the stored API key. onResume sets
 * the toolbar title by casting the host to UserSettingsActivity, so this fragment must be hosted
 * by that activity.
 */
package com.rentalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rentalin.R;
import com.rentalin.UserSettingsActivity;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.SettingsApiCalls;
import com.rentalin.control.ListButton;

public class SettingsFragment extends Fragment {

    SettingsApiCalls settingsApiCalls;

    //Visiblity button defined
    ListButton visibilityButton;
    ListButton deleteAccountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        visibilityButton = view.findViewById(R.id.visiblityButton);
        deleteAccountButton = view.findViewById(R.id.deleteAccountButton);

        settingsApiCalls = new SettingsApiCalls();

        // A listener is only attached when the layout contains the button, so a missing button is
        // skipped instead of failing.
        if(visibilityButton != null) {
            visibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The visibility screen replaces the content area and is put on the back
                    // stack, so Back returns to these settings.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.screenContent, new VisibilityFragment())
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        if(deleteAccountButton != null) {
            deleteAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The API key is read at click time, so the delete call uses the key stored at
                    // that moment.
                    String apiKey = RestHelper.getApiKey(getActivity());

                    settingsApiCalls.DeleteAccount(apiKey, getContext(), getActivity());
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserSettingsActivity) getActivity()).getSupportActionBar().setTitle(R.string.usersettings_title);
    }
}
