/*
 * Fetches the about text from the server, sending the stored key as a bearer token, and shows it
 * where a loading bar stood. onCreateView keeps the text view and the bar in fields and then
 * enqueues the request. Both callbacks set a text and then call showText, so the bar stays until
 * an answer or a failure arrives. onResume sets the action bar title, which needs MainActivity as
 * the host.
 */
package com.rentalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.rentalin.MainActivity;
import com.rentalin.R;
import com.rentalin.api.ApiAbout;
import com.rentalin.api.RestHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the about text that the server holds, opened from the account tab.
 */
public class AboutFragment extends Fragment {
    /**
     * Set in onCreateView before the request is enqueued, so the callbacks always find them.
     */
    private TextView aboutText;
    private ContentLoadingProgressBar loadingProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        aboutText = view.findViewById(R.id.aboutText);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);

        RestHelper.getInstance().getIndexService()
                .about("Bearer " + RestHelper.getApiKey(getContext()))
                .enqueue(new Callback<ApiAbout>() {
                    @Override
                    public void onResponse(Call<ApiAbout> call, Response<ApiAbout> response) {
                        ApiAbout about = response.body();
                        // A null body, as Retrofit gives for a non-2xx response, or a body without
                        // a general section both fall to the generic warning instead of throwing.
                        if (about != null && about.getGeneral() != null) {
                            aboutText.setText(about.getGeneral().getAbout());
                        } else {
                            aboutText.setText(R.string.warning_wrong);
                        }
                        showText();
                    }

                    @Override
                    public void onFailure(Call<ApiAbout> call, Throwable t) {
                        // Network and parse failures end here; the text is still revealed so the
                        // bar does not spin forever.
                        aboutText.setText(R.string.warning_internet);
                        showText();
                    }
                });

        return view;
    }

    /**
     * Swaps the loading bar for the text; every path through the callbacks ends here.
     */
    private void showText() {
        aboutText.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.about_button);
    }
}
