package viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import databinding.MediaPageBinding;

import java.io.File;

import listener.MediaPageListener;
import listener.WindowListener;

import model.VaultFile;

/**
 * One photo of the viewer's pager. The host activity implements MediaPageListener and
 * WindowListener.
 */
public class MediaFragment extends Fragment implements MediaPageListener.MediaItemRef {
    private MediaPageBinding binding;
    private VaultFile item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        binding.image.setOnClickListener(v -> ((WindowListener) requireActivity()).onImageTap());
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
        binding.image.setRotation((binding.image.getRotation() + 90) % 360);
    }
}
