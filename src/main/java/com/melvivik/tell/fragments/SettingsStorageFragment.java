/*
 * Lets the user choose how much space the test resource cache may use. A 0–10000 SeekBar maps
 * linearly onto a range from minCache to maxCache in gigabytes. onViewCreated derives that range
 * from free device space, the current resource cache size and the grade band and variant sizes,
 * then places the slider at the current cache size. Each slider change rewrites the two capacity
 * texts and the count of filled grade band circles. Save starts a CacheResizeTask and registers it
 * with TestTaskManager, so a recreated fragment fetches it in prepareView, reattaches in
 * onViewStateRestored and detaches in onDestroyView.
 */
package com.melvivik.tell.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import app.font.FontManager;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsCirclesView;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.storage.async.BackgroundTask;
import app.storage.async.CacheResizeTask;
import app.storage.async.TestTaskManager;

import storage.StorageChangeEvent;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import ui.views.NamedTypeface;

public class SettingsStorageFragment extends AbstractFragment implements BackgroundTask.TaskListener<Void> {
	
	//params
	public static final String TAG = SettingsStorageFragment.class.getSimpleName();

	/**
	 * Bundle keys for the capacity range; onViewCreated reads them back only when a resize task
	 * still exists after recreation.
	 */
	private static final String STATE_minCache_KEY = "STATE_minCache_KEY";
	private static final String STATE_maxCache_KEY = "STATE_maxCache_KEY";
	
	//state
	private CacheResizeTask storageResizeTask;
	
	//cached layout params
	private double minCache;
	/**
	 * Both in GB and minCache <= maxCache after onViewCreated; every slider position is read
	 * against this pair, so it must survive recreation together with a running task.
	 */
	private double maxCache;
	/**
	 * Filled by calculateGradeBandSizes in descending order; empty until prepareView runs.
	 */
	private List<Float> gradeBandSizes = Collections.emptyList();

	
	//views
    @BindView(R.id.btnSave) Button btnSave;

	@BindView(R.id.sbSlider) SeekBar sbStorageSlider;
	@BindView(R.id.tvSelectedCapacity1) TextView tvSelectedCapacity1;
	@BindView(R.id.tvSelectedCapacity2) TextView tvSelectedCapacity2;
	@BindView(R.id.brandCircles) GradeBandsCirclesView brandCircles;

	/**
	 * Font wrappers used as span objects in setSelectedCapacityDesc; they are null until
	 * prepareView sets them, so the description cannot be built earlier.
	 */
	private NamedTypeface typefaceHelveticaBold;
	private NamedTypeface typefaceTextbook;
	private int numberOfBands;
	



	//======================================================================================================================
	// ABSTRACT FRAGMENT
	//======================================================================================================================
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_settings_storage;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		
		numberOfBands = TELLBandResourceMgr.getNumberOfBands();

