/*
 * Shows the saved security question and accepts the saved answer, ignoring case and surrounding
 * whitespace, then passes on to the reset step through RecoveryCallbacks. It can also switch to
 * e-mail recovery when an e-mail is set.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import callback.RecoveryCallbacks;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import databinding.ButtonFormBinding;

/**
 * Recovery by the security question set on first run: the right answer leads on to a new passcode.
 */
public class QuestionRecoveryFragment extends Fragment {
    private ButtonFormBinding binding;
    private RecoveryCallbacks callbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement RecoveryCallbacks, or this cast throws.
        callbacks = (RecoveryCallbacks) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ButtonFormBinding.inflate(inflater, container, false);
        binding.label.setText(PrefUtils.getString("seq_question", ""));
        binding.primaryButton.setOnClickListener(this::onVerifyClick);
        // E-mail recovery is offered only when a recovery e-mail is set.
        binding.secondaryButton.setVisibility(Strings.isNullOrEmpty(PrefUtils.getString("regEmail", null)) ? View.GONE : View.VISIBLE);
        binding.secondaryButton.setOnClickListener(v -> callbacks.onEmailRecovery());
        return binding.getRoot();
    }

    private void onVerifyClick(View v) {
        // Both sides are trimmed of whitespace and compared ignoring case, so " Paris " matches
        // "paris".
        String answer = CharMatcher.whitespace().trimFrom(UiUtils.getText(binding.input));
        String savedAnswer = CharMatcher.whitespace().trimFrom(PrefUtils.getString("seq_answer", ""));
        if (answer.isEmpty()) {
            UiUtils.showToast(requireContext(), "Please enter answer");
        } else if (!answer.equalsIgnoreCase(savedAnswer)) {
            UiUtils.showToast(requireContext(), "Wrong answer");
        } else {
            binding.input.setText("");
            callbacks.onResetPasswordClick();
        }
    }
}
