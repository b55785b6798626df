/*
 * Exposes a progress block of a ProgressBar, a TextView and their LinearLayout container as public
 * final fields that a subclass fills once through the protected constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DownloadGradeLayoutBinding extends ViewDataBinding {
  public final ProgressBar pbDownloadProgressGrade;

  public final TextView tvDownloadProgressGrade;

  public final LinearLayout vDownloadContainerGrade;

  protected DownloadGradeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar pbDownloadProgressGrade, TextView tvDownloadProgressGrade,
      LinearLayout vDownloadContainerGrade) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pbDownloadProgressGrade = pbDownloadProgressGrade;
    this.tvDownloadProgressGrade = tvDownloadProgressGrade;
    this.vDownloadContainerGrade = vDownloadContainerGrade;
  }
}
