/*
 * Robolectric tests of SetEmailActivity, which saves a recovery address under "regEmail". Input is
 * validated as the text changes: a valid address shows the save button, and an invalid one hides
 * it and sets an error on the input layout. Saving by the button or the toolbar menu stores the
 * address, sets RESULT_OK and finishes. The pick button starts an account chooser for a result,
 * and the returned account name fills the field.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import calculator.utility.PrefUtils;

import com.calculator.vault.R;

import databinding.ActivitySetEmailBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetEmailActivityTest {
    private SetEmailActivity activity;
    private ActivitySetEmailBinding binding;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SetEmailActivity.class).setup().get();
        // The layout root is the first child of android.R.id.content, so binding it reaches the
        // activity's own views.
        binding = ActivitySetEmailBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void saveFromMenu() {
        binding.toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
    }

    @Test
    public void typedAddressIsSavedWhereResetReadsIt() {
        binding.emailInput.setText("me@example.com");
        assertEquals(View.VISIBLE, binding.saveButton.getVisibility());
        binding.saveButton.performClick();
        // ResetActivity reads PrefUtils.getString("regEmail", null)
        assertEquals("me@example.com", PrefUtils.getString("regEmail", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidAddressesAreRefused() {
        binding.emailInput.setText("me@");
        assertEquals(View.GONE, binding.saveButton.getVisibility());
        // Each text change sets its own error: a partial address, blank spaces and an empty field
        // get different messages.
        assertEquals("Email is not valid", String.valueOf(binding.emailLayout.getError()));
        saveFromMenu();
        // The menu save still refuses with a toast even though the button is hidden.
        assertEquals("Please enter valid mail address", ShadowToast.getTextOfLatestToast());

        binding.emailInput.setText("   ");
        assertEquals("Email cannot be empty", String.valueOf(binding.emailLayout.getError()));
        binding.emailInput.setText("");
        assertEquals("Field is required", String.valueOf(binding.emailLayout.getError()));
        saveFromMenu();
        assertNull(PrefUtils.getString("regEmail", null));
        // After the refusals nothing is stored and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedAccountIsFilledInAndSaved() {
        binding.pickButton.performClick();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The chooser is limited to the account type passed in allowableAccountTypes.
        assertEquals("com.google", picker.getStringArrayExtra("allowableAccountTypes")[0]);

        // A cancelled pick leaves the field empty.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("", binding.emailInput.getText().toString());

        binding.pickButton.performClick();
        picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@gmail.com");
        // A picked account name goes through the same validation, so the save button appears.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
        assertEquals("owner@gmail.com", binding.emailInput.getText().toString());
        assertEquals(View.VISIBLE, binding.saveButton.getVisibility());
        saveFromMenu();
        assertEquals("owner@gmail.com", PrefUtils.getString("regEmail", null));
        assertTrue(activity.isFinishing());
    }
}
