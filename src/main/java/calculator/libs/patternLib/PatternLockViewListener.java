package calculator.libs.patternLib;

import java.util.List;

/**
 * Told how a pattern is drawn on a PatternLockView.
 */
public interface PatternLockViewListener {
    /** A finger went down on a dot. */
    void onStarted();

    /** A dot was added; the list is the pattern so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the list is the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** A touch began away from every dot, or was cancelled, so no pattern is drawn. */
    void onCleared();
}
