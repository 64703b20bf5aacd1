package com.rentalin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.GroupDetailsActivity;
import com.rentalin.MainActivity;
import com.rentalin.R;
import com.rentalin.adapter.GroupsAdapter;
import com.rentalin.adapter.GroupsFragmentAdapter;
import com.rentalin.api.ApiGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.model.GoogleApiLocation;
import com.rentalin.model.Group;
import com.rentalin.model.Observable;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Group fragment, here the first 3 lists are created with groups, the groups you're a member off, the groups you can currently see and the search option
 * With METHODS: onCreateView, onActivityCreated, onResume, update, onCreateOptionsMenu, onDestroy, onOptionsItemSelected
 */
public class GroupsFragment extends Fragment implements Observer {

    //Declare the variables
    private LinearLayout errorLayout;
    private TextView errorTv;
    private Menu menu;
    private boolean Loaded = false;
    private View view;
    private RecyclerView groupsRecyclerView, searchGroupsRecyclerView;
    private GroupApiCalls groupApiCalls;
    private String apiKey, groupQuery = "";
    private ContentLoadingProgressBar loadingProgressBar;
    private GroupsFragmentAdapter groupsAdapter;
    private GroupsAdapter searchGroupsAdapter;
    private Observable obMyGroups, obNearbyGroups, obSearchGroups, obLocation;
    private SearchView search;
    /**
     * Milliseconds of typing pause before a search request is sent; every keystroke restarts this
     * wait.
     */
    final int TYPING_TIMEOUT = 2000;
    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * typingTimeout runs where views may be touched.
     */
    final Handler timeoutHandler = new Handler();
    private boolean gotLocation = false;
    private ExtendedFloatingActionButton searchButton;
    private View searchView;
    private GoogleApiLocation googleApiLocation;


    /**
     * Static onject statement of this class
     * @return this object
     */
    public static GroupsFragment newInstance() { return new GroupsFragment();  }


    /**
     * Inflates this view, gets the search menu button and add a click listener to the button
     * @param inflater object that inflate the layout
     * @param container the view that has to change
     * @param savedInstanceState if the fragment is being reinitialized from a previous saved state
     * @return view that will be shown
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.groups_fragment, container, false);
        //Set the observe and create an object of it
        obLocation = new Observable();
        // The fragment also observes location results; update() is the single handler for
        // location, my groups, nearby groups and search results.
        obLocation.addObserver(this);
        //Create the googlApiLocattion
        googleApiLocation =  new GoogleApiLocation(getContext(), obLocation);

        searchButton = view.findViewById(R.id.floatingSearchButton);
        // The click only works once onCreateOptionsMenu has stored menu; performIdentifierAction
        // goes through onOptionsItemSelected and so into searchClick().
        if (searchButton != null) {
            //When the button is clicked open that close the toolbar and search layout that was enable at the toolbar
            searchButton.setOnClickListener(view -> menu.performIdentifierAction(R.id.toolbar_search, 0));
        }

        return view;
    }

    /**
     * Acitivity of this fragment becomes active, then load other Apiconnections, get createing views and parse data to custom adapters
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enable the option menu by overriding the methods of onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);

        groupApiCalls = new GroupApiCalls();
        // The new calls hold no groups yet, so the location and the nearby groups are asked for
        // again, also when refresh() rebuilds the view.
        Loaded = false;
        gotLocation = false;

        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        groupsRecyclerView = view.findViewById(R.id.myGroupsRecyclerView);

        // Maps the tapped row back to its adapter position; rows for which getItemByPosition
        // returns null open nothing.
        groupsAdapter = new GroupsFragmentAdapter(view -> {
            int position = groupsRecyclerView.getChildLayoutPosition(view);
            Group group = groupsAdapter.getItemByPosition(position);

            if(group != null) {
                Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);

                // Only the id is sent, under the key "group", which the details activity has to
                // read.
                intent.putExtra("group", group.getId());

                startActivity(intent);
            }
        });
        //Set a linear lyout manager which will be liked to the recyclerview groupsRecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        groupsRecyclerView.setLayoutManager(linearLayoutManager);
        groupsRecyclerView.setAdapter(groupsAdapter);

        // All three observables exist before onResume starts any load, since onActivityCreated
        // runs first.
        obMyGroups = new Observable();
        obMyGroups.addObserver(this);

        obNearbyGroups = new Observable();
        obNearbyGroups.addObserver(this);

        obSearchGroups = new Observable();
        obSearchGroups.addObserver(this);

        apiKey = RestHelper.getApiKey(getContext());

        // Relies on the fragment view already being in its container here, otherwise getParent()
        // returns null.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // The search layout of an earlier view of this fragment is taken out first, so refresh()
        // does not pile them up; on the first view there is none and nothing is removed.
        viewGroup.removeView(searchView);
        int index = viewGroup.indexOfChild(view);

        searchView = getLayoutInflater().inflate(R.layout.group_search, viewGroup, false);

        // The search layout becomes a sibling just before the fragment view in the same container;
        // the two are swapped by visibility, not by a fragment transaction.
        viewGroup.addView(searchView, index);

        searchView.setVisibility(View.GONE);

        searchGroupsRecyclerView = searchView.findViewById(R.id.groupSearchRecyclerView);

        searchGroupsAdapter = new GroupsAdapter(view -> {
            int position = searchGroupsRecyclerView.getChildLayoutPosition(view);
            Group group = searchGroupsAdapter.getItemByPosition(position);

            if(group != null) {
                Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);

                intent.putExtra("group", group.getId());

                startActivity(intent);
            }
        });

        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());

        searchGroupsRecyclerView.setLayoutManager(searchLayoutManager);
        searchGroupsRecyclerView.setAdapter(searchGroupsAdapter);

        errorLayout = view.findViewById(R.id.errorLayout);
        errorTv = view.findViewById(R.id.errorMessage);
        // Tapping the error message rebuilds the fragment so everything is loaded again.
        errorLayout.setOnClickListener(view -> refresh());

        // Spinner shown and list hidden until the first update() arrives.
        setFormVisibility(false);
    }

    /**
     * Refresh the fragment state by detaching and re-attaching this fragment
     */
    private void refresh() {
        // Detach then attach destroys and recreates this fragment's view without removing the
        // fragment, so its view setup runs again. They go in two transactions, because within one
        // the fragment manager cancels them out and nothing is loaded again.
        getFragmentManager()
                .beginTransaction()
                .detach(GroupsFragment.this)
                .commitNow();
        getFragmentManager()
                .beginTransaction()
                .attach(GroupsFragment.this)
                .commitNow();
    }

