package callback;

/**
 * What the recovery screens ask of the screen that hosts them (ResetActivity).
 */
public interface RecoveryCallbacks {
    /** The security answer was right: set a new passcode. */
    void onResetPasswordClick();

    /** The e-mailed code was right: set a new passcode. */
    void onPasswordChangeClick();

    void onQuestionRecovery();

    void onEmailRecovery();

    /** The new passcode is saved. */
    void onExitToHome();
}
