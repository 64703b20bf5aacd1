/*
 * Tests the home tab of MainActivity: the user's own questions and the questions from the user's
 * groups, plus empty and error states. home signs in with a token, builds MainActivity and waits
 * until the loading indicator is gone, which happens whether loading succeeded or failed. Fixtures
 * create users, memberships, questions and messages on the backend first, and the tests then read
 * the rows the two lists show. Some tests drive the activity lifecycle by hand to check what
 * happens on returning from the details and ask screens. A last test checks the relative-time text
 * on its own.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.adapter.HomeQuestionsAdapter;
import com.rentalin.model.TimeCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The home tab lists my questions and those of my groups, newest first. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    /**
     * Runs before each test; users are created fresh in each test, but questions from other tests
     * can still appear in shared groups.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Package-visible and static so it can be called without a test instance. Waiting for the
     * progress bar to disappear covers both outcomes, which is why the error tests can also use
     * it.
     */
    static MainActivity home(String token) throws Exception {
        Backend.signIn(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitUntil(() -> !shown(main, R.id.loadingProgressBar));
        return main;
    }

    @Test
    public void listsMyAndOthersQuestionsNewestFirstWithTheirGroups() throws Exception {
        // Eva joins all three groups and Bram only Zonnehoek, so Bram sees only questions asked
        // there.
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        for (String group : asList(ZONNEHOEK, LINDE, PARKZICHT)) {
            join(eva, group, 2);
        }
        join(bram, ZONNEHOEK, 2);
        // Questions are asked one after another, so their order of asking is the order of creation
        // that "newest first" reverses.
        ask(eva, "Wie leent mij een ladder?", ZONNEHOEK);
        ask(bram, "Wie gaat er mee zwemmen?", ZONNEHOEK);
        ask(eva, "Wie laat mijn kat uit?", ZONNEHOEK, LINDE);
        ask(bram, "Wie kan er koken?", ZONNEHOEK);
        ask(eva, "Wie helpt met verhuizen?", ZONNEHOEK, LINDE, PARKZICHT);

        MainActivity main = home(eva);

        assertEquals("Welkom Eva", text(main.findViewById(R.id.welcomeTextView)));
        RecyclerView mine = main.findViewById(R.id.myQuestionRecyclerView);
        RecyclerView others = main.findViewById(R.id.questionRecyclerView);
        // Eva's three questions come back in reverse order of asking.
        assertEquals(asList("Wie helpt met verhuizen?", "Wie laat mijn kat uit?", "Wie leent mij een ladder?"),
                rows(mine, R.id.question));
        // One group is named, two are joined with "&", more are counted.
        assertEquals(asList("3 groepen", "Hofje Zonnehoek & Wooncomplex De Linde", "Hofje Zonnehoek"),
                rows(mine, R.id.question_group));
        // The user's own rows show "U" instead of a name.
        assertEquals(asList("U", "U", "U"), rows(mine, R.id.user_name));
        // Others' questions from earlier tests in this group come after these two.
        assertEquals(asList("Wie kan er koken?", "Wie gaat er mee zwemmen?"), rows(others, R.id.question).subList(0, 2));
        // Other people's rows show the asker's full name.
        assertEquals("Bram Test", rows(others, R.id.user_name).get(0));
        // The error layout stays hidden when there are questions.
        assertFalse(shown(main, R.id.errorLayout));
    }

    @Test
    public void countsUnreadMessagesAndMarksMyAnswer() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        // ask returns the question's id, which say uses to post messages on it.
        String question = ask(eva, "Wie leent mij een boor?", LINDE);
        say(bram, question, null, "Ik heb er een");
        say(bram, question, null, "Kom maar langs");

        View mine = row(home(eva).findViewById(R.id.myQuestionRecyclerView), R.id.question, "Wie leent mij een boor?");
        // Both of Bram's messages count as unread for Eva, so the count is 2.
        assertEquals("2", text(mine.findViewById(R.id.unreadMessagesTextView)));
        assertTrue(shown(mine.findViewById(R.id.unreadMessagesLayout)));

        // Eva answers: for Bram that is one unread message, on a question he answered.
        say(eva, question, id(bram), "Dank je!");
        // Called again before Bram's home screen is built, as it is before each test.
        Backend.start();
        View theirs = row(home(bram).findViewById(R.id.questionRecyclerView), R.id.question, "Wie leent mij een boor?");
        assertEquals("1", text(theirs.findViewById(R.id.unreadMessagesTextView)));
        // The time line gets a suffix on questions Bram has responded to.
        assertTrue(text(theirs.findViewById(R.id.question_time)).endsWith("U heeft gereageerd"));
    }

    @Test
    public void showsTheServersReasonWhenEmptyAndAnErrorWhenLoadingFails() throws Exception {
        // A new user in no group sees the server's reason in the error layout, and the empty
        // notice for the user's own questions.
        MainActivity main = home(newUser("Nina"));
        assertTrue(shown(main, R.id.errorLayout));
        assertEquals("U bent nog geen lid van een groep. Zoek een groep bij Groepen.", text(main.findViewById(R.id.errorMessage)));
        assertTrue(shown(main, R.id.noMyQuestions));

        Backend.start();
        // A key the server never issued makes loading fail. The generic error_message is shown
        // instead of a server text, and the own-questions list is hidden.
        main = home("verlopen-sleutel");
        assertTrue(shown(main, R.id.errorLayout));
        assertEquals(main.getString(R.string.error_message), text(main.findViewById(R.id.errorMessage)));
        assertFalse(shown(main, R.id.myQuestionRecyclerView));
    }

    @Test
    public void aQuestionClosedFromHomeLeavesOnceAndAskingAnotherKeepsTheRest() throws Exception {
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        ask(eva, "Wie leent mij een hamer?", LINDE);
        ask(eva, "Wie leent mij een zaag?", LINDE);
        Backend.signIn(eva);
        // The controller is kept so the test can pause, stop, restart and resume the activity as a
        // user leaving and returning would.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Backend.waitUntil(() -> !shown(main, R.id.loadingProgressBar));
        // The adapter is taken once and then reused after each return, so the counts show whether
        // that same adapter was updated.
        HomeQuestionsAdapter mine = (HomeQuestionsAdapter) ((RecyclerView) main.findViewById(R.id.myQuestionRecyclerView)).getAdapter();

        // Eva closes her newest question on its details screen and comes back: that row goes.
        row(main.findViewById(R.id.myQuestionRecyclerView), R.id.question, "Wie leent mij een zaag?").performClick();
        // Stopping home before details is built mimics the app going to the background as the
        // details screen opens.
        home.pause().stop();
        Intent opened = shadowOf(main).getNextStartedActivity();
        QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, opened).setup().get();
        Backend.waitUntil(() -> shown(details, R.id.closeButton));
        details.findViewById(R.id.closeButton).performClick();
        Backend.waitUntil(() -> !shown(details, R.id.closeButton));
        details.onBackPressed();
        // The details result is handed to home with the intent that opened details, before home
        // restarts, the same order Android delivers results in.
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        home.restart().resume();
        // Two questions minus the closed one leaves 1 row.
        assertEquals(1, mine.getItemCount());

        // She then opens the ask screen and comes back without asking: her other question stays.
        main.findViewById(R.id.addBtn).performClick();
        // No result is delivered this time, and the count stays 1: the return neither drops the
        // other question nor adds it twice.
        home.pause().stop().restart().resume();
        assertEquals(1, mine.getItemCount());
        assertEquals("Wie leent mij een hamer?", mine.getItemByPosition(0).getQuestionTitle());
    }

    @Test
    public void tryingAgainAndGoingToAnotherTabAtOnceIsQuiet() throws Exception {
        // The bad key makes the first load fail, so the error layout is there to tap.
        MainActivity main = home("verlopen-sleutel");
        // The user taps the error message to try again, goes to his questions at once and back.
        main.findViewById(R.id.errorLayout).performClick();
        // Switching tabs right after the retry tap lets the home fragment go away and come back
        // while the retry may still be running.
        for (int tab : new int[]{R.id.menu_questions, R.id.menu_start}) {
            main.findViewById(tab).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // The test passes if, after the tab switching, the home tab again shows the error and
        // nothing is thrown.
        Backend.waitUntil(() -> shown(main, R.id.errorLayout));
    }

    @Test
    public void aQuestionOfFiftyFiveMinutesAgoCountsItsMinutes() throws Exception {
        // Builds a timestamp in the format getTimeAgo takes, with milliseconds and a literal Z,
        // formatted in GMT.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 55 × 60,000 = 3,300,000 ms before now.
        String date = format.format(new Date(System.currentTimeMillis() - 55 * 60_000));
        assertEquals("55 minuten geleden", new TimeCalculator(RuntimeEnvironment.getApplication()).getTimeAgo(date));
    }
}
