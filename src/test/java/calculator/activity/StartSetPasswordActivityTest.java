/*
 * Exercises the first-run passcode screen, a ViewFlipper with two pages. The first page takes the
 * passcode twice, and the second takes a security question and its answer. The helpers fill the
 * fields and click Next or Save, so a test moves through the pages in the order the screen
 * requires. Only a full valid pass through both pages stores the prefs, sets RESULT_OK with the
 * passcode under "pass", and finishes the activity. Every refusal shows a toast and leaves the
 * page and the prefs unchanged.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import calculator.utility.PrefUtils;

import databinding.ActivityStartSetPasswordBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartSetPasswordActivityTest {
    private StartSetPasswordActivity activity;
    private ActivityStartSetPasswordBinding binding;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StartSetPasswordActivity.class).setup().get();
        // Binds to the first child of the content view, the layout the activity inflated, so the
        // test drives the same views the activity reads.
        binding = ActivityStartSetPasswordBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void passcode(String first, String second) {
        binding.etPassword.setText(first);
        binding.etRePassword.setText(second);
        binding.btNext.performClick();
    }

    private void question(String question, String answer) {
        binding.etQuestion.setText(question);
        binding.etAnswer.setText(answer);
        binding.btSave.performClick();
    }

    @Test
    public void firstRunSavesPasscodeAndQuestionForCalculatorAndReset() {
        passcode("2580", "2580");
        // Child 1 is the question page; a matching pair of at least four characters moves the
        // flipper to it.
        assertEquals(1, binding.viewFlipper.getDisplayedChild());
        question("First pet?", "Rex");
        // the calculator reads "mpass", the reset screen "seq_question" / "seq_answer"
        assertEquals("2580", PrefUtils.getString("mpass", null));
        assertEquals("First pet?", PrefUtils.getString("seq_question", null));
        assertEquals("Rex", PrefUtils.getString("seq_answer", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2580", shadowOf(activity).getResultIntent().getStringExtra("pass"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyShortAndMismatchedPasscodesAndEmptyAnswersAreRefused() {
        // Each row holds the entry, the re-entry and the expected toast, covering in turn: empty,
        // shorter than 4, missing re-entry, and mismatch.
        String[][] refused = {{"", "", "Please enter new password"}, {"123", "123", "password must be at least 4 digit"},
                {"1234", "", "Please Re-enter password"}, {"1234", "4321", "Please Re-enter correct password"}};
        for (String[] entry : refused) {
            passcode(entry[0], entry[1]);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
            assertEquals(0, binding.viewFlipper.getDisplayedChild());
        }
        passcode("1234", "1234");
        // A question that is only a space counts as empty, as does an answer of only spaces below,
        // so blank input is refused the same as empty input.
        question(" ", "Rex");
        assertEquals("Please enter question", ShadowToast.getTextOfLatestToast());
        question("First pet?", "  ");
        assertEquals("Please enter answer", ShadowToast.getTextOfLatestToast());
        // A valid passcode was accepted on the first page, yet nothing is saved until the question
        // page succeeds.
        assertNull(PrefUtils.getString("mpass", null));
        assertFalse(activity.isFinishing());
    }
}
