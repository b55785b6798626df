/*
 * Lets the user pick internal storage or the SD card as the storage location and starts a
 * StorageChangeTask to switch it. The choice is one boolean, true for the SD card, which
 * selectStorage mirrors into two check boxes. The running task sits in a static field, so it
 * outlives a recreated fragment. prepareView reattaches its callbacks and registers for EventBus
 * events, and onDestroyView detaches and unregisters, so the two must stay paired. Storage and
 * mount events and onResume check card presence again and fall back to internal storage when the
 * card is gone.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import org.greenrobot.eventbus.ThreadMode;

import app.storage.async.StorageChangeTask;

import dialogs.ErrorDialog;

import storage.StorageStateEvent;
import storage.StorageChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsStorageSelectionFragment extends AbstractFragment implements StorageChangeTask.StorageChangeListener, ErrorDialog.ErrorDialogListener {

	public static final String TAG = SettingsStorageSelectionFragment.class.getSimpleName();

	private static final String KEY_selected_storage = "KEY_selected_storage";
	private static final String KEY_storage_changed_info_visibility = "KEY_storage_changed_info_visibility";

	/**
	 * true means the SD card is selected; it is saved and restored across recreation.
	 */
	private boolean selectedStorage = false;
	/**
	 * Remembers whether the change info was showing, because the view may already be gone when
	 * state is saved.
	 */
	private boolean storageChangedInfoVisible = false;

	//retained state
	private static StorageChangeTask carslTask;

	//views
	@BindView(R.id.llStorageInternal) ViewGroup llStorageInternal;
	@BindView(R.id.cbStorageInternal) CheckBox cbStorageInternal;
	@BindView(R.id.llStorageExternal) ViewGroup llStorageExternal;
	@BindView(R.id.cbStorageExternal) CheckBox cbStorageExternal;
	@BindView(R.id.tvStorageRemoveWarning) TextView tvRemoveWarning;
	@BindView(R.id.tvStorageChanged) TextView tvStorageChanged;
	@BindView(R.id.btnSave) Button btnSave;

	//======================================================================================================================
	// ABSTRACT FRAGMENT 
	//======================================================================================================================

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_settings_storage_selection;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		//selection
		boolean carslStorage = StorageMgr.isCARSLSDCard();
		if (savedInstanceState != null) {
			// A saved selection wins over the storage actually in use, which is only the fallback
			// when the key is missing.
			selectStorage(savedInstanceState.getBoolean(KEY_selected_storage, carslStorage));
			storageChangedInfoVisible = savedInstanceState.getBoolean(KEY_storage_changed_info_visibility);
		} else {
			selectStorage(carslStorage);
		}
	
		if (carslTask != null) {
			// Reconnects a task started by an earlier instance, so its progress and result reach
			// this one.
			carslTask.setCallbacks(this);
		}

		// Registered here and unregistered in onDestroyView; EventBus throws if the same
		// subscriber registers twice without unregistering.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.settings_storage_selection_title);
		//show storage changed info if it was visible
		if (storageChangedInfoVisible) {
			tvStorageChanged.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onBackButtonClicked() {
		super.onBackButtonClicked();
		overrideOutAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();
		//refresh SD card availability
		checkSDCardAvailability();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//detach callbacks from the running task
		if (carslTask != null) {
			carslTask.setCallbacks(null);
		}
		dismissProgress();
		EventBus.getDefault().unregister(this);
	}

	//======================================================================================================================
	// STATE 
	//======================================================================================================================

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tvStorageChanged can be null when no view is bound; the last recorded flag is saved
		// then.
		if (tvStorageChanged != null) {
			storageChangedInfoVisible = tvStorageChanged.getVisibility() == View.VISIBLE;
		}
		outState.putBoolean(KEY_selected_storage, selectedStorage);
		outState.putBoolean(KEY_storage_changed_info_visibility, storageChangedInfoVisible);
	}

	//======================================================================================================================
	// EVENT BUS 
	//======================================================================================================================

	@Subscribe(threadMode = ThreadMode.MAIN) 
	public void receiveStorageChangeEvent(StorageChangeEvent event) {
		Logger.log(Logger.trace, "SDcard Settings got event: ChangedStorageLocationEvent {}", event.storage);
		// Any storage name other than SD_CARD selects internal storage.
		selectStorage("SD_CARD".equals(event.storage));
		checkSDCardAvailability();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) 
	public void receiveStorageEvent(StorageStateEvent e) {
		Logger.log(Logger.trace, "SDcard Settings got event: StorageEvent {} {}", e.rootPath, e.mounted);
		checkSDCardAvailability();
	}

	//======================================================================================================================
	// CARSL CHANGE 
	//======================================================================================================================

	/** Changing storage starts */
	@Override
	public void onCARSLChanging(String storage) {
		// Toolbar and Save are disabled so a second change cannot start while this one runs.
		setToolbarButtonsEnabled(false);
		showProgress(getString(R.string.msg_long_wait), getString(R.string.msg_long_wait_details));
		btnSave.setEnabled(false);
		// A move to the SD card hides the change info and shows the removal warning, which
		// onCARSLChanged hides again.
		if ("SD_CARD".equals(storage)) {
			tvStorageChanged.setVisibility(View.GONE);
			tvRemoveWarning.setVisibility(View.VISIBLE);
		} else {
			tvStorageChanged.setVisibility(View.INVISIBLE);
		}
	}

	/** Change result */
	@Override
	public void onCARSLChanged(int response) {
		setToolbarButtonsEnabled(true);
		dismissProgress();
		btnSave.setEnabled(true);
		// Cleared before selectStorage, so that call hides the change info unless a code below
		// shows it.
		carslTask = null;

		// The selection is read again from the storage actually in use, so a failed change leaves
		// the previous choice checked.
		selectStorage(StorageMgr.isCARSLSDCard());
		tvRemoveWarning.setVisibility(View.GONE);
		// 1 and 2 show the change info; -1 opens the out-of-space dialog and -2 the unknown-error
		// dialog, both keeping the info invisible; any other code adds nothing, and the info stays
		// hidden by selectStorage above.
		if ( response == 1 || response == 2 ) {
			tvStorageChanged.setVisibility(View.VISIBLE);	
		} else {
			if ( response == -1 ) {
				ErrorDialog.newInstance(-1, R.string.settings_storage_external_full_info,
						"frag_dialog out of space_TAG", this.getId()).show(getFragmentManager(), "frag_dialog out of space_TAG");
				tvStorageChanged.setVisibility(View.INVISIBLE);	
			} else if ( response == -2 ) {
				ErrorDialog.newInstance(-1, R.string.settings_storage_change_unknown_error,
						"frag_dialog unknown error_TAG", this.getId()).show(getFragmentManager(), "frag_dialog unknown error_TAG");
				tvStorageChanged.setVisibility(View.INVISIBLE);
				//refresh SD card availability
				checkSDCardAvailability();
			}
		}
	}

	//======================================================================================================================
	// HELPER 
	//======================================================================================================================

	public static Fragment newInstance() {
		return new SettingsStorageSelectionFragment();
	}

	@OnClick(R.id.btnSave)
	public void onSaveClicked() {
		// No task is started while the fragment is closing, since its callbacks would reach a
		// fragment that is going away.
		if (isEnding()) {
			Logger.log(Logger.warn, "ignoring requested CARSL change after closing fragment {}", this);
			return;
		}

		// The target storage name comes from the current selection, and this fragment receives the
		// task's callbacks.
		carslTask = new StorageChangeTask(this.getActivity(), selectedStorage?"SD_CARD":"INTERNAL_STORAGE", this);
		carslTask.execute();
	}

	@OnClick(R.id.llStorageExternal)
	public void onExternalSelected() {
		selectStorage( true );
	}

	@OnClick(R.id.llStorageInternal)
	public void onInternalSelected() {
		selectStorage( false );
	}

	private void selectStorage(boolean selectSDcard) {
		selectedStorage = selectSDcard;
		// Exactly one box is checked at any time.
		cbStorageInternal.setChecked(!selectSDcard);
		cbStorageExternal.setChecked(selectSDcard);
		// hide the changed info while no storage change is running
		if( carslTask==null ) tvStorageChanged.setVisibility( View.INVISIBLE );

	}

	// helper for CARSL to control the card availability
	private void checkSDCardAvailability() {
		// Checked on resume and on every storage event, because the card can be inserted or
		// removed while the screen is open.
		if (StorageMgr.get(getActivity()).isSDCardPresent() ) {
			llStorageExternal.setEnabled(true);
		} else {
			if( selectedStorage ) selectStorage( false );	//Otherwise "external storage" will be preselected if it was until removal
			// With the row disabled, its click handler does not run, so a missing card cannot be
			// selected again.
			llStorageExternal.setEnabled(false);
		}

	}

	@Override
	public void onOkButtonClick(String dialogTag) {
	}


}
