/*
 * Shows the recovery e-mail, mails a fresh six-digit code on request and checks what the user
 * types against it. sentCode is set only after the mail dialog reports success, and it survives
 * recreation through the saved state. A correct entry clears it and hands control to the host
 * through RecoveryCallbacks.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import calculator.utility.DialogUtils;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import callback.RecoveryCallbacks;

import com.google.common.base.Strings;

import databinding.OtpVerifyBinding;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Recovery by a code mailed to the recovery e-mail: the right code leads on to a new passcode.
 */
public class EmailRecoveryFragment extends Fragment {
    private OtpVerifyBinding binding;
    private RecoveryCallbacks callbacks;
    /** The code last mailed; null until a mail went out. */
    private String sentCode;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement RecoveryCallbacks, otherwise this cast throws.
        callbacks = (RecoveryCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) sentCode = savedInstanceState.getString("sentCode");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sentCode", sentCode);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OtpVerifyBinding.inflate(inflater, container, false);
        // Read once per view; the send button passes this captured value to sendCode().
        String email = PrefUtils.getString("regEmail", null);
        binding.messageText.setText(Strings.isNullOrEmpty(email) ? "Recovery e-mail not set" : email);
        // Without an e-mail the send button stays disabled, so sendCode() never receives an empty
        // address from it.
        binding.firstButton.setEnabled(!Strings.isNullOrEmpty(email));
        binding.firstButton.setOnClickListener(v -> sendCode(email));
        binding.secondButton.setOnClickListener(this::onVerifyClick);
        // Question recovery is offered only when a question and answer are set.
        boolean hasQuestion = PrefUtils.getString("seq_question", null) != null && PrefUtils.getString("seq_answer", null) != null;
        binding.thirdButton.setVisibility(hasQuestion ? View.VISIBLE : View.GONE);
        binding.thirdButton.setOnClickListener(v -> callbacks.onQuestionRecovery());
        return binding.getRoot();
    }

    private void sendCode(String email) {
        // A value from 0 to 999999, zero-padded to six digits: 4217 becomes "004217".
        String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        DialogUtils.showSendMailDialog((AppCompatActivity) requireActivity(), email, code, sent -> onMailResult(email, code, sent));
    }

    private void onMailResult(String email, String code, Boolean sent) {
        // A code whose mail was not sent is dropped, so any earlier stored code stays valid; with
        // no view the result is ignored.
        if (!sent || binding == null) return;
        sentCode = code;
        binding.messageText.setText(String.format("Code sent to %s", email));
    }

    private void onVerifyClick(View v) {
        String code = UiUtils.getText(binding.otpInput).trim();
        if (code.isEmpty()) {
            UiUtils.showToast(requireContext(), "Please enter code");
        } else if (!code.equals(sentCode)) {
            UiUtils.showToast(requireContext(), "Wrong code");
        } else {
            // Clearing the code makes each code usable only once.
            sentCode = null;
            binding.otpInput.setText("");
            callbacks.onPasswordChangeClick();
        }
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
