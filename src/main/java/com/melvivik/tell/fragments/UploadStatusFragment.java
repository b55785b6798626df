/*
 * Lists the stored upload states in a ListView and keeps the list current while uploads run.
 * prepareView sets up the adapter, marks the pin currently uploading and registers the fragment as
 * the upload status manager's delegate; onViewCreated then fills the list. Each status report is
 * posted to the list view, where the adapter receives the new pin and the list is reloaded and
 * re-sorted. onDestroyView unregisters the delegate.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.UploadStatusDelegate;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.uploadstatus.UploadStatusAdapter;

public class UploadStatusFragment extends AbstractFragment implements UploadStatusDelegate {

    private UploadStatusAdapter uploadStatusAdapter;
    private TELLTestMgr tellTestMgr;
    private UploadStatusMgr uploadStatusMgr;

    /**
     * Puts PENDING first and COMPLETE last, and orders entries with the same status by ascending
     * start date. Example: PENDING against COMPLETE returns -1, so the pending entry comes first.
     */
    private Comparator<UploadState> uploadStatesComparator = new Comparator<UploadState>() {

        @Override
        public int compare(UploadState o1, UploadState o2) {
            // equal we order by date
            if (o1.getUploadStatus() == o2.getUploadStatus()) {
                return o1.getStartDate().compareTo(o2.getStartDate());
            }

            // in the case they are not equal and pending is involved, we always put that at the front
            else if (o1.getUploadStatus() == UploadState.UploadStatus.PENDING) {
                return -1;
            } else if (o2.getUploadStatus() == UploadState.UploadStatus.PENDING) {
                return 1;
            }

            // in the case they are not equal and complete is involved, we always put that at the back
            else if (o1.getUploadStatus() == UploadState.UploadStatus.COMPLETE) {
                return 1;
            } else if (o2.getUploadStatus() == UploadState.UploadStatus.COMPLETE) {
                return -1;
            }

            // all other differing statuses compare as equal
            return 0;
        }
    };

    /**
     * Sorts the list it receives from the test manager in place; Collections.sort is stable, so
     * entries that compare equal keep their original order.
     */
    private List<UploadState> getUploadData() {
        List<UploadState> states = TELLTestMgr.getInstance().getUploadStatusInfo("");

        Collections.sort(states, uploadStatesComparator);

        return states;
    }


    public static UploadStatusFragment newInstance() {
        return new UploadStatusFragment();
    }

    @BindView(R.id.lvUploads)
    protected ListView lvUploads;

    /**
     * uploadStatusAdapter is created in prepareView, so this must not run before it; it replaces
     * the adapter's data and tells the ListView to redraw.
     */
    private void updateUploadData() {
        uploadStatusAdapter.setUploads(getUploadData());
        uploadStatusAdapter.notifyDataSetChanged();
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_status;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the manager from reporting to a fragment whose list is gone.
        uploadStatusMgr.setStatusDelegate(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUploadData();
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {

        setTitle(R.string.upload_status);

        tellTestMgr = TELLTestMgr.getInstance();
        uploadStatusMgr = NetworkMgr.getInstance().getUploadStatusMgr();
        uploadStatusMgr.setStatusDelegate(this);
        uploadStatusAdapter = new UploadStatusAdapter(getActivity());
        uploadStatusAdapter.setCurrentlyUploadingPin(tellTestMgr.getCurrentPin());

        lvUploads.setAdapter(uploadStatusAdapter);

        setBackVisible(false);

        // The new params replace the title's old ones, so the title is centred in its parent at
        // its own size.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(rl);
    }

    @Override
    public void updateUploadStatusForPins(final String currentPin) {
        // View.post runs the update on the UI thread, whichever thread reports the change.
        lvUploads.post(new Runnable() {
            @Override
            public void run() {
                uploadStatusAdapter.setCurrentlyUploadingPin(currentPin);

                // reload and re-sort the list, as the order may have changed
                updateUploadData();
            }
        });
    }
}
