/*
 * Exposes a list, a text view and three included layouts as public final fields. The included ones
 * are binding objects rather than views, so their inner views are reached through those bindings.
 */
package app.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class UploadsLayoutBinding extends ViewDataBinding {
  public final LabelsBinding header;

  public final TitleBarBinding include;

  public final DownloadErrorBinding include2;

  public final ListView lvUploads;

  public final TextView tvIssued;

  protected UploadsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LabelsBinding header, TitleBarBinding include, DownloadErrorBinding include2,
      ListView lvUploads, TextView tvIssued) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.include = include;
    this.include2 = include2;
    this.lvUploads = lvUploads;
    this.tvIssued = tvIssued;
  }
}
