/*
 * Robolectric tests of ResetActivity's recovery flow, whose screens are fragments tagged
 * "recoveryQuestion", "recoveryEmail" and "resetPassword". Preferences seed the passcode
 * ("mpass"), the security question and answer, the registered e-mail and the mail host, and a
 * MailServer on a free port receives the code mail. Each successful path ends in newPasscodeWorks,
 * which checks the refusals of the new-passcode form and that a valid entry replaces "mpass" and
 * leaves the screen. The screen ignores a second switch within 300 ms, so settle sleeps in real
 * time before idling the main looper.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import calculator.utility.PrefUtils;

import databinding.ButtonFormBinding;
import databinding.InputFormBinding;
import databinding.OtpVerifyBinding;

import java.util.List;

import mailhost.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {
    private ResetActivity activity;
    private MailServer server;

    @After
    public void tearDown() {
        // Stops the server if a test started it and left it running; the unreachable-server test
        // stops its own and sets the field to null.
        if (server != null) server.stop();
    }

    private void start(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
        settle();
    }

    /** Lets the screen's 300 ms guard between two switches pass. */
    private static void settle() throws InterruptedException {
        // Waits 50 ms longer than the guard, then runs whatever the main looper has queued.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message when the fragment is missing or hidden, which names
        // the screen that was expected.
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment.requireView();
    }

    private static void setQuestion() {
        PrefUtils.putString("seq_question", "First pet?");
        // The stored answer "Rex " has a trailing space and a capital letter, yet " rex" and "Rex"
        // are accepted below, so the check must ignore surrounding spaces and case.
        PrefUtils.putString("seq_answer", "Rex ");
    }

    private void newPasscodeWorks() throws InterruptedException {
        settle();
        InputFormBinding form = InputFormBinding.bind(shown("resetPassword"));
        // Each row holds the first input, the second input and the expected toast; for example
        // "12" twice is refused for having fewer than four digits, and "9999" with "9998" is
        // refused for not matching.
        String[][] refused = {{"", "", "Please enter new password"}, {"12", "12", "password must be at least 4 digit"},
                {"9999", "", "Please Re-enter password"}, {"9999", "9998", "Please Re-enter correct password"}};
        for (String[] entry : refused) {
            form.firstInput.setText(entry[0]);
            form.secondInput.setText(entry[1]);
            form.button.performClick();
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused entries may change the stored passcode.
        assertEquals("0000", PrefUtils.getString("mpass", null));
        form.firstInput.setText("9999");
        form.secondInput.setText("9999");
        form.button.performClick();
        // the calculator opens the vault with "mpass"
        assertEquals("9999", PrefUtils.getString("mpass", null));
        assertTrue(activity.isFinishing());
        // the home screen, then the calculator
        assertEquals(CalculatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void recoveryByQuestionEndsInANewPasscode() throws InterruptedException {
        PrefUtils.putString("mpass", "0000");
        setQuestion();
        start(new Intent());
        // With a question set, the question screen comes first, even when an e-mail is also
        // registered (see the unreachable-server test).
        ButtonFormBinding form = ButtonFormBinding.bind(shown("recoveryQuestion"));
        assertEquals("First pet?", form.label.getText().toString());
        // no recovery e-mail: no way to it
        assertEquals(View.GONE, form.secondaryButton.getVisibility());
        form.primaryButton.performClick();
        assertEquals("Please enter answer", ShadowToast.getTextOfLatestToast());
        form.input.setText("Tom");
        form.primaryButton.performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        form.input.setText(" rex");
        form.primaryButton.performClick();
        // The right answer moves on to the new-passcode screen, and newPasscodeWorks settles
        // before looking for it.
        newPasscodeWorks();
    }

    /**
     * Taps send, confirms the dialog, then polls the main looper every 50 ms up to 100 times
     * (about 5 s). It stops when the message text changes or a toast starting with "Unable"
     * appears, because the send finishes asynchronously and a single idle could return too early.
     */
    private OtpVerifyBinding sendCode(OtpVerifyBinding form) throws InterruptedException {
        form.firstButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String before = form.messageText.getText().toString();
        for (int i = 0; i < 100 && before.equals(form.messageText.getText().toString())
                && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return form;
    }

    @Test
    public void recoveryByMailedCodeThroughTheStandInServerEndsInANewPasscode() throws Exception {
        // Port 0 lets the server take any free port; its host goes into "mailHost" for the
        // activity to send to.
        server = MailServer.start(0);
        PrefUtils.putString("mpass", "0000");
        PrefUtils.putString("regEmail", "me@example.com");
        PrefUtils.putString("mailHost", server.getHost());
        start(new Intent());
        OtpVerifyBinding form = OtpVerifyBinding.bind(shown("recoveryEmail"));
        assertEquals("me@example.com", form.messageText.getText().toString());
        // With no security question saved, the third button stays hidden.
        assertEquals(View.GONE, form.thirdButton.getVisibility());

        sendCode(form);
        assertEquals("Mail sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Code sent to me@example.com", form.messageText.getText().toString());
        List<MailServer.Mail> mails = server.getMails();
        assertEquals(1, mails.size());
        assertEquals("me@example.com", mails.get(0).address);
        String code = mails.get(0).code;
        assertEquals(6, code.length());

        form.secondButton.performClick();
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is sure to differ from the mailed one.
        form.otpInput.setText(code.equals("123456") ? "654321" : "123456");
        form.secondButton.performClick();
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        form.otpInput.setText(code);
        form.secondButton.performClick();
        newPasscodeWorks();
    }

    @Test
    public void unreachableMailServerSendsNoCode() throws Exception {
        server = MailServer.start(0);
        // Starting and then stopping the server yields a host that nothing listens on; nulling the
        // field keeps tearDown from stopping it a second time.
        String host = server.getHost();
        server.stop();
        server = null;
        PrefUtils.putString("regEmail", "me@example.com");
        PrefUtils.putString("mailHost", host);
        setQuestion();
        start(new Intent());
        // the question comes first; the e-mail is offered from it
        ButtonFormBinding question = ButtonFormBinding.bind(shown("recoveryQuestion"));
        question.secondaryButton.performClick();
        settle();
        OtpVerifyBinding form = sendCode(OtpVerifyBinding.bind(shown("recoveryEmail")));
        assertEquals("Unable to reach Server! Check Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("me@example.com", form.messageText.getText().toString());
        // With no mail sent, any typed code is refused.
        form.otpInput.setText("000000");
        form.secondButton.performClick();
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromTheAppLockItRecreatesThePatternAndWithoutRecoveryItCloses() throws InterruptedException {
        setQuestion();
        // isPattern together with the isFromReset extra makes a correct answer lead to
        // CreatePatternActivity instead of the new-passcode screen.
        PrefUtils.putBoolean("isPattern", true);
        start(new Intent().putExtra("isFromReset", true));
        ButtonFormBinding form = ButtonFormBinding.bind(shown("recoveryQuestion"));
        form.input.setText("Rex");
        form.primaryButton.performClick();
        assertEquals(CreatePatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Clearing the answer with no e-mail registered leaves no recovery option, so a fresh
        // activity toasts and finishes before adding any fragment.
        PrefUtils.putString("seq_answer", null);
        activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        assertEquals("Recovery option not set", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSupportFragmentManager().getFragments().size() > 0);
    }
}
