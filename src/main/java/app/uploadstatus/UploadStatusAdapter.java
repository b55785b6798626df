/*
 * Feeds a list view with one row per upload state and reuses recycled rows through a view holder
 * stored in each row's tag. Each row shows the pin and test code in dashed form, the start and end
 * times, and a status label. The label's text, typeface and colour, and the icon, depend on the
 * upload status. An unfinished test has its pin partly masked and its end shown as "...".
 */
package app.uploadstatus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.font.FontManager;

import com.melvivik.tell.R;
import com.evsara.mdt.test.UploadState;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UploadStatusAdapter extends BaseAdapter {
    /**
     * Month-day-year with 12-hour time and an AM/PM marker, in the default locale.
     */
    private SimpleDateFormat sdf;
    private final LayoutInflater inflater;
    /**
     * Weak, so the adapter does not keep the context reachable; it is used only to resolve colours
     * in styleRowBasedOnStatus.
     */
    private final WeakReference<Context> context;
    /**
     * Starts empty, so getCount is 0 before setUploads is called.
     */
    private List<UploadState> uploads = Collections.emptyList();
    private String currentlyUploadingPin;

    public UploadStatusAdapter(Context context) {
        this.sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a");
        inflater = LayoutInflater.from(context);
        this.context = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        return uploads.size();
    }

    @Override
    public UploadState getItem(int position) {
        return uploads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the state's hash code, so ids are only as distinct and stable as
        // UploadState.hashCode.
        return uploads.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // inflate the row
            convertView = DataBindingUtil.inflate(inflater, R.layout.row_upload_status, parent, false).getRoot();
            // create row holder and keep it for future use
            holder = new RowHolder();
            holder.tvTellId = (TextView) convertView.findViewById(R.id.tvTellId);
            holder.tvTestCode = (TextView) convertView.findViewById(R.id.tvTestCode);
            holder.tvTestStart = (TextView) convertView.findViewById(R.id.tvTestStart);
            holder.tvTestEnd = (TextView) convertView.findViewById(R.id.tvTestEnd);
            holder.tvUploadStatus = (TextView) convertView.findViewById(R.id.tvUploadStatus);
            holder.ivUploadStatus = (ImageView) convertView.findViewById(R.id.ivUploadStatus);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // apply data to row
        UploadState rowState = getItem(position);
        // An unfinished test masks the pin and shows "..." instead of an end time; the test code
        // is never masked.
        boolean testUnfinished = UploadState.UploadStatus.TEST_UNFINISHED == rowState.getUploadStatus();
        holder.tvTellId.setText(formatID(rowState.getPin(), testUnfinished));
        holder.tvTestCode.setText(formatID(rowState.getTestCode(), false));
        Date testStart = rowState.getStartDate();
        holder.tvTestStart.setText(formatDate(testStart));
        Date testEnd = rowState.getEndDate();
        if (testUnfinished) {
            holder.tvTestEnd.setText("...");
        } else {
            holder.tvTestEnd.setText(formatDate(testEnd));
        }
        styleRowBasedOnStatus(holder, rowState);

        return convertView;
    }

    /**
     * Like setUploads, this reaches the rows only when the list is redrawn, e.g. after
     * notifyDataSetChanged.
     */
    public void setCurrentlyUploadingPin(String currentlyUploadingPin) {
        this.currentlyUploadingPin = currentlyUploadingPin;
    }

    /**
     * The given list is used as is, not copied.
     */
    public void setUploads(List<UploadState> uploads) {
        this.uploads = uploads;
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // Uppercasing makes the AM/PM marker capitals even where the locale writes it in lower
        // case.
        return sdf.format(date).toUpperCase();
    }

    /**
     * Only an 8-character id is reformatted: "12345678" becomes "123-45-678", or "XXX-X5-678" when
     * masked, which keeps only the fifth to eighth characters. Any other length is returned
     * unchanged, and null stays null.
     */
    private String formatID(String idString, boolean mask) {
        if (idString == null) {
            return null;
        }
        String idWithDashes = idString;
        if (idString.length() == 8) {
            idWithDashes = "";
            if (mask) {
                idWithDashes += "XXX-";
                idWithDashes += "X";
                idWithDashes += idString.charAt(4);
                idWithDashes += "-";
                idWithDashes += idString.substring(5, 8);
            } else {
                idWithDashes += idString.substring(0, 3);
                idWithDashes += "-";
                idWithDashes += idString.substring(3, 5);
                idWithDashes += "-";
                idWithDashes += idString.substring(5, 8);
            }

        }
        return idWithDashes;
    }

    /**
     * Each known status sets the colour, label and typeface. Any other status only sets black text
     * and leaves the label and icon as they were. The chosen colour is then applied to all five
     * text views.
     */
    private void styleRowBasedOnStatus(RowHolder holder, UploadState rowState) {
        int rowColor;
        switch (rowState.getUploadStatus()) {
            case COMPLETE:
                rowColor = ContextCompat.getColor(context.get(), R.color.upload_normal);
                holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_status_complete);
                holder.tvUploadStatus.setTypeface(FontManager.getInstance().get("Textbook"));
                break;
            case PENDING:
                rowColor = ContextCompat.getColor(context.get(), R.color.upload_pending);
                holder.tvUploadStatus.setText(R.string.upload_status_pending);
                holder.tvUploadStatus.setTypeface(FontManager.getInstance().get("Textbook"));
                // Shows the icon for the pending row whose pin equals currentlyUploadingPin and hides
                // it on a recycled row. A row with a null pin never matches.
                if (rowState.getPin() != null && rowState.getPin().equals(currentlyUploadingPin)) {
                    holder.ivUploadStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                }
                break;
            case TEST_UNFINISHED:
                rowColor = ContextCompat.getColor(context.get(), R.color.upload_error);
                holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_status_test_unfinished);
                holder.tvUploadStatus.setTypeface(FontManager.getInstance().get("TextbookItalic"));
                break;
            default:
                rowColor = Color.BLACK;
        }
        holder.tvTellId.setTextColor(rowColor);
        holder.tvTestCode.setTextColor(rowColor);
        holder.tvTestStart.setTextColor(rowColor);
        holder.tvTestEnd.setTextColor(rowColor);
        holder.tvUploadStatus.setTextColor(rowColor);
    }

    private static class RowHolder {
        TextView tvTellId;
        TextView tvTestCode;
        TextView tvTestStart;
        TextView tvTestEnd;
        TextView tvUploadStatus;
        ImageView ivUploadStatus;
    }
}
