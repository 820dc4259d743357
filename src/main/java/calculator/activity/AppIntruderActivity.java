/*
 * Shows a list of recorded intruder entries, each with a picture, an app name and a time, taken
 * from IntruderViewModel's intruders list through a RecyclerAdapter that calls back into
 * onBindItem for each row. Tapping a card opens ExpandIntruderActivity with that entry's data, and
 * when that screen returns RESULT_OK the view model is refreshed. Each status update toggles the
 * new-intruder badge, the header and the empty view, then redraws the list. The toolbar menu leads
 * to intruder settings, and the header button opens the system app details page for this package.
 */
package calculator.activity;

import adapters.RecyclerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.BaseActivity;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;
import com.calculator.vault.R;

import databinding.ActivityAppIntruderBinding;
import databinding.RawItemIntruderBinding;

import model.IntruderItem;

import state.Status;

import viewmodel.IntruderViewModel;

public class AppIntruderActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, RecyclerAdapter.ItemBinder<IntruderItem> {

    private ActivityAppIntruderBinding binding;
    private ActivityResultLauncher<Intent> expandLauncher;
    private RecyclerAdapter<IntruderItem> intruderAdapter;

    /**
     * Binds one row: the message embeds the app name, Glide loads the picture from item.path, and
     * the card click passes the same item to openExpandActivity.
     */
    @Override
    public void onBindItem(final View view, final IntruderItem item, int position) {
        final RawItemIntruderBinding binding = RawItemIntruderBinding.bind(view);
        binding.tvMessage.setText(String.format("This person tried to open your %s security.", item.appName));
        binding.tvTime.setText(item.time);
        Glide.with(this)
           .load(item.path)
           .into(binding.ivIntruder);
        binding.cardIntruder.setOnClickListener((v) -> openExpandActivity(item, v));
    }

    /**
     * The extras use the keys "path", "appName" and "time". Launching through expandLauncher
     * rather than startActivity is what lets handleExpandResult receive the result.
     */
    private void openExpandActivity(final IntruderItem item, final View view) {
        final Intent intent = new Intent(this, ExpandIntruderActivity.class);
        intent.putExtra("path", item.path);
        intent.putExtra("appName", item.appName);
        intent.putExtra("time", item.time);
        expandLauncher.launch(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAppIntruderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener((v) -> goBack(v));
        binding.toolbar.setOnMenuItemClickListener(this);

        // One view model instance feeds the adapter, the result callback and the status observer,
        // so all three read the same intruders list.
        final IntruderViewModel vm = new ViewModelProvider(this).get(IntruderViewModel.class);

        intruderAdapter = RecyclerAdapter.create(this, vm.intruders, R.layout.raw_item_intruder, this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(intruderAdapter);

        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires.
        expandLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> handleExpandResult(vm, result));

        vm.status.observe(this, state -> updateViewState(vm, state));
        binding.headerLayout.btnOpen.setOnClickListener((v) -> openAppPage(v));
    }

    private static void handleExpandResult(IntruderViewModel vm, final ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            vm.refresh();
        }
    }

    private void updateViewState(final IntruderViewModel vm, final Status state) {
        final boolean hasIntruder = vm.intruders.size() > 0;
        // Because of the short-circuit, PrefUtils.getAndSetBoolean on "isNew" is only called when
        // the list has entries.
        final boolean isNewIntruder = hasIntruder && PrefUtils.getAndSetBoolean("isNew", true, false);
        binding.newIndicator.setVisibility(isNewIntruder ? View.VISIBLE : View.GONE);
        binding.newIndicatorLabel.setVisibility(isNewIntruder ? View.VISIBLE : View.GONE);
        binding.headerLayout.getRoot().setVisibility(hasIntruder ? View.VISIBLE : View.GONE);
        binding.emptyView.setVisibility(hasIntruder ? View.GONE : View.VISIBLE);
        // The whole list is rebound on every status value, since the state argument itself is
        // never inspected.
        intruderAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.intruder, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        // Only the settings item acts, but every id is reported as handled by returning true.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, IntruderSettingActivity.class));
        }
        return true;
    }

    private void openAppPage(final View view) {
        UiUtils.openAppDetails(this, getPackageName());
    }

    private void goBack(final View view) {
        onBackPressed();
    }
}
