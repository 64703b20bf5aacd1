/*
 * Builds the home feed of question cards. Each card shows the asker's picture and name (or "U" for
 * the current user), the question title, how long ago it was asked, the groups it went to, and a
 * badge of unread chat messages. setCurrentUser must be called before binding for the user's own
 * questions to be recognised; until then every question is treated as someone else's. The view
 * type comes from each question's other flag, which onBindViewHolder rewrites, and it decides how
 * the unread total is counted and whether a note says the user already replied.
 */
package com.rentalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.api.ApiChatIndividual;
import com.rentalin.api.ApiQuestionGroup;
import com.rentalin.model.Question;
import com.rentalin.model.TimeCalculator;
import com.rentalin.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class HomeQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int MY_QUESTION = 0;
    private final int OTHER_QUESTION = 1;
    /**
     * The adapter keeps the caller's list and writes to its Question objects, since each bind
     * resets the question's other flag.
     */
    private ArrayList<Question> items = new ArrayList<>();
    private ArrayList<Question> myQuestions = new ArrayList<>();
    private ArrayList<Question> otherQuestions = new ArrayList<>();
    private View.OnClickListener listener;
    /**
     * This and context are set again from the parent on each onCreateViewHolder, so binding
     * depends on a holder having been created first.
     */
    private TimeCalculator timeCalc;
    private Context context;
    private User currentUser;

    public HomeQuestionsAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Question> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        context = parent.getContext();
        timeCalc = new TimeCalculator(context);

        View view;
        // Both types inflate the same card layout and share the click listener; they differ only
        // in how onBindViewHolder counts unread messages.
        switch (viewType) {
            case MY_QUESTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_home_adapter, parent, false);
                vh = new QuestionsViewHolder(view);
                view.setOnClickListener(this.listener);
                return vh;
            case OTHER_QUESTION:
                view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_home_adapter, parent, false);
                vh = new QuestionsViewHolder(view);
                view.setOnClickListener(this.listener);
                return vh;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the other flag as it is stored on the question: the value left by the last bind of
        // that question, or the one the data arrived with.
        if (items.get(position).getOther()) {
            return OTHER_QUESTION;
        }

        return MY_QUESTION;
    }

    /**
     * Calculates unread messages of questions
     * Sets user image
     * Group string
     * Time string
     * @param holder the QuestionsViewHolder
     * @param position question position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set other status for user
        if (currentUser != null && items.get(position).getUser().getId().equals(currentUser.getId())) {
            items.get(position).setOther(false);
        } else {
            items.get(position).setOther(true);
        }

        QuestionsViewHolder questionHolder = ((QuestionsViewHolder)holder);
        // Setting the default icon first keeps a recycled card from showing the previous asker's
        // picture while Picasso loads the new one.
        questionHolder.itemImageViewPerson.setImageResource(R.drawable.default_user_icon);

        // Set question creation time
        String questionTime = "";
        try {
            questionTime = timeCalc.getTimeAgo( items.get(position).getDate() );

            // Only the exact result "Gister" is replaced with "Gisteren"; any other value is shown
            // unchanged, and a parse failure leaves the time empty.
            if (questionTime.equals("Gister")) {
                questionTime = "Gisteren";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        questionHolder.questionTextViewTime.setText(questionTime);

        Picasso.get().load(
                items.get(position).getUser().getImage()
        ).placeholder(R.drawable.default_user_icon).into(questionHolder.itemImageViewPerson);

        // Groups string for question
        try {
            String groupsString = getGroupsString(items.get(position).getGroups());
            questionHolder.questionTextViewGroup.setText(groupsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int unreadMessages = 0;
        List<ApiChatIndividual> chats = items.get(position).getChatsObject();

        // Calculate own chat unreadMessages and set time
        // If current user has been responded say on the card
        switch (holder.getItemViewType()) {
            case OTHER_QUESTION: {
                // Add all chat unreadMessages to make total
                for (ApiChatIndividual chat : chats) {
                    // For someone else's question the total adds up every chat's unread count; for
                    // example, chats with 2 and 3 unread give a badge of 5.
                    unreadMessages += chat.getUnreadMessages();

                    // Set a string if current user has been responded to question
                    if (chat.getMessages().size() > 0 && currentUser != null && chat.getResponder().getId().equals(currentUser.getId())) {
                        questionHolder.questionTextViewTime.setText(questionHolder.questionTextViewTime.getText() + "\r\nU heeft gereageerd");
                    }
                }

                // Unread messages are -1 if responders are not shown
                if (items.get(position).getUnreadMessages() == -1) {
                    unreadMessages = 0;
                }
                break;
            }
            case MY_QUESTION: {
                // Unread messages are -1 if responders are not shown
                if (items.get(position).getUnreadMessages() != -1) {
                    // Add all chat unreadMessages to make total
                    for (ApiChatIndividual chat : chats) {
                        unreadMessages += chat.getUnreadMessages();
                    }

                    break;
                }
            }
        }

        // If no unread messages dont show layout
        if (unreadMessages == 0) {
            questionHolder.questionLayoutUnreadMessages.setVisibility(View.GONE);
        } else {
            questionHolder.questionLayoutUnreadMessages.setVisibility(View.VISIBLE);
            questionHolder.questionTextViewUnreadMessages.setText(String.valueOf(unreadMessages));
        }

        String userName;
        // Uses the same ID test as the other flag above, so the user's own cards read "U" instead
        // of their full name.
        if (currentUser != null && items.get(position).getUser().getId().equals(currentUser.getId())) {
            userName = "U";
        } else {
            userName = items.get(position).getUser().getFullName();
        }

        questionHolder.questionTextViewPersonName.setText( userName );
        questionHolder.questionTextViewQuestion.setText(items.get(position).getQuestionTitle());
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Question getItemByPosition(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Summarises the groups: none gives an empty string, one gives its name, and two give "A & B".
     * Three or more give the count, a space and the groups string resource; for example, three
     * groups give "3 " followed by that string.
     */
    private String getGroupsString(List<ApiQuestionGroup> questionGroups) throws ParseException {
        String groupsString;
        if (questionGroups.size() > 2) {
            groupsString = questionGroups.size() + " " + context.getResources().getString(R.string.groups);
        } else  if (questionGroups.size() == 1) {
            groupsString = questionGroups.get(0).getGroup().getName();
        } else if (questionGroups.isEmpty()) {
            groupsString = "";
        } else {
            groupsString = questionGroups.get(0).getGroup().getName() + " & "
                    + questionGroups.get(1).getGroup().getName();
        }

        return groupsString;
    }

    public static class QuestionsViewHolder extends RecyclerView.ViewHolder {

        private TextView questionTextViewQuestion;
        private CircleImageView itemImageViewPerson;
        private TextView questionTextViewPersonName;
        private FrameLayout questionLayoutUnreadMessages;
        private TextView questionTextViewUnreadMessages;
        private TextView questionTextViewTime;
        private TextView questionTextViewGroup;

        public QuestionsViewHolder(View itemView) {
            super(itemView);
            itemImageViewPerson = itemView.findViewById(R.id.user_image);
            questionTextViewPersonName = itemView.findViewById(R.id.user_name);
            questionTextViewTime = itemView.findViewById(R.id.question_time);
            questionTextViewUnreadMessages = itemView.findViewById(R.id.unreadMessagesTextView);
            questionLayoutUnreadMessages = itemView.findViewById(R.id.unreadMessagesLayout);
            questionTextViewQuestion = itemView.findViewById(R.id.question);
            questionTextViewGroup = itemView.findViewById(R.id.question_group);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.titleTextView);
        }
    }

    public static class MyQuestionsViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTextViewTitle;

        public MyQuestionsViewHolder(View itemView) {
            super(itemView);
            itemTextViewTitle = itemView.findViewById(android.R.id.text1);
        }
    }
}
