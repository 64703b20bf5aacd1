package com.rentalin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.api.RestHelper;
import com.rentalin.model.User;

import java.util.List;

/**
 * What the group tests set up through the app's own services, and finding a row on screen.
 */
final class GroupSteps {
    private GroupSteps() {
    }

    static List<User> members(String token, String groupId) throws Exception {
        return RestHelper.getInstance().getGroupsService().groupDetails("Bearer " + token, groupId)
                .execute().body().getGroups().get(0).getMembers();
    }

    /** The shown row (or row part) whose text1 reads the given text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text1 = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text1 != null && text.contentEquals(text1.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
