/*
 * Shows the user's groups, each with a share value, and saves those values. onCreateView builds
 * the list and starts GroupApiCalls.loadMyNot3Groups with obMyGroups. update(), as that
 * observable's Observer, fills VisibilityAdapter from getMyUserGroups, and when there is nothing
 * to show it offers only a way back. The toolbar save button sends every group through
 * VisibilityApiCalls.saveGroupVisibility, but only when at least one group's share is not 0, then
 * confirms with a dialog that pops the back stack.
 */
package com.rentalin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.UserSettingsActivity;
import com.rentalin.adapter.VisibilityAdapter;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.api_calls.VisibilityApiCalls;
import com.rentalin.model.Observable;

import java.util.Observer;

/**
 * Must be hosted in UserSettingsActivity, because onResume casts its activity to it. It must also
 * be on a back stack, because every exit path here pops it.
 */
public class VisibilityFragment extends Fragment implements Observer {

    private View view;
    private GroupApiCalls groupApiCalls;
    private VisibilityApiCalls visibilityApiCalls;
    private VisibilityAdapter visibilityAdapter;
    private Observable obMyGroups;
    private RecyclerView groupsVisibilityRecyclerView;
    private ContentLoadingProgressBar loadingProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.visibility_fragment, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the save
        // button does not appear.
        setHasOptionsMenu(true);
        groupApiCalls = new GroupApiCalls();
        groupsVisibilityRecyclerView = view.findViewById(R.id.groupsVisibilityRecyclerView);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);

        // The list stays hidden and the progress bar visible until update() runs.
        setFormVisibility(false);

        visibilityAdapter = new VisibilityAdapter(new View.OnClickListener() {
            @Override
            //Recyclerview  for visibilty for all groups
            public void onClick(View v) {
                // Row taps only log; at save time the share values are read back from the
                // adapter's items.
                Log.d("SocialApp", "Item clicked");
            }
        });
        //linearlayout manager to order the recyclerViews
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        groupsVisibilityRecyclerView.setLayoutManager(linearLayoutManager);
        groupsVisibilityRecyclerView.setAdapter(visibilityAdapter);
        obMyGroups = new Observable();
        // Added before the load starts so that its completion reaches update().
        obMyGroups.addObserver(this);
        String apiKey= RestHelper.getApiKey(getContext());
        groupApiCalls.loadMyNot3Groups(apiKey, obMyGroups);

        // Only the save action uses this.
        visibilityApiCalls = new VisibilityApiCalls();

        return view;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //Menu toolbar
        inflater.inflate(R.menu.visibility_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // home is the toolbar's up arrow, which leaves without saving.
        if (itemId == android.R.id.home) {
            //for the toolbar back button
            getFragmentManager().popBackStack();
        } else if (itemId == R.id.toolbar_save) {
            //for the toolbar save button
            //checks if atleast one recyclerview item has a value above 0, so that it willl update
            boolean found = false;
            // Example: shares 0, 2, 0 stop the scan at index 1, and then all three groups are
            // saved, including the two with 0. Shares 0, 0 save nothing and show the toast.
            for (int i = 0, size = visibilityAdapter.getItemCount(); i < size; i++) {
                ApiUserGroup userGroup = visibilityAdapter.getItemByPosition(i);
                if(!userGroup.getShare().equals(0)){
                    found = true;
                    break;
                }
            }
            //if there is at least one recyclerview item above 0 it will update all items
            if(found == true){
                int i =0;
                for (int size = visibilityAdapter.getItemCount(); i < size; i++) {
                    ApiUserGroup userGroup = visibilityAdapter.getItemByPosition(i);
                    // One call per group, re-reading the key and context each time. The dialog
                    // below is built right after the loop and does not depend on how the calls
                    // turn out.
                    visibilityApiCalls.saveGroupVisibility(RestHelper.getApiKey(getContext()), getContext(), userGroup, getActivity());
                }
                //DialogBox that tells the user the changes are saved
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable, so the only way out is OK, which pops this fragment.
                builder.setMessage(R.string.saveChanges)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            //if the user goes to back to home page pop
                            public void onClick(DialogInterface dialog, int id) {
                                getFragmentManager().popBackStack();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                //if there is no 1 recyclerview item
                //display Toast message
                Toast.makeText(getActivity(), R.string.selectAtleastOne, Toast.LENGTH_LONG).show();
            }
        }
        // Every item also goes through the default handling, including home and save after they
        // are handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        ((UserSettingsActivity)getActivity()).getSupportActionBar().setTitle(R.string.visibility_title);
    }

    private void setFormVisibility(boolean loadingFinished) {
        groupsVisibilityRecyclerView.setVisibility(loadingFinished ? View.VISIBLE : View.GONE);

        //progressbar only visible when loading data
        loadingProgressBar.setVisibility(loadingFinished ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        // Any notification counts as finished, so the list is shown whatever the load reported.
        setFormVisibility(true);
        if(visibilityAdapter != null){
            visibilityAdapter.setItems(groupApiCalls.getMyUserGroups());

            // With no groups there is nothing to save, so the non-cancelable dialog only offers
            // Back, which pops this fragment.
            if(visibilityAdapter.getItemCount() ==0){
                //DialogBox shown when there are no groups to set the visibility for
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.atleastOne)
                        .setCancelable(false)
                        .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                            //if the user goes to back to home page pop
                            public void onClick(DialogInterface dialog, int id) {
                                getFragmentManager().popBackStack();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            loadingProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still under way must not reach this fragment once it has left its screen.
        obMyGroups.deleteObserver(this);
        // Runs after the observer is removed, so a load that finishes later cannot change these
        // views again.
        view.setVisibility(View.VISIBLE);
        groupsVisibilityRecyclerView.setVisibility(View.GONE);
    }

}