    /**
     * When the user return to this fragment it will load the toolbar title according to this fragment and it will load the necessary API call
     */
    @Override
    public void onResume() {
        // The title cast requires MainActivity as host. My groups are reloaded on every resume.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_groups);
        // When my groups come back empty the search hint is shown; update() hides it again once
        // groups exist.
        groupApiCalls.loadMyGroups(apiKey, obMyGroups, () -> {
            if(groupApiCalls.getMyGroups().isEmpty()){
                view.findViewById(R.id.searchGroups).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Depending the boolean value will make the form visibke or not
     * @param visible
     */
    private void setFormVisibility(boolean visible) {
        groupsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * When are created a observable.notifyobservers this method will be called
     * @param observable
     * @param o
     */
    @Override
    public void update(java.util.Observable observable, Object o) {

        // Checked on every notification, so the permission message follows the static flag at the
        // moment any result arrives.
        if (MainActivity.permissionGranted) {
            errorLayout.setVisibility(View.GONE);
        } else {
            if(getActivity() != null)
                errorLayout.setVisibility(View.VISIBLE);
        }

        // The list is rebuilt from scratch each time: a title row, my groups, a second title row,
        // nearby groups. With 2 own and 3 nearby groups that is 7 rows, titles at positions 0 and
        // 3.
        ArrayList<Group> groups = new ArrayList<>();

        // A title row is a Group around an empty ApiGroup with only its title set.
        Group myGroups = new Group(new ApiGroup());

        //Check if this fragment is atached to a activity
        if (getActivity() != null) {
            //Make a string object from strings.xml named my_groups
            myGroups.setTitle(getResources().getString(R.string.my_groups));
            //Get the data from the groups method from groupApiCalls and add it to the groups ArrayList
            groups.add(myGroups);

            if (!groupApiCalls.getMyGroups().isEmpty()) {
                groups.addAll(groupApiCalls.getMyGroups());
                view.findViewById(R.id.searchGroups).setVisibility(View.GONE);
            }

            Group nearbyGroups = new Group(new ApiGroup());

            nearbyGroups.setTitle(getResources().getString(R.string.nearby_groups));

            groups.add(nearbyGroups);

            if (!groupApiCalls.getGroupsNearby().isEmpty()) {
                groups.addAll(groupApiCalls.getGroupsNearby());
            }

            groupsAdapter.setItems(groups);

            //Check if no location is known yet and it was not requested before
            if ((googleApiLocation == null || googleApiLocation.getLatitude() == null) && !gotLocation) {

                //Set the googleApiLocation to get the location from user device
                googleApiLocation = new GoogleApiLocation(getContext(), obLocation);
                // Location is requested at most once per fragment view; gotLocation stays true
                // even if no location comes back, so nothing here retries.
                googleApiLocation.getLocation();

                //Make the boolean true so the next time if the user runs this process it wont run again
                gotLocation = true;
            }

            //If the location are given first it will get its value from the googleApiLocation method and the check if it is not loaded
            if (googleApiLocation.getLatitude() != null && googleApiLocation.getLongitude() != null && !Loaded) {
                // Nearby groups are requested once, when both coordinates are known. Their arrival
                // notifies obNearbyGroups and runs update() again, which then adds them. The
                // coordinates are strings; Double.parseDouble throws on non-numeric text.
                String apiKey = RestHelper.getApiKey(getContext());

                //Load the nearby groups for the current location
                groupApiCalls.loadGroupsNearby(apiKey, obNearbyGroups, Double.parseDouble(googleApiLocation.getLatitude()), Double.parseDouble(googleApiLocation.getLongitude()));

                //Locatio are loaded so the next time when this process run it will not check the locations becasue it is already did
                Loaded = true;
            }

            setFormVisibility(true);

            if (searchGroupsAdapter != null) {
                // Search results are pushed on every notification, including those for my or
                // nearby groups, and the spinner is hidden then even if a search is still pending.
                searchGroupsAdapter.setItems(groupApiCalls.getMySearchGroups());
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the toolbar menu with the search action
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Create the menu
        inflater.inflate(R.menu.group_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.toolbar_search);

        // The menu item's action view must be the androidx SearchView, or this cast fails.
        search = (SearchView) searchMenuItem.getActionView();

        // Kept so the floating search button can trigger the same menu item.
        this.menu = menu;

        //you can set the background for the action view using menu
        search.findViewById(androidx.appcompat.R.id.search_edit_frame).setBackgroundResource(R.drawable.bg_white_rounded);

        //you can set the color of your hint text for the action view using menu
        TextView searchText = search.findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setTextColor(Color.BLACK);
        searchText.setHighlightColor(Color.BLACK);
        searchText.setHintTextColor(Color.GRAY);

        //set color for close button if you need
        ImageView closeIcon = search.findViewById(androidx.appcompat.R.id.search_close_btn);

        closeIcon.setColorFilter(Color.BLACK);

        // Listen to changes of the search query
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            //Search as you type with timeout
            @Override
            public boolean onQueryTextChange(String newText) {
                //Remove messages from the queue
                timeoutHandler.removeCallbacks(typingTimeout);
                // Debounce: each change cancels the pending search and schedules it again 2000 ms
                // later. Typing "abc" quickly sends a single request, for "abc", two seconds after
                // the last key.
                timeoutHandler.postDelayed(typingTimeout ,TYPING_TIMEOUT);

                // typingTimeout reads this field when it fires, so only the latest text is
                // searched.
                groupQuery = newText;

                //If the search query was empty or not
                if(!groupQuery.equals("")){
                    loadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                }

                // Earlier results are dropped at once; the search list itself is only refreshed in
                // update().
                groupApiCalls.clearSearchGroup();

                return true;
            }

            // Submit is consumed without extra work; searching happens only through the typing
            // timeout.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

        // When the search view is closed, hide the loading bar and clear the search results
        search.setOnCloseListener(() -> {
            loadingProgressBar.setVisibility(View.GONE);
            groupApiCalls.clearSearchGroup();

            // false keeps the SearchView default of clearing the text and dismissing the field.
            return false;
        });

        //Show or hide the keyboard when the toolbar search field gains or loses focus
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> {

            //Get the inputmethod manager
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (hasFocus) {
                //Show the virtual keyboard
                imm.showSoftInput(v.findFocus(), InputMethodManager.SHOW_FORCED);
            } else {
                //Hide the keyboard when the search field loses focus
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        //If the menu object was expanding then return true
        menu.findItem(R.id.toolbar_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            //If the menu object was collapsing then return true and change the view layout back to the one that we started from
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing without submitting still fires onQueryTextChange with "", which hides
                // the spinner and clears results; the timeout then sees an empty query and sends
                // nothing.
                search.setQuery("", false);

                view.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);

                // true lets the collapse proceed after the two layouts are swapped back.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When the fragment will be called to its end
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The search layout sits in the parent container, outside this fragment's view, so it must
        // be hidden here or it stays on screen after the fragment is gone.
        view.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * Runs only after TYPING_TIMEOUT ms without typing. An empty query sends no request; results
     * return through obSearchGroups into update().
     */
    final Runnable typingTimeout = new Runnable() {
        public void run() {
            //Assign the query un a local variable
            final String query = groupQuery;

            //Check if the query was empty or not
            if(!query.equals("")){
                //Get the apikey
                String apiKey = RestHelper.getApiKey(getContext());
                groupApiCalls.loadMySearchGroups(query, apiKey, obSearchGroups);
            }
        }
    };

    /**
     * If a menuitem was pressed from this menu the this method will executed
     * @param item
     * @return true to indicate that it has consumed it
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Open the search layout when the search item was pressed
        if (item.getItemId() == R.id.toolbar_search) {
            searchClick();
        }

        // Returns true for every item, so no selection reaches the activity or other fragments.
        return true;
    }

    /**
     * If the search toolbar item was pressed this method will set different visibilities, the layout will change
     */
    private void searchClick() {
        // Swaps the fragment view for the sibling search layout added in onActivityCreated.
        this.view.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        // Clearing focus before requesting it makes the field gain focus anew, so the focus
        // listener fires and shows the keyboard.
        search.setFocusable(true);
        search.clearFocus();
        search.setQueryHint("Type hier de groepsnaam...");
        search.requestFocusFromTouch();
    }
}
