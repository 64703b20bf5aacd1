/*
 * Robolectric tests of the questions tab of the home screen, opened through the page extra. The
 * first test checks that my questions are split into an open list, newest first, and a closed
 * list. It also checks that a closed question opens its details without a close button. The second
 * test checks that a row still opens its details when only the stored key is left.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.RestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The questions tab splits my open questions from my closed ones. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsFragmentTest {

    @Test
    public void splitsOpenAndClosedQuestions() throws Exception {
        Backend.start();
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        // The fixture pauses before each question, so the three get distinct times and the
        // newest-first order below is fixed.
        String closed = ask(eva, "Wie heeft er suiker?", LINDE);
        ask(eva, "Wie gaat er mee wandelen?", LINDE);
        ask(eva, "Wie past op de hond?", LINDE);
        // Closing with "1" is done on the server before the screen opens, so the tab must sort it
        // into the closed list.
        RestHelper.getInstance().getQuestionsService().closeQuestion("Bearer " + eva, closed, "1").execute();
        Backend.signIn(eva);

        // The page extra "2" makes MainActivity open on the questions tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The progress bar hides once the lists are loaded, so rows are read only after that.
        Backend.waitUntil(() -> !shown(main, R.id.loadingProgressBar));

        RecyclerView open = main.findViewById(R.id.MyQuestionsRecyclerView);
        RecyclerView closedList = main.findViewById(R.id.MyClosedQuestionsRecyclerView);
        // The open list shows the newest question first.
        assertEquals(asList("Wie past op de hond?", "Wie gaat er mee wandelen?"), rows(open, android.R.id.text1));
        assertEquals(asList("Wie heeft er suiker?"), rows(closedList, android.R.id.text1));
        assertFalse(shown(main, R.id.noOpenQuestionListView));

        // A closed question still opens its details, now without a close button.
        closedList.getChildAt(0).performClick();
        QuestionDetailsActivity details = next(main, QuestionDetailsActivity.class);
        Backend.waitUntil(() -> shown(details, R.id.questionScrollView));
        assertEquals("Wie heeft er suiker?", text(details.findViewById(R.id.questionIdTextView)));
        assertFalse(shown(details, R.id.closeButton));
    }

    @Test
    public void aQuestionOpensWhenTheAppComesBackOnThisTabInANewProcess() throws Exception {
        Backend.start();
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        ask(eva, "Wie heeft er een schaar?", LINDE);
        Backend.signIn(eva);
        // In the new process only the stored key is left, so her user does not load.
        Backend.start();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        // The tab is opened as after a restart. The click must still start the details screen even
        // though her user is not loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Backend.waitUntil(() -> !shown(main, R.id.loadingProgressBar));
        ((RecyclerView) main.findViewById(R.id.MyQuestionsRecyclerView)).getChildAt(0).performClick();
        assertEquals(QuestionDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
