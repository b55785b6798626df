/*
 * Settings screen where the user ticks grade bands to download, sees their combined size against
 * the storage capacity, starts or cancels a DownloadBandsTask and follows one progress row per
 * band. prepareView builds the checkbox rows and the size table and adopts any task already
 * registered in TestTaskManager. onViewStateRestored then rebuilds the selection and reattaches to
 * that task according to its status. Each tick goes through checkGradeBand, which feeds per-band
 * sizes to GradeBandsDownloadView; that view's animation callbacks refresh the capacity text, the
 * storage warning and the download button. Task callbacks drive the progress rows, and
 * clearDownloadTask detaches the task from both this fragment and the manager.
 */
package com.melvivik.tell.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Pair;
import android.util.SparseLongArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.font.ErrorMessages;
import app.font.FontManager;
import app.storage.async.DownloadBandsTask;
import app.storage.async.TaskResult;
import app.storage.async.TestTaskManager;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsDownloadView;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandVariants.Level;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import dialogs.ErrorDialog;

import storage.StorageChangeEvent;

import ui.views.NamedTypeface;

@SuppressWarnings("DanglingJavadoc")
public class SettingsDownloadFragment extends NoNetworkFragment
        implements GradeBandsDownloadView.DownloadAnimationListener, DownloadBandsTask.DownloadBandsListener,
        ErrorDialog.ErrorDialogListener
{
    public static final String TAG =
        SettingsDownloadFragment.class.getSimpleName();

    @BindView(R.id.tvAvailableCapacity)
    TextView tvAvailableCapacity;
    @BindView(R.id.btnDownload)
    Button btnDownload;
    @BindView(R.id.btnCancelDownload)
    Button btnCancelDownload;
    @BindView(R.id.tvDownloadSuccessful)
    TextView tvDownloadSuccessful;
    @BindView(R.id.gradeBrandsDownload)
    GradeBandsDownloadView gradeBandsDownloadView;
    @BindView(R.id.llDownloadGradeBandsProgress)
    LinearLayout llDownloadGradeBandsProgress;
    @BindView(R.id.vProgress)
    View vProgress;
    @BindView(R.id.vCheckboxContainer)
    ViewGroup vCheckboxContainer;
    @BindView(R.id.tvCapacityWarning)
    TextView tvCapacityWarning;

    /**
     * Variant size keyed by a bit mask of the variant's band numbers, where bit n is set for band
     * number n; a variant of bands 2 and 4 is stored under 20. A mask with no entry reads back as
     * 0.
     */
    private SparseLongArray gradeBandDetailedSizes =
        new SparseLongArray();

    private Map<String, String> gradeBandNames =
        new HashMap<>();

    /**
     * Maps each band id to itself; this is the label passed to the download view.
     */
    private Map<String, String> gradeBandNamesShort =
        new HashMap<>();

    private DownloadBandsTask downloadAsyncTask;
    /**
     * Ticked levels in tick order. While a download runs, this is replaced by the task's own list,
     * so list indexes match progress row positions.
     */
    private List<Level> bandsToDownload = new ArrayList<>();

    /**
     * Progress row position to band display name for finished bands; saved in the bundle so the
     * rows can be rebuilt after recreation.
     */
    private HashMap<Integer, String> completedBands = new HashMap<>();
    /**
     * Set on success and cleared on cancel; while true, hiding the no-network message does not
     * bring back the capacity warning.
     */
    private boolean bandsDownloadCompleted;

    private NamedTypeface typefaceHelveticaBold;
    private NamedTypeface typefaceTextbook;

    /**
     * Stays false until the first onViewStateRestored. Checks replayed earlier in that method
     * reach the download view with animation off and are not skipped by the guard in
     * checkGradeBand.
     */
    private boolean canAnimate;

    private int textColorEnable;
    private int textColorDisable;

    public SettingsDownloadFragment()
    {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of the SettingsDownloadFragment.
     * Only use this instead of the constructor.
     * @return a new instance
     */
    public static Fragment newInstance()
    {
        return new SettingsDownloadFragment();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_settings_download;
    }

    @Override
    public boolean onStorageChange(StorageChangeEvent event)
    {
        // A running download is cancelled when storage changes, unless its cancel button is
        // already disabled.
        if (isDownloading() && btnCancelDownload.isEnabled())
        {
            onCancelDownloadClicked();
        }
        return super.onStorageChange(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_download_title);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        List<Level> restoredList = new ArrayList<>();
        // No saved state but a live task, as when the screen is reopened during a download: tick
        // exactly the task's bands.
        if(savedInstanceState == null && downloadAsyncTask != null)
        {
            for(Level selected : downloadAsyncTask.getBands())
            {
                setCheckboxCheckedByLevel(selected, true);
                checkGradeBand(selected, true);
            }
        }
        else
        {
            // Otherwise the selection is rebuilt from the bands the download view still holds,
            // matched by id against BandResources; ids with no match are dropped.
            Set<Map.Entry<String, GradeBandsDownloadView.GradeBand>> entrySetGradeBand =
                gradeBandsDownloadView.getGradeBands().entrySet();

            for(Map.Entry<String, GradeBandsDownloadView.GradeBand> p : entrySetGradeBand)
            {
                for(Level l : TELLBandResourceMgr.BandResources.values())
                {
                    if(l.getId().equals(p.getKey()))
                    {
                        restoredList.add(l);
                        break;
                    }
                }
            }
            bandsToDownload = restoredList;
        }
        canAnimate = true;
        // Rows stay locked whenever a task is held; onAnimationEnd then refreshes the warning, the
        // capacity text and the button.
        setCheckboxesEnabled(downloadAsyncTask == null);
        onAnimationEnd();
        if (downloadAsyncTask != null)
        {
            switch(downloadAsyncTask.getStatus())
            {
                case FINISHED:
                    TaskResult<Void> finishResult = downloadAsyncTask.getFinishResult();
                    // A finished task with no result is treated as cancelled.
                    if (finishResult == null)
                    {
                        onAsyncDownloadBandsCancelled();
                    }
                    else if (finishResult.isSuccessful())
                    {
                        // setDownloadInProgress reads the task's band list, so it must run before
                        // the success handler clears the task; it rebuilds the rows that
                        // completeBandsViews then fills.
                        setDownloadInProgress(true);
                        completeBandsViews();
                        onAsyncDownloadBandsSuccess();
                    }
                    else
                    {
                        onAsyncDownloadBandsFailed(finishResult.getException());
                    }
                    // Each handler above nulls downloadAsyncTask via clearDownloadTask, so
                    // returning avoids calling setListener on it; restoreView is skipped too.
                    return;
                case PENDING:
                    // A task that was created but never started is executed now.
                    downloadAsyncTask.execute();
                    break;
                case RUNNING:
                    onAsyncDownloadBandsStarted();
                    break;
            }
            // Points the task's callbacks at this instance so they reach the current views.
            downloadAsyncTask.setListener(this);
        }
        restoreView(savedInstanceState);
    }

    @Override
    public void onAnimationStart()
    {
        // Disable checkboxes while the animation is running.
        setCheckboxesEnabled(false);
    }

    @Override
    public void onAnimationEnd()
    {
        checkStorageWarning();
        // The capacity text shows the download view's available size once an animation settles.
        setSelectedCapacityDesc(gradeBandsDownloadView.getAvailableSize());
        updateDownloadButton();
    }

    @OnClick(R.id.btnDownload)
    void onDownloadClicked()
    {
        // Downloads requested while the fragment is ending are logged and dropped.
        if (isEnding())
        {
            Logger.log(
                2, "ignoring requested download after closing fragment {}", this);
            return;
        }

        if (bandsToDownload.isEmpty())
        {
            Toast.makeText(getContext(), R.string.settings_download_no_selected,
                Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The reset is paired with sendCancelSignal in onCancelDownloadClicked and runs before
            // the new task is created.
            TELLBandResourceMgr.getInstance().resetCancelSignal();
            startDownloadGradeBands();
            if (!Reachability.getInstance().isInternetEffectivelyReachable())
            {
                // When offline at start, the base class begins counting unavailability while the
                // task still runs.
                startCountingNetworkUnavailability();
            }
        }
    }

    @OnClick(R.id.btnCancelDownload)
    void onCancelDownloadClicked()
    {
        // The task is detached first, so the false branch of setDownloadInProgress, which does not
        // read the task, can restore the buttons right away.
        cancelDownloadGradeBands();
        setDownloadInProgress(false);
        setMainProgressVisible(false);
        // sendCancelSignal runs on a new thread; an InterruptedException from it is only logged.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    TELLBandResourceMgr.getInstance().sendCancelSignal();
                }
                catch (InterruptedException exp)
                {
                    Log.e(TAG, "Cancel download failed", exp);
                }
            }
        }).start();
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState)
    {
        // Both fonts are wrapped as spans for the two parts of the capacity text.
        Typeface typefaceTemp = FontManager.getInstance().get("HelveticaBold");
        typefaceHelveticaBold = new NamedTypeface("", typefaceTemp);
        typefaceTemp = FontManager.getInstance().get("Textbook");
        typefaceTextbook = new NamedTypeface("", typefaceTemp);
        long cacheSize =
            com.evsara.mdt.system.System.getInstance()
            .getSystemTestResourceMgr()
            .getResourceCacheSize();
        // The resource cache size is shown as the first capacity figure and becomes the download
        // view's total.
        setSelectedCapacityDesc(cacheSize);
        gradeBandsDownloadView.setTotalSize(cacheSize);
        gradeBandsDownloadView.setListener(this);

        // create a map between grade bands and their names
        for(Level l : TELLBandResourceMgr.BandResources.values())
        {
            gradeBandNames.put(l.getId(),l.getName());
            gradeBandNamesShort.put(l.getId(),l.getId());
        }

        // create a map between grade bands and their resource sizes
        for (GradeBandVariants.VariantElem vElem :
            GradeBandsLevels.getInstance(SystemConfig.context).getVariants())
        {
            // For example, a variant whose ids map to band numbers 1 and 3 is stored under mask 10
            // with its clear size.
            gradeBandDetailedSizes
            .put(
                 // the mask is built from the grade band numbers of the variant's ids
                 createGradeBandMask2(
                    convertVariantsToCodes(vElem.getVariant())
                   ),
                 vElem.getVariantSize().getSizeClear()
                );
        }

        // set up UI checkbox controls
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        for (final GradeBandVariants.Level gradeBand : GradeBandsLevels.getInstance(this.getContext()).getGradeBands())
        {
            // Levels without a size get no row and so can never be selected.
            if (gradeBand.getSize() != null)
            {
                View view1 =
                    layoutInflater
                    .inflate(
                        R.layout.view_settings_download_grade_band,
                        vCheckboxContainer, false
                        );
                final CheckboxBinding binding = new CheckboxBinding(gradeBand);
                ButterKnife.bind(binding, view1);
                // The binding is stored as the row's tag; every loop over vCheckboxContainer finds
                // rows by checking for this tag.
                view1.setTag(binding);
                binding.cbGradeBand.setText(gradeBand.getId());
                vCheckboxContainer.addView(view1);
                // A click anywhere on the row toggles the checkbox, but only while it is enabled,
                // then updates the selection.
                binding.llGradeBand.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (binding.cbGradeBand.isEnabled())
                        {
                            binding.cbGradeBand.toggle();
                            checkGradeBand(
                                binding.level, binding.cbGradeBand.isChecked()
                                );
                        }
                    }
                });
            }
        }
        textColorEnable = ContextCompat.getColor(getContext(), R.color.checkbox_text);
        textColorDisable = ContextCompat.getColor(getContext(), R.color.checkbox_text_disable);
        // An existing task is adopted only when this instance holds none, so a download keeps its
        // task across view recreation.
        if (downloadAsyncTask == null)
        {
            downloadAsyncTask = TestTaskManager.getInstance().getExistingDownloadBandsTask();
        }
    }

    @Override
    public void onAsyncDownloadBandSuccess(final Level band, final int position)
    {
        // Callbacks from the task are posted to the UI thread and ignored once the fragment has no
        // activity.
        getActivity().runOnUiThread(
            new Runnable() {
                public void run() {
                    if(getActivity()!=null) {
                        setDownloadComplete(band, position);
                    }
                }
            }
        );
    }

    @Override
    public void onAsyncDownloadBandsStarted()
    {
        setMainProgressVisible(true);
        setDownloadInProgress(true);
        setNoNetworkMsgVisible(false);
        tvDownloadSuccessful.setVisibility(View.GONE);
        setCapacityWarningVisibility(false);
    }

    @Override
    public void onAsyncDownloadBandsSuccess()
    {
        clearDownloadTask();
        // A visible cancel button means this view showed the download running, so the success text
        // appears and the rows are locked.
        if (btnCancelDownload.getVisibility() == View.VISIBLE)
        {
            tvDownloadSuccessful.setVisibility(View.VISIBLE);
            setCheckboxesEnabled(false);
        }
        setMainProgressVisible(false);
        setToolbarButtonsEnabled(true);
        btnCancelDownload.setVisibility(View.GONE);
        bandsDownloadCompleted = true;
    }

    @Override
    public void onAsyncDownloadBandsCancelled()
    {
        clearDownloadTask();
        setMainProgressVisible(false);
        setDownloadInProgress(false);
    }

    @Override
    public void onNoNetwork()
    {
        clearDownloadTask();
        setMainProgressVisible(false);
        setDownloadInProgress(false);
        setNoNetworkMsgVisible(true);
    }

    @Override
    public void onAsyncDownloadBandsFailed(Exception exp)
    {
        Log.e(TAG, "Download grade bands failed", exp);
        clearDownloadTask();
        setMainProgressVisible(false);
        setDownloadInProgress(false);
        // Lack of disk space gets a fixed message; any other exception is turned into text by
        // ErrorMessages.
        if (exp instanceof OutOfDiskSpaceException)
        {
            showErrorDialog(
                getString(R.string.init_error_not_enough_free_space));
        }
        else
        {
            showErrorDialog(
                ErrorMessages.create(
                    exp,
                    R.string.settings_download_failed,
                    this.getContext()
                    )
                );
        }
    }

    /**
     * The error dialog needs no follow-up action.
     */
    @Override
    public void onOkButtonClick(String title)
    {
    }

    @Override
    protected void onBackButtonClicked()
    {
        // A held task is cancelled with the full cancel path, including the background signal;
        // otherwise only local download state is reset.
        if (downloadAsyncTask != null)
        {
            onCancelDownloadClicked();
        }
        else
        {
            cancelDownloadGradeBands();
        }
        super.onBackButtonClicked();
        overrideOutAnimation();
    }

    private void checkGradeBand(GradeBandVariants.Level changedBand, boolean checked)
    {
        // Changes are ignored while the download view is animating, once animation has been
        // enabled.
        if (gradeBandsDownloadView.isAnimating() && canAnimate)
        {
            return;
        }
        if (checked)
        {
            bandsToDownload.add(changedBand);
        }
        else
        {
            bandsToDownload.remove(changedBand);
        }
        // Each band's share is its own single-band size divided by the sum of those sizes, times
        // the size of the combined variant. With bands of 300 and 100 and a combined variant of
        // 360, they get 270 and 90. If the sum is 0, the float division gives NaN and each share
        // becomes 0.
        long sumClear = 0;
        List<Long> bandsClears = new ArrayList<>(bandsToDownload.size());
        for (GradeBandVariants.Level b : bandsToDownload)
        {
            long clear = gradeBandDetailedSizes.get(createGradeBandMask(b));
            bandsClears.add(clear);
            sumClear += clear;
        }
        // This is the mask of the whole selection; with no matching variant the combined size, and
        // so every share, is 0.
        long clear = gradeBandDetailedSizes.get(createGradeBandMask(bandsToDownload));
        List<Pair<String, Long>> sizes = new ArrayList<>(bandsToDownload.size());
        int i = 0;
        for (Level band : bandsToDownload)
        {
            long bandClear =
                (long) ((float)bandsClears.get(i)/ sumClear*clear);
            sizes.add(
                Pair.create(
                    gradeBandNamesShort.get(band.getId()), bandClear)
            );
            i++;
        }
        gradeBandsDownloadView.setGradeBands(sizes, canAnimate);
    }

    /**
     * Sets bit n for each band number n; band numbers 1 and 3 give 0b1010, which is 10. An empty
     * argument list gives 0.
     */
    private static int createGradeBandMask(GradeBandVariants.Level... bands)
    {
        int result = 0;
        for (GradeBandVariants.Level band : bands)
        {
            result  |= 1 << band.getNumber();
        }
        return result;
    }

    /**
     * Rows are appended, so a row's index is its order of addition, which updateProgress relies
     * on. A null band leaves the text unset for the caller to fill.
     */
    private void addGradeBandProgress(GradeBandVariants.Level band)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        View view1 =
            layoutInflater.inflate(
                R.layout.download_grade_band,
                llDownloadGradeBandsProgress,
                false
            );
        TextView tvGradeBandName = (TextView)view1.findViewById(R.id.tvDownloadProgressGrade);
        tvGradeBandName.setTypeface(FontManager.getInstance().get("TextbookItalic"));
        if (band != null)
        {
            tvGradeBandName.setText(
                gradeBandNames.get(band.getId())+", " + getString(R.string.downloading_progress, 0, 0));
        }
        llDownloadGradeBandsProgress.addView(view1);
    }

    private void cancelDownloadGradeBands()
    {
        if (downloadAsyncTask != null)
        {
            // Passing false cancels the task without interrupting its running thread.
            downloadAsyncTask.cancel(false);
        }
        clearDownloadTask();
        completedBands.clear();
        bandsDownloadCompleted = false;
    }

    private void checkStorageWarning()
    {
        // A full view disables unticked rows; otherwise rows are re-enabled unless a download is
        // running.
        if (gradeBandsDownloadView.isFull())
        {
            onAvailableStorageFilled();
        }
        else if(!isDownloading())
        {
            setCheckboxesEnabled(true);
        }
        setCapacityWarningVisibility(
            gradeBandsDownloadView.isFull());
    }

    private void onAvailableStorageFilled()
    {
        // During a download the rows are already locked by setDownloadInProgress.
        if (isDownloading())
        {
            return;
        }
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++)
        {
            if (vCheckboxContainer.getChildAt(i).getTag() instanceof CheckboxBinding)
            {
                CheckboxBinding gradeBandBinding =
                    (CheckboxBinding)vCheckboxContainer.getChildAt(i).getTag();
                setCheckboxDisableIfNotSelected(gradeBandBinding.cbGradeBand);
            }
        }
    }

    private void setCheckboxCheckedByLevel(GradeBandVariants.Level level, boolean isChecked)
    {
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++)
        {
            if (vCheckboxContainer.getChildAt(i).getTag() instanceof CheckboxBinding)
            {
                CheckboxBinding gradeBandBinding =
                    (CheckboxBinding)vCheckboxContainer.getChildAt(i).getTag();
                // Levels are compared by reference, and only the first matching row is changed.
                if (gradeBandBinding.level == level)
                {
                    gradeBandBinding.cbGradeBand.setChecked(isChecked);
                    return;
                }
            }
        }
    }

    private void setCheckboxDisableIfNotSelected(CheckBox checkBox)
    {
        // Unticked rows are greyed and disabled; ticked ones stay enabled so the user can untick
        // them to free capacity.
        if (!checkBox.isChecked())
        {
            checkBox.setEnabled(false);
            checkBox.setTextColor(textColorDisable);
        }
        else
        {
            checkBox.setEnabled(true);
        }
    }

    private void setSelectedCapacityDesc(long count)
    {
        // Locale.US keeps a dot as the decimal separator; 1.5 becomes "1.50 GB ". That part is
        // bold and the label that follows uses the Textbook face.
        String sizeString = String.format(
            Locale.US, "%.2f GB ", FileMgr.getSpaceInGBytes(count)
            );
        String desc = sizeString + this.getString(R.string.settings_download_selected_capacity);
        SpannableStringBuilder sb = new SpannableStringBuilder(desc);
        sb.setSpan(typefaceHelveticaBold, 0, sizeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(typefaceTextbook, sizeString.length(), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAvailableCapacity.setText(sb);
    }

    private void setCapacityWarningVisibility(boolean visibility)
    {
        // The warning is never shown while a download is running.
        tvCapacityWarning.setVisibility(
            visibility && !isDownloading() ? View.VISIBLE : View.GONE);
    }

    private void updateDownloadButton()
    {
        boolean enableDownload = false;
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++)
        {
            if (vCheckboxContainer.getChildAt(i).getTag() instanceof CheckboxBinding)
            {
                CheckboxBinding gradeBandBinding =
                    (CheckboxBinding)vCheckboxContainer.getChildAt(i).getTag();
                // Download is enabled as soon as any row is ticked.
                enableDownload |= gradeBandBinding.cbGradeBand.isChecked();
            }
        }
        btnDownload.setEnabled(enableDownload);
    }

    private void setCheckboxesEnabled(boolean enabled)
    {
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++)
        {
            if (vCheckboxContainer.getChildAt(i).getTag() instanceof CheckboxBinding)
            {
                CheckboxBinding gradeBandBinding =
                    (CheckboxBinding)vCheckboxContainer.getChildAt(i).getTag();
                gradeBandBinding.cbGradeBand.setEnabled(enabled);
                // The enabled color is applied even when disabling; only
                // setCheckboxDisableIfNotSelected greys the text.
                gradeBandBinding.cbGradeBand.setTextColor(textColorEnable);
            }
        }
    }

    private void clearDownloadTask()
    {
        if (downloadAsyncTask != null)
        {
            // Detaching stops callbacks to this fragment; clearing the manager keeps a later
            // prepareView from adopting the task.
            downloadAsyncTask.setListener(null);
        }
        downloadAsyncTask = null;
        TestTaskManager.getInstance().setDownloadBandsTask(null);
    }

    private void setDownloadComplete(Level band, int position)
    {
        String bandName = gradeBandNames.get(band.getId());
        // The row is filled to 100 of 100, and its position is recorded for state saving.
        updateProgress(position, bandName + ", " +
            getString(R.string.settings_download_download_complete), 100, 100
        );
        completedBands.put(position, bandName);
    }

    private void setDownloadInProgress(boolean inProgress)
    {
        if (inProgress)
        {
            setCapacityWarningVisibility(false);
            btnDownload.setVisibility(View.GONE);
            btnCancelDownload.setVisibility(View.VISIBLE);
            setCheckboxesEnabled(false);
            setToolbarButtonsEnabled(false);
            llDownloadGradeBandsProgress.removeAllViews();
            // Requires a non-null task. The selection becomes the task's list, and one row is
            // added per band in that order, so row positions match the task's positions.
            bandsToDownload = downloadAsyncTask.getBands();
            for (GradeBandVariants.Level band : bandsToDownload)
            {
                addGradeBandProgress(band);
            }
        }
        else
        {
            // The false branch does not read the task, so it also works after the task is cleared.
            btnCancelDownload.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            checkStorageWarning();
            setToolbarButtonsEnabled(true);
            llDownloadGradeBandsProgress.removeAllViews();
        }
    }

    @Override
    protected void setNoNetworkMsgVisible(boolean isNoNetworkMsgVisible)
    {
        //Disable capacity warning text while offline
        if (isNoNetworkMsgVisible)
        {
            setCapacityWarningVisibility(false);
        }
        else if (!isDownloading() && !bandsDownloadCompleted)
        {
            setCapacityWarningVisibility(gradeBandsDownloadView.isFull());
        }
        super.setNoNetworkMsgVisible(isNoNetworkMsgVisible);
    }

    private void setMainProgressVisible(boolean isVisible)
    {
        vProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isDownloading()
    {
        // A pending or finished task does not count as downloading.
        return downloadAsyncTask != null
            && downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Download grade bands (tests) in the background.
     */
    private void startDownloadGradeBands()
    {
        Logger.log(
            3, "free space on device before resource download {} ",
            "" + FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceOnDevice()));

        // If there is too little space, an error dialog is shown and no task is created. Otherwise
        // the task is registered in the manager so a recreated view can adopt it.
        if (FileStructure.isEnoughSpaceForTestDownload())
        {
            downloadAsyncTask = new DownloadBandsTask(bandsToDownload, this);
            downloadAsyncTask.execute();
            TestTaskManager.getInstance().setDownloadBandsTask(downloadAsyncTask);
        }
        else
        {
            showErrorDialog(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice.getMsg());
        }
    }

    private void showErrorDialog(String message)
    {
        ErrorDialog dialog =
            ErrorDialog.newInstance(R.string.error, message, "ERROR_DIALOG", getId());
        dialog.show(getFragmentManager(), "ERROR_DIALOG");
    }

    @Override
    public void onDestroyView()
    {
        // The task keeps running and stays in TestTaskManager; only its link to this view is cut.
        gradeBandsDownloadView.setListener(null);
        super.onDestroyView();
        if (downloadAsyncTask != null)
        {
            downloadAsyncTask.setListener(null);
        }
    }

    /**
     * One holder per checkbox row. ButterKnife.bind fills the views, and the level is fixed when
     * the row is built in prepareView.
     */
    public class CheckboxBinding
    {
        @BindView(R.id.llGradeBand)
        ViewGroup llGradeBand;
        @BindView(R.id.cbGradeBand)
        CheckBox cbGradeBand;

        private final GradeBandVariants.Level level;

        public CheckboxBinding(GradeBandVariants.Level level)
        {
            this.level = level;
        }
    }

    @Override
    public void onAsyncDownloadBandsUpdateProgress(
        final Level band, final int position, final int downloaded, final int size)
    {
        getActivity().runOnUiThread(
            new Runnable()
            {
                public void run()
                {
                    if(getActivity()!=null)
                    {
                        updateBandProgress(band, position, downloaded, size);
                    }
                }
            }
        );
    }

    private void updateBandProgress(Level band, int position, int downloaded, int size)
    {
        if (band != null)
        {
            updateProgress(position,
                gradeBandNames
                .get(band.getId())+", " +
                getString(
                    R.string.downloading_progress, downloaded, size),
                downloaded,
                size);
        }
    }

    private void updateProgress(int itemPosition, String descriptionText, int downloaded, int size)
    {
        // Position indexes a child of the progress layout; a missing row is logged and the update
        // dropped.
        View downloadProgressBand = llDownloadGradeBandsProgress.getChildAt(itemPosition);
        if (downloadProgressBand == null)
        {
            Log.e(TAG, "Could not find view for " + itemPosition);
            return;
        }
        ((TextView)downloadProgressBand.findViewById(R.id.tvDownloadProgressGrade))
            .setText(descriptionText);
        ProgressBar pbDownloadProgressGrade =
            (ProgressBar)downloadProgressBand.findViewById(R.id.pbDownloadProgressGrade);
        pbDownloadProgressGrade.setMax(size);
        pbDownloadProgressGrade.setProgress(downloaded);
    }

    /**
     * Converts variant ids to band numbers for the mask; the set's order does not matter because
     * OR ignores order.
     */
    private List<Integer> convertVariantsToCodes(Set<String> variants)
    {
        List<Integer> codes = new ArrayList<>();
        for (String variant: variants)
        {
            codes.add(GradeBandVariants.Level.getNumberForId(variant));
        }

        return codes;
    }

    private static int createGradeBandMask(List<GradeBandVariants.Level> bands)
    {
        // An empty list gives mask 0.
        GradeBandVariants.Level[] array =
            new GradeBandVariants.Level[bands.size()];
        bands.toArray(array);
        return createGradeBandMask(array);
    }

    /**
     * Must give the same key as createGradeBandMask for the same bands, because the table is
     * filled with this one and read with the other.
     */
    private static int createGradeBandMask2(List<Integer> bands)
    {
        int result = 0;
        for (int band : bands)
        {
            result  |= 1 << band;
        }
        return result;
    }

    private void restoreView(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            bandsDownloadCompleted = savedInstanceState.getBoolean("BANDS_DOWNLOAD_COMPLETED");
            tvDownloadSuccessful.setVisibility(
                savedInstanceState.getBoolean(
                    "DOWNLOAD_SUCCESSFUL_VISIBILITY") ? View.VISIBLE : View.GONE);

            boolean isNoNetworkMsgVisible =
                savedInstanceState.getBoolean(
                    "STATE_NO_NETWORK_VISIBLE");

            // The base method is called directly, which skips this class's capacity warning logic.
            super.setNoNetworkMsgVisible(isNoNetworkMsgVisible);

            btnDownload.setVisibility(
                savedInstanceState.getBoolean("DOWNLOAD_BTN_VISIBILITY") ? View.VISIBLE : View.GONE);

            // Completed rows are rebuilt only when no download is running and the success text was
            // restored as visible.
            if(!isDownloading() && tvDownloadSuccessful.getVisibility() == View.VISIBLE)
            {
                completedBands = (HashMap<Integer, String>)savedInstanceState.getSerializable(
                    "COMPLETED_BANDS");
                // Sorting by position appends rows in ascending order. When the positions run from
                // 0 without gaps, each key names the row that was just added.
                TreeMap<Integer, String> sortedMap = new TreeMap<>(completedBands);
                restoreCompletedBandsViews(sortedMap);
            }
        }
    }

    private void completeBandsViews()
    {
        // Index i is used as the row position, matching the order of rows built by
        // setDownloadInProgress.
        for (int i = 0; i < bandsToDownload.size(); i++)
        {
            Level band = bandsToDownload.get(i);
            setDownloadComplete(band, i);
        }
    }

    private void restoreCompletedBandsViews(TreeMap<Integer, String> completedBandsMap)
    {
        for (Map.Entry<Integer, String> completedBand : completedBandsMap.entrySet())
        {
            addGradeBandProgress(null);
            String bandName = completedBand.getValue() + ", " +
                this.getString(R.string.settings_download_download_complete);
            updateProgress(completedBand.getKey(), bandName, 100, 100);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // isShown is also false when a parent is hidden, so only views actually on screen save as
        // visible.
        outState.putBoolean("DOWNLOAD_SUCCESSFUL_VISIBILITY", tvDownloadSuccessful.isShown());
        outState.putBoolean("DOWNLOAD_BTN_VISIBILITY", btnDownload.isShown());
        outState.putSerializable("COMPLETED_BANDS", completedBands);
        outState.putSerializable("BANDS_DOWNLOAD_COMPLETED", bandsDownloadCompleted);
    }
}
