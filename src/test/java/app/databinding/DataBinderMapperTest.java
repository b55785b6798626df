/*
 * Robolectric tests of data-binding inflation. The first test walks every R.layout field and keeps
 * each layout that the generated mapper maps back to the same id. It inflates each of these, runs
 * its bindings and then expects exactly fifty of them. The second test checks that included
 * toolbars bind to their Impl classes and that row bindings hold the same view objects
 * findViewById returns. The third runs with the xlarge qualifier and expects the welcome layout to
 * bind to the centered-home binding.
 */
package app.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.DataBinderMapperImpl;
import com.melvivik.tell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Every screen inflates its layout through DataBindingUtil; a layout the mapper does not reach, or
 * whose tags do not fit its binding, leaves that screen without a view.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyMappedLayoutInflatesToABinding() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            int layoutId = field.getInt(null);
            // The key is built as "layout/" plus the field name plus "_0"; a layout whose key
            // gives another id, or none, is skipped and not counted.
            if (mapper.getLayoutId("layout/" + field.getName() + "_0") != layoutId) {
                continue;
            }
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, null, false);
            assertNotNull(field.getName(), binding);
            binding.executePendingBindings();
            // After executePendingBindings nothing may stay pending, or the layout's expressions
            // did not settle.
            assertFalse(field.getName(), binding.hasPendingBindings());
            count++;
        }
        // The count is fixed, so adding or removing a bound layout means changing this number.
        assertTrue("mapped layouts found: " + count, count == 50);
    }

    @Test
    public void includedToolbarsGetTheirBindings() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The generic inflate return is cast to the declared type, so a different binding class
        // fails with ClassCastException.
        GradeSelectionBinding practice = DataBindingUtil.inflate(inflater, R.layout.fragment_practice, null, false);
        assertTrue(practice.include instanceof TitleBarBindingImpl);
        assertTrue(practice.include2 instanceof HomeToolbarBindingImpl);

        UploadStatusBinding row = DataBindingUtil.inflate(inflater, R.layout.row_upload_status, null, false);
        assertSame(row.getRoot().findViewById(R.id.tvTellId), row.tvTellId);
        assertSame(row.getRoot().findViewById(R.id.ivUploadStatus), row.ivUploadStatus);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreensGetTheCenteredHome() {
        // The xlarge qualifier makes Robolectric pick that screen size's resources for this test
        // only.
        ViewDataBinding home = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_welcome, null, false);
        assertTrue(home instanceof TellHomeCenterButtonsBinding);
    }
}
