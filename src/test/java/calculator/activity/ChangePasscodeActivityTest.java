/*
 * Robolectric tests for the passcode-change screen. Each test stores 1234 under "mpass" and builds
 * the activity. Then submit fills the old, new and repeat fields and presses save. The tests check
 * three outcomes: whether the stored passcode changed, which field shows an error, and whether the
 * screen finished.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import calculator.utility.PrefUtils;

import databinding.ChangePasscodeBinding;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangePasscodeActivityTest {
    private ChangePasscodeActivity activity;
    private ChangePasscodeBinding binding;

    @Before
    public void setUp() {
        // Written before the activity is built, so every test starts from the same old passcode
        // whatever moment the screen reads it.
        PrefUtils.putString("mpass", "1234");
        ActivityController<ChangePasscodeActivity> controller = Robolectric.buildActivity(ChangePasscodeActivity.class).setup();
        activity = controller.get();
        // The inflated layout is the first child of the content frame, and binding that root gives
        // typed access to the fields and the save button.
        binding = ChangePasscodeBinding.bind(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * The middle parameter fills the new-passcode field, whatever its name says.
     */
    private void submit(String old, String repeatNew, String repeat) {
        binding.etOldPassword.setText(old);
        binding.etNewPassword.setText(repeatNew);
        binding.etRepeatPassword.setText(repeat);
        binding.btSave.performClick();
    }

    @Test
    public void goodChangeIsSaved() {
        // The spaces around 1234 are still accepted, so the old entry is trimmed before it is
        // compared.
        submit(" 1234 ", "5678", "5678");
        assertEquals("5678", PrefUtils.getString("mpass", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOldPasscodeIsRefused() {
        submit("0000", "5678", "5678");
        assertEquals("Please Enter valid old Password", String.valueOf(binding.tilOldPassword.getError()));
        assertEquals("1234", PrefUtils.getString("mpass", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mismatchAndEmptyFieldsAreRefused() {
        // Four submits in a row on one screen, each breaking a different rule: 5678 against 5679
        // is a mismatch, then the repeat is empty, then the new passcode is empty, then "56" is
        // only 2 digits where at least 4 are needed.
        submit("1234", "5678", "5679");
        assertEquals("Repeat password did not matched.", String.valueOf(binding.tilRepeatPassword.getError()));

        submit("1234", "5678", "");
        assertEquals("Please enter repeat password", String.valueOf(binding.tilRepeatPassword.getError()));

        submit("1234", "", "");
        assertEquals("Please enter new password", String.valueOf(binding.tilNewPassword.getError()));

        submit("1234", "56", "56");
        assertEquals("password must be at least 4 digit", String.valueOf(binding.tilNewPassword.getError()));
        // After all four submits the old field has no error, so the correct 1234 was accepted each
        // time and only the new-passcode rules refused the change.
        assertNull(binding.tilOldPassword.getError());
        assertEquals("1234", PrefUtils.getString("mpass", ""));
        assertFalse(activity.isFinishing());
    }
}