		sbStorageSlider.setOnSeekBarChangeListener(onStorageChangeListener);
		// The slider works in 10000 steps, and getSelectedCapacity and onViewCreated divide by the
		// same 10000, so these values must change together.
		sbStorageSlider.setMax(10000);
		brandCircles.setCountOfBands(numberOfBands);
		calculateGradeBandSizes();
		Typeface typeTemp = FontManager.getInstance().get("HelveticaBold");
		typefaceHelveticaBold = new NamedTypeface("", typeTemp);
		typeTemp = FontManager.getInstance().get("Textbook");
		typefaceTextbook = new NamedTypeface("", typeTemp);
		// setup restored tasks
		if (storageResizeTask == null) {
			// Only fetched when this instance holds no task, so a task it already has is not
			// replaced; this picks up a task registered through setStorageResizeTask by an earlier
			// instance.
			storageResizeTask = TestTaskManager.getInstance().getExistingStorageResizeTask();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(R.string.settings_storage_title);
		
		//restore state
		if (savedInstanceState != null && storageResizeTask != null) {
			// With a task still running, the saved range is reused so the slider keeps mapping to
			// the same capacities; otherwise the range is recomputed from the current disk state.
			minCache = savedInstanceState.getDouble(STATE_minCache_KEY);
			maxCache = savedInstanceState.getDouble(STATE_maxCache_KEY);
		} else {
			double availInternalInBytes = FileMgr.getSpaceInGBytes(getFreeSpaceOnDeviceWithSafetyBuffer());
			SizeRange sbSizeMax = getMinAndMaxSizeOfAllBands();

			// Sizes are in bytes, and dividing by 2^30 gives GB; without a matching all-bands
			// variant the upper bound is Float.MAX_VALUE, so only free space limits maxCache.
			float allEpackagesInBytes = sbSizeMax.maxSize != null ? sbSizeMax.maxSize.getSizeClear() / 1073741824f : Float.MAX_VALUE;
			// The lower bound is the smallest single band, but never below the configured default
			// cache size, which is parsed as a byte count; a missing band size counts as 0.
			minCache = Math.max(sbSizeMax.minSize != null ? sbSizeMax.minSize.getSizeClear() / 1073741824f : 0f,
					Long.parseLong(AppConfig.getInstance().getCacheDefaultSize()) / 1073741824f);

			// Space the resource cache already occupies can be reused, so it is added to free
			// space when bounding maxCache.
			double epackagesAndResourceCache = FileMgr.getSpaceInGBytes(com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getResourceCacheSize());
			// maxCache is the smaller of all bands together and free space plus current cache;
			// e.g. bands 8 GB, free 3 GB and cache 2 GB give 5 GB.
			if( allEpackagesInBytes <= availInternalInBytes+epackagesAndResourceCache) maxCache = allEpackagesInBytes;
			else maxCache=availInternalInBytes+epackagesAndResourceCache;
			
			// When even the minimum does not fit, the range collapses to one value and the slider
			// is pinned at its end, so getSelectedCapacity returns that value.
			if (minCache > maxCache) {
				minCache = maxCache;
				sbStorageSlider.setProgress(10000);
				Logger.log(Logger.warn, "Storage minimum cache bigger than free space!");
			} else {
				// Places the slider at the current cache size: min 2, max 6 and cache 3 give
				// (3-2)/(6-2)*10000 = 2500; a cache below minCache gives a negative value, which
				// the SeekBar clamps to 0.
				sbStorageSlider.setProgress((int)((epackagesAndResourceCache - minCache) / (maxCache - minCache) * 10000.0));
			}
			
			// Called directly because setProgress notifies the listener only when the progress
			// actually changes, e.g. not when it stays 0; it also shows the exact cache size
			// rather than the value rounded to a slider step.
			setSelectedCapacityDesc(epackagesAndResourceCache); 	
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// re-attach the listener to a running task
		if (storageResizeTask != null) {
			// Asks the task to report its status again, so the callbacks below can restore the
			// progress display and the disabled Save button for this instance.
			storageResizeTask.setListener(this);
			storageResizeTask.resendStatus();
		}
	}

	@Override
	protected void onBackButtonClicked() {
		super.onBackButtonClicked();
		overrideOutAnimation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// detach the listener from the task
		if (storageResizeTask != null) {
			// Without this the task would keep calling into a fragment whose views no longer
			// exist.
			storageResizeTask.setListener(null);
		}
	}

	//======================================================================================================================
	// STATE 
	//======================================================================================================================

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//cache state
		outState.putDouble(STATE_minCache_KEY, minCache);
		outState.putDouble(STATE_maxCache_KEY, maxCache);
	}

	//======================================================================================================================
	// EVENT DISPATCHER 
	//======================================================================================================================

	@Override
	public boolean onStorageChange(StorageChangeEvent event) {
		// cancel storage task (if started)
		if (storageResizeTask != null) {
			// Passing false lets running work end without a thread interrupt; the event is still
			// handed on to the base class.
			storageResizeTask.cancel(false);
		}
		return super.onStorageChange(event);
	}


	//======================================================================================================================
	// AsyncTaskResource
	//======================================================================================================================

	@Override
	public void onAsyncTaskStarted() {
		showProgress(getString(R.string.msg_long_wait), getString(R.string.msg_long_wait_details));
		btnSave.setEnabled(false);
	}

	@Override
	public void onAsyncTaskSuccess(Void result) {
		// The task is forgotten before the activity finishes, so neither this fragment nor the
		// manager offers a finished task to a later instance.
		clearAsyncResizeTask();
		dismissProgress();
		// close the activity once the cache has been resized
		Activity activity = getActivity();
		// getActivity returns null once the fragment is no longer attached.
		if (activity != null) activity.finish();
	}

