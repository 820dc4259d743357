/*
 * Reads its VaultFile from the "item" argument, loads the file with Glide into a zoomable image,
 * and reports to the host activity. Single taps go to WindowListener.onImageTap. Each zoom change
 * is compared with the fit zoom, and only a crossing of that line calls onFullscreenChanged, with
 * the fullscreen field remembering the current side. Being resumed tells MediaPageListener that
 * this page is the current one. rotate turns only the view.
 */
package viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.bumptech.glide.Glide;

import databinding.MediaPageBinding;

import java.io.File;

import listener.MediaPageListener;
import listener.WindowListener;

import model.VaultFile;

/**
 * One photo of the viewer's pager, zoomable. The host activity implements MediaPageListener and
 * WindowListener: it is told of taps, and of the photo being zoomed in past the screen's size and
 * back (full screen).
 */
public class MediaFragment extends Fragment implements MediaPageListener.MediaItemRef {
    private MediaPageBinding binding;
    private VaultFile item;
    private boolean fullscreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcelable under "item". requireArguments throws if no
        // arguments were set.
        item = requireArguments().getParcelable("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MediaPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Glide.with(this).load(new File(item.path)).into(binding.image);
        GestureController controller = binding.image.getController();
        controller.setOnGesturesListener(new GestureController.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (getActivity() instanceof WindowListener) {
                    ((WindowListener) getActivity()).onImageTap();
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
        controller.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // compare is positive only when the zoom exceeds the fit zoom. For example, with a
                // fit of 1.0, a zoom of 1.5 counts as zoomed and a zoom of 1.0 does not.
                boolean zoomed = State.compare(state.getZoom(), controller.getStateController().getFitZoom(state)) > 0;
                // Only a crossing is reported, so the many state updates of one pinch give a
                // single callback in each direction.
                if (zoomed != fullscreen && getActivity() instanceof WindowListener) {
                    fullscreen = zoomed;
                    ((WindowListener) getActivity()).onFullscreenChanged(zoomed);
                }
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                // A reset is checked the same way, so leaving a zoomed state through a reset also
                // reports the exit from full screen.
                onStateChanged(newState);
            }
        });
    }

    /**
     * ViewPager2 resumes only the page in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MediaPageListener) requireActivity()).onCurrentMediaChanged(this);
    }

    @Override
    public VaultFile getItem() {
        return item;
    }

    /**
     * Turns the shown photo by 90 degrees clockwise; the file is not changed.
     */
    @Override
    public void rotate() {
        // The rotation wraps at 360, so 270 + 90 becomes 0.
        binding.image.setRotation((binding.image.getRotation() + 90) % 360);
    }
}
