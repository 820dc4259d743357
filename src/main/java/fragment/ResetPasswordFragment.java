/*
 * Checks two typed passcodes, saves the first under "mpass" once both match, then asks the host to
 * exit to the home screen.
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

import databinding.InputFormBinding;

/**
 * The new passcode after a recovery, typed twice; it is saved where the calculator reads it.
 */
public class ResetPasswordFragment extends Fragment {
    private InputFormBinding binding;
    private RecoveryCallbacks callbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbacks = (RecoveryCallbacks) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InputFormBinding.inflate(inflater, container, false);
        binding.button.setOnClickListener(this::onSaveClick);
        return binding.getRoot();
    }

    private void onSaveClick(View v) {
        // Both inputs are trimmed, so surrounding spaces are neither saved nor compared.
        String password = UiUtils.getText(binding.firstInput).trim();
        String repeat = UiUtils.getText(binding.secondInput).trim();
        String message;
        // Checks run in order and only the first failure is shown: "123" reports the length rule
        // before the repeat is looked at.
        if (password.isEmpty()) message = "Please enter new password";
        else if (password.length() < 4) message = "password must be at least 4 digit";
        else if (repeat.isEmpty()) message = "Please Re-enter password";
        else if (!password.equals(repeat)) message = "Please Re-enter correct password";
        else {
            PrefUtils.putString("mpass", password);
            UiUtils.showToast(requireContext(), "Password Saved.");
            callbacks.onExitToHome();
            // Returns here so the success path shows only its own toast.
            return;
        }
        UiUtils.showToast(requireContext(), message);
    }
}