	@Override
	public void onAsyncTaskFailed(Exception e) {
		clearAsyncResizeTask();
		dismissProgress();
		// Save is re-enabled so the user can retry with the same or another capacity.
		btnSave.setEnabled(true);
		// show error message
		Log.e(TAG, "Resizing resource size failed", e);
		Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAsyncTaskCanceled() {
		clearAsyncResizeTask();
		dismissProgress();
		btnSave.setEnabled(true);
	}

	//======================================================================================================================
	// ACTIONS
	//======================================================================================================================

	@OnClick(R.id.btnSave)
	public void onSaveClicked() {
		startAsyncResizeResourceCache();
	}

	
	//======================================================================================================================
	// HELPERS
	//======================================================================================================================

	public static Fragment newInstance() {
		return new SettingsStorageFragment();
	}
	
	private void clearAsyncResizeTask() {
		storageResizeTask = null;
		// The shared copy is cleared too; otherwise prepareView of a new instance would reattach
		// to a task that has already ended.
		TestTaskManager.getInstance().setStorageResizeTask(null);
	}


	private double getSelectedCapacity(int progress) {
		// Linear mapping from slider steps to GB: min 2, max 6 and progress 5000 give 2 +
		// 4*5000/10000 = 4.0.
		return minCache + ((maxCache - minCache) * progress) / 10000.;
	}

	private static long getFreeSpaceOnDeviceWithSafetyBuffer() {
		long freeSpace = FileMgr.getFreeSpaceOnDevice();
		long safetyBuffer = AppConfig.getInstance().getSafetySpaceBufferOnDevice();
		// Returns the bytes usable without touching the configured reserve, clamped to 0 instead
		// of going negative when free space is below the buffer.
		return freeSpace > safetyBuffer ? freeSpace - safetyBuffer : 0;
	}

	private void setSelectedCapacityDesc( double size) {
		StringBuilder builder = new StringBuilder() ;
		// String.format uses the default locale, so the decimal separator follows the device
		// language.
		String sizeString = String.format("%.2f GB ", size);
		String testsResources = getString(R.string.settings_storage_selected_capacity_1);
		String capacityIs = getString(R.string.settings_storage_selected_capacity_2);
		String maxCapacity = String.format(" %.2f GB", maxCache);
		String gbPresent = getString( R.string.settings_storage_selected_capacity_3);

		builder.append( sizeString).append( testsResources);
		Spannable spanText = new SpannableStringBuilder( builder );
		// First text: the chosen size in the bold face, then the label in the textbook face.
		spanText.setSpan(typefaceHelveticaBold, 0, sizeString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanText.setSpan(typefaceTextbook, sizeString.length(), builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvSelectedCapacity1.setText( spanText );
		builder = new StringBuilder();
		// Second text: a label, the maximum in bold, then a trailing label; the span offsets are
		// the running lengths of these three pieces.
		builder.append(capacityIs).append(maxCapacity).append(gbPresent);
		spanText = new SpannableStringBuilder( builder );
		spanText.setSpan( typefaceTextbook, 0, capacityIs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan( typefaceHelveticaBold, capacityIs.length(), capacityIs.length()+maxCapacity.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan( typefaceTextbook, capacityIs.length()+maxCapacity.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvSelectedCapacity2.setText(spanText);
	}

	private SeekBar.OnSeekBarChangeListener onStorageChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is ignored, so this also runs for programmatic setProgress calls, such as
			// the one in onViewCreated.
			double selectedCapacity = getSelectedCapacity(progress);
			setSelectedCapacityDesc(selectedCapacity);
			brandCircles.setCountOfVisibleBands(calculateGradeBandCircles(selectedCapacity));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	//calculates number of grade band circles that can be presented for given capacity
	private float calculateGradeBandCircles(double space){
		// The variant list is read again on every slider change.
		List<GradeBandVariants.VariantElem> variants = GradeBandsLevels.getInstance(getContext()).getVariants();
		// map of each variant to its size
		Map<Set<String>, GradeBandVariants.Size> variantsMap = new HashMap<>();
		for (GradeBandVariants.VariantElem variant : variants) {
			variantsMap.put(variant.getVariant(), variant.getVariantSize());
		}

		List<Float> gradeBandsSize= new ArrayList<>(); // size in GB for each number of components
		// Optional.get throws if there are no variants; the max further down throws if some
		// component count between 1 and the largest has no variant.
		int levelID = Stream.of(variants)
				.map(variant -> variant.getVariant().size())
				.max(Integer::compare)
				.get();	//largest number of components in a variant
		// For each component count l, the largest size of any variant with exactly l bands becomes
		// threshold l, so the list is indexed by count minus one.
		for( int l=1; l <= levelID ; l++ ) {
			int lFinal=l;
			List<GradeBandVariants.VariantElem> nextVec =  Stream.of( variants )
					.filter( variant ->  variant.getVariant().size() == lFinal )
					.collect( Collectors.toList() );
			GradeBandVariants.Size nextSize = Stream.of(nextVec)
					.map(GradeBandVariants.VariantElem::getVariantSize)
					.max( (size1, size2) -> Long.compare(size1.getSizeClear(), size2.getSizeClear())) //largest variant size
					.get();
			gradeBandsSize.add( nextSize.getSizeClear() / 1073741824f );
		}
		return calculateGradeBandCircles(space, gradeBandsSize );
	}

	/**
	 * Counts circles in half steps, one threshold at a time, stopping at the first threshold the
	 * space does not reach.
	 */
	private float calculateGradeBandCircles(double space, List<Float> gradeBandsSize ){
		float last=0.f;
		float result = 0;
		for( float g: gradeBandsSize) {
			// Half a circle is added once space reaches the midpoint between the previous and
			// current threshold, and the other half at the threshold itself; e.g. thresholds 1.0
			// and 2.5 with space 2.0 give 0.5, then 1.0, then 1.5 past the midpoint 1.75, and 2.0
			// < 2.5 returns 1.5.
			if( space < g-(g-last)/2 ) return result;
			result+=.5;
			if( space < g) return result;
			result+=.5;
			last=g;
		}
		// Space at or above every threshold yields one full circle per threshold.
		return result;
	}

	private void calculateGradeBandSizes() {
		gradeBandSizes = new ArrayList<>();
		for( int i =0; i < numberOfBands; i++ ){
			gradeBandSizes.add( TELLBandResourceMgr.getInstance().getBandSize(i) );
		}
		// Largest band size first.
		Collections.sort( gradeBandSizes, Collections.reverseOrder());
	}

	private void startAsyncResizeResourceCache() {
		// A resize is not started while the fragment is closing, since its callbacks would reach a
		// fragment that is going away.
		if (isEnding()) {
			Logger.log(Logger.warn, "ignoring requested start cache size change after closing fragment {}", this);
			return;
		}

		// The capacity is passed in bytes, truncated to a whole long, with this fragment as the
		// task's listener.
		storageResizeTask = new CacheResizeTask( (long)(FileMgr.ONE_GB * getSelectedCapacity( sbStorageSlider.getProgress() )), this);
		storageResizeTask.execute();
		// Registered so a recreated fragment can reattach through getExistingStorageResizeTask.
		TestTaskManager.getInstance().setStorageResizeTask(storageResizeTask);
	}

	private SizeRange getMinAndMaxSizeOfAllBands() {
		List<GradeBandVariants.VariantElem> variants = GradeBandsLevels.getInstance(getContext()).getVariants(); //sizes for different variants
		List<GradeBandVariants.Level> bandSizesList = GradeBandsLevels.getInstance(getContext()).getGradeBands(); //grade bands

		GradeBandVariants.Size sbSizeMin=null;  //Minimal grade band size
		Set<String> lowestVariant = new HashSet<>(); //ids of all bands that have a size
		// Only levels with a size count; the smallest is kept, and on ties the first one wins
		// because the comparison is strict.
		for (GradeBandVariants.Level band : bandSizesList) {
			if (band.getSize() != null) {
				lowestVariant.add( band.getId() );
				if (sbSizeMin == null) sbSizeMin = band.getSize(); //min band size
				else if (band.getSize().getSizeClear() < sbSizeMin.getSizeClear()) sbSizeMin = band.getSize();
			}
		}
		// map with sizes for combination of components
		Map<Set<String>, GradeBandVariants.Size> variantsMap = new HashMap<>();
		for (GradeBandVariants.VariantElem variant : variants) {
			variantsMap.put(variant.getVariant(), variant.getVariantSize());
		}
		// size of the variant made of all bands that have a size
		GradeBandVariants.Size sbSizeMax = variantsMap.get(lowestVariant);
		return new SizeRange(sbSizeMin, sbSizeMax);
	}


	//======================================================================================================================
	// HELPER 
	//======================================================================================================================

	private class SizeRange {
		/**
		 * Either size may be null; onViewCreated treats a null minimum as 0 GB and a null maximum
		 * as unbounded.
		 */
		final GradeBandVariants.Size minSize;
		final GradeBandVariants.Size maxSize;

		SizeRange(GradeBandVariants.Size minSize, GradeBandVariants.Size maxSize) {
			this.minSize = minSize;
			this.maxSize = maxSize;
		}
	}
}
