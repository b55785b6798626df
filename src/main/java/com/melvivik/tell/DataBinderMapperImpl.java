/*
 * Turns a layout resource id and an inflated root view into the matching ViewDataBinding object. A
 * static SparseIntArray maps each R.layout id to a case number from 1 to 50. getDataBinder
 * switches on that number, checks that the root view's tag is one of the strings expected for that
 * layout, and constructs that layout's binding class. getLayoutId works the other way, from tag
 * string to R.layout id, through the HashMap in InnerLayoutIdLookup, which holds the same tag
 * strings the switch accepts. When a layout is added or renamed, the SparseIntArray, the switch
 * cases and the tag map all have to change together, or lookups in one direction will miss.
 */
package com.melvivik.tell;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AdminBinding;
import app.databinding.AdminErrorBinding;
import app.databinding.AdminPasscodeBindingImpl;
import app.databinding.ButtonsBindingImpl;
import app.databinding.CapacityBindingImpl;
import app.databinding.CardsBinding;
import app.databinding.ContentLayoutBinding;
import app.databinding.DescribeBindingImpl;
import app.databinding.DownloadBindingImpl;
import app.databinding.DownloadProgressGradeBinding;
import app.databinding.DrawTextBindingImpl;
import app.databinding.GradeBandBindingImpl;
import app.databinding.GradeBandsDownloadBinding;
import app.databinding.GradeFragmentBinding;
import app.databinding.GradeSelectionBinding;
import app.databinding.HomeToolbarBindingImpl;
import app.databinding.ImageChoiceBinding;
import app.databinding.LabelsBindingImpl;
import app.databinding.MoveWordsBindingImpl;
import app.databinding.PictureBinding;
import app.databinding.ReadAloudBinding;
import app.databinding.ResumeStartBinding;
import app.databinding.RootOnlyBindingImpl;
import app.databinding.SentenceBindingImpl;
import app.databinding.SentenceContainerBindingImpl;
import app.databinding.SignInBindingImpl;
import app.databinding.SimpleLayoutBinding;
import app.databinding.SpeakingTestBinding;
import app.databinding.StorageDownloadTermsBinding;
import app.databinding.StorageSettingsBindingImpl;
import app.databinding.SubmitTellBindingImpl;
import app.databinding.TaskItemBindingImpl;
import app.databinding.TellHomeBinding;
import app.databinding.TellHomeCenterButtonsBinding;
import app.databinding.TestBackgroundBindingImpl;
import app.databinding.TestComplete3WordBinding;
import app.databinding.TestDoneBinding;
import app.databinding.TestPassageBindingImpl;
import app.databinding.TestPromptBindingImpl;
import app.databinding.TestStringBindingImpl;
import app.databinding.TestVideoBinding;
import app.databinding.TitleBarBindingImpl;
import app.databinding.TosContentBinding;
import app.databinding.UploadStatusBinding;
import app.databinding.UploadsBinding;
import app.databinding.VideoPictureBindingImpl;
import app.databinding.VideoProgressBindingImpl;
import app.databinding.VideoTestBinding;
import app.databinding.WordsBinding;
import app.databinding.WordsBindingImpl;
import app.databinding.WordsContainerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a key it does not hold, so 0 means "not a layout of this
   * mapper". That is why the case numbers start at 1. The initial capacity of 50 equals the number
   * of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(50);

  static {
    // Each number put here must equal a case label in getDataBinder's switch. For example,
    // fragment_welcome is stored as 41, and case 41 is the one that accepts two tags.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_admin, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download_grade_band, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_admin, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_admin_code, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_admin_reason, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_admin_resolution, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_admin_tryagain, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_breather, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_complete_sentence, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_describe_picture, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_draw_text, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_find_errors, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_grade, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_instruction, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pick_letter_test, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pick_picture_test, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_practice, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_read_along, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_read_and_summ, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_download, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_signin, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_storage, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_storage_selection, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signin, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_complete_sentences_3word, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_container, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_done, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_empty, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_image, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_image_video, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_move_words, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_read_aloud, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_read_words, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_readtouch, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_recognize_letters, 36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_tmp, 37);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_touchmove, 38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_video, 39);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upload_status, 40);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome, 41);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_word_recognition, 42);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.grade_item, 43);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_upload_header, 44);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_upload_status, 45);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.terms_of_service, 46);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_blue, 47);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_download, 48);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_home, 49);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_download_grade_band, 50);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 because exactly one dependency mapper is added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper from the data binding library is returned next to this one, so the
    // runtime can also query it for the library's own bindings.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id this mapper does not know, such as a layout without data binding, gives 0 here.
    // The switch is then skipped and the method returns null, so the caller can try another
    // mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout id is known to belong to this mapper. A view from a
      // foreign layout with no tag therefore returns null instead of throwing.
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be told apart from its variants, so this is a
      // hard failure rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case compares the tag with equals against the exact string "<folder>/<layout>_0",
      // where the folder is the resource directory the layout was inflated from. On a match it
      // builds the binding. Otherwise it throws IllegalArgumentException quoting the tag it
      // received. For example, layoutId activity_admin with tag "layout/fragment_grade_0" reaches
      // case 1, fails the comparison and throws.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_admin_0".equals(tag)) {
            return new AdminBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_admin is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/download_grade_band_0".equals(tag)) {
            return new DownloadProgressGradeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for download_grade_band is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_admin_0".equals(tag)) {
            // The binding class name is not derived from the layout name: fragment_admin builds
            // SimpleLayoutBinding. To find which class serves a layout, look up the pair in this
            // switch rather than guessing from names.
            return new SimpleLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_admin_code_0".equals(tag)) {
            return new AdminPasscodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin_code is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_admin_reason_0".equals(tag)) {
            return new ButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin_reason is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_admin_resolution_0".equals(tag)) {
            return new ResumeStartBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin_resolution is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_admin_tryagain_0".equals(tag)) {
            return new AdminErrorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin_tryagain is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_breather_0".equals(tag)) {
            // fragment_breather builds RootOnlyBindingImpl, a class whose name has no link to this
            // layout's name.
            return new RootOnlyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_breather is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_complete_sentence_0".equals(tag)) {
            return new SentenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_complete_sentence is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_describe_picture_0".equals(tag)) {
            return new DescribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_describe_picture is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_draw_text_0".equals(tag)) {
            return new DrawTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_draw_text is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_find_errors_0".equals(tag)) {
            return new SentenceContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_find_errors is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_grade_0".equals(tag)) {
            return new GradeFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_grade is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_instruction_0".equals(tag)) {
            return new VideoTestBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_instruction is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_pick_letter_test_0".equals(tag)) {
            // WordsBinding here and WordsBindingImpl in case 36 are separate classes bound to
            // separate layouts: fragment_pick_letter_test and fragment_test_recognize_letters.
            return new WordsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pick_letter_test is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_pick_picture_test_0".equals(tag)) {
            return new ImageChoiceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pick_picture_test is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_practice_0".equals(tag)) {
            return new GradeSelectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_practice is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_read_along_0".equals(tag)) {
            return new VideoPictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_read_along is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_read_and_summ_0".equals(tag)) {
            return new TestPassageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_read_and_summ is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_settings_0".equals(tag)) {
            // fragment_settings builds StorageDownloadTermsBinding. Editing this layout therefore
            // changes that class, not one named after settings.
            return new StorageDownloadTermsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/fragment_settings_download_0".equals(tag)) {
            return new GradeBandsDownloadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_download is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/fragment_settings_signin_0".equals(tag)) {
            return new SubmitTellBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_signin is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/fragment_settings_storage_0".equals(tag)) {
            return new CapacityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_storage is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/fragment_settings_storage_selection_0".equals(tag)) {
            return new StorageSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_storage_selection is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/fragment_signin_0".equals(tag)) {
            return new SignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signin is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/fragment_test_complete_sentences_3word_0".equals(tag)) {
            return new TestComplete3WordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_complete_sentences_3word is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/fragment_test_container_0".equals(tag)) {
            // fragment_test_container builds SpeakingTestBinding.
            return new SpeakingTestBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_container is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/fragment_test_done_0".equals(tag)) {
            return new TestDoneBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_done is invalid. Received: " + tag);
        }
        case  29: {
          if ("layout/fragment_test_empty_0".equals(tag)) {
            return new ContentLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_empty is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/fragment_test_image_0".equals(tag)) {
            return new PictureBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_image is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/fragment_test_image_video_0".equals(tag)) {
            return new VideoProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_image_video is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/fragment_test_move_words_0".equals(tag)) {
            return new MoveWordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_move_words is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/fragment_test_read_aloud_0".equals(tag)) {
            return new ReadAloudBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_read_aloud is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/fragment_test_read_words_0".equals(tag)) {
            return new WordsContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_read_words is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/fragment_test_readtouch_0".equals(tag)) {
            return new TestPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_readtouch is invalid. Received: " + tag);
        }
        case  36: {
          if ("layout/fragment_test_recognize_letters_0".equals(tag)) {
            // This case builds WordsBindingImpl, not the WordsBinding built in case 15, although
            // the two class names differ only by the suffix.
            return new WordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_recognize_letters is invalid. Received: " + tag);
        }
        case  37: {
          if ("layout/fragment_test_tmp_0".equals(tag)) {
            return new TestStringBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_tmp is invalid. Received: " + tag);
        }
        case  38: {
          if ("layout/fragment_test_touchmove_0".equals(tag)) {
            return new TestBackgroundBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_touchmove is invalid. Received: " + tag);
        }
        case  39: {
          if ("layout/fragment_test_video_0".equals(tag)) {
            return new TestVideoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_test_video is invalid. Received: " + tag);
        }
        case  40: {
          if ("layout/fragment_upload_status_0".equals(tag)) {
            return new UploadsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_upload_status is invalid. Received: " + tag);
        }
        case  41: {
          // fragment_welcome is the only layout with two variants. The plain layout folder yields
          // TellHomeBinding.
          if ("layout/fragment_welcome_0".equals(tag)) {
            return new TellHomeBinding(component, view);
          }
          // The layout-xlarge variant of the same layout id builds a different class,
          // TellHomeCenterButtonsBinding. A single layout id can thus give two binding types
          // depending on which resource folder was inflated. Callers must handle either type.
          if ("layout-xlarge/fragment_welcome_0".equals(tag)) {
            return new TellHomeCenterButtonsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome is invalid. Received: " + tag);
        }
        case  42: {
          if ("layout/fragment_word_recognition_0".equals(tag)) {
            return new CardsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_word_recognition is invalid. Received: " + tag);
        }
        case  43: {
          if ("layout/grade_item_0".equals(tag)) {
            return new TaskItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for grade_item is invalid. Received: " + tag);
        }
        case  44: {
          if ("layout/row_upload_header_0".equals(tag)) {
            return new LabelsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_upload_header is invalid. Received: " + tag);
        }
        case  45: {
          if ("layout/row_upload_status_0".equals(tag)) {
            return new UploadStatusBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_upload_status is invalid. Received: " + tag);
        }
        case  46: {
          if ("layout/terms_of_service_0".equals(tag)) {
            return new TosContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for terms_of_service is invalid. Received: " + tag);
        }
        case  47: {
          if ("layout/toolbar_blue_0".equals(tag)) {
            return new TitleBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_blue is invalid. Received: " + tag);
        }
        case  48: {
          if ("layout/toolbar_download_0".equals(tag)) {
            return new DownloadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_download is invalid. Received: " + tag);
        }
        case  49: {
          if ("layout/toolbar_home_0".equals(tag)) {
            return new HomeToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_home is invalid. Received: " + tag);
        }
        case  50: {
          if ("layout/view_settings_download_grade_band_0".equals(tag)) {
            return new GradeBandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_download_grade_band is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP. Every known id either
    // returns from its case or throws.
    return null;
  }

  /**
   * Multi-root variant of getDataBinder. It returns null for a null or empty array. For a layout
   * known to this mapper it only checks that the first view has a tag, throwing if it does not. In
   * every other case it returns null, because no case here constructs a binding from several root
   * views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // This guard has to come before views[0] is read. Without it, an empty array would throw
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root is checked; any further views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Both a known layout with a tagged first view and an unknown layout end here with null.
    return null;
  }

  /**
   * Gives the layout id for a root tag, or 0 for a tag that is not one of ours.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns the same 0 used for "unknown" and skips the map lookup.
    if (tag == null) {
      return 0;
    }
    // Reading sKeys triggers loading of InnerLayoutIdLookup, so the map is filled on the first
    // call here, not when DataBinderMapperImpl loads. For example,
    // "layout-xlarge/fragment_welcome_0" yields R.layout.fragment_welcome.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing. Without it, an unknown tag such as "layout/other_0"
    // would throw NullPointerException instead of returning 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * No layout declares a variable, so the only binding id is BR._all (0).
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0, for example 1, maps to null.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Every root tag the switch in getDataBinder accepts, with its layout id.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The initial capacity is 51 because 50 layouts contribute 51 tags: fragment_welcome appears
     * twice.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(51);

    static {
      // Keys must match the strings compared in getDataBinder character for character. Otherwise
      // getLayoutId and getDataBinder will disagree about which tags belong to this mapper.
      sKeys.put("layout/activity_admin_0", R.layout.activity_admin);
      sKeys.put("layout/download_grade_band_0", R.layout.download_grade_band);
      sKeys.put("layout/fragment_admin_0", R.layout.fragment_admin);
      sKeys.put("layout/fragment_admin_code_0", R.layout.fragment_admin_code);
      sKeys.put("layout/fragment_admin_reason_0", R.layout.fragment_admin_reason);
      sKeys.put("layout/fragment_admin_resolution_0", R.layout.fragment_admin_resolution);
      sKeys.put("layout/fragment_admin_tryagain_0", R.layout.fragment_admin_tryagain);
      sKeys.put("layout/fragment_breather_0", R.layout.fragment_breather);
      sKeys.put("layout/fragment_complete_sentence_0", R.layout.fragment_complete_sentence);
      sKeys.put("layout/fragment_describe_picture_0", R.layout.fragment_describe_picture);
      sKeys.put("layout/fragment_draw_text_0", R.layout.fragment_draw_text);
      sKeys.put("layout/fragment_find_errors_0", R.layout.fragment_find_errors);
      sKeys.put("layout/fragment_grade_0", R.layout.fragment_grade);
      sKeys.put("layout/fragment_instruction_0", R.layout.fragment_instruction);
      sKeys.put("layout/fragment_pick_letter_test_0", R.layout.fragment_pick_letter_test);
      sKeys.put("layout/fragment_pick_picture_test_0", R.layout.fragment_pick_picture_test);
      sKeys.put("layout/fragment_practice_0", R.layout.fragment_practice);
      sKeys.put("layout/fragment_read_along_0", R.layout.fragment_read_along);
      sKeys.put("layout/fragment_read_and_summ_0", R.layout.fragment_read_and_summ);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_settings_download_0", R.layout.fragment_settings_download);
      sKeys.put("layout/fragment_settings_signin_0", R.layout.fragment_settings_signin);
      sKeys.put("layout/fragment_settings_storage_0", R.layout.fragment_settings_storage);
      sKeys.put("layout/fragment_settings_storage_selection_0", R.layout.fragment_settings_storage_selection);
      sKeys.put("layout/fragment_signin_0", R.layout.fragment_signin);
      sKeys.put("layout/fragment_test_complete_sentences_3word_0", R.layout.fragment_test_complete_sentences_3word);
      sKeys.put("layout/fragment_test_container_0", R.layout.fragment_test_container);
      sKeys.put("layout/fragment_test_done_0", R.layout.fragment_test_done);
      sKeys.put("layout/fragment_test_empty_0", R.layout.fragment_test_empty);
      sKeys.put("layout/fragment_test_image_0", R.layout.fragment_test_image);
      sKeys.put("layout/fragment_test_image_video_0", R.layout.fragment_test_image_video);
      sKeys.put("layout/fragment_test_move_words_0", R.layout.fragment_test_move_words);
      sKeys.put("layout/fragment_test_read_aloud_0", R.layout.fragment_test_read_aloud);
      sKeys.put("layout/fragment_test_read_words_0", R.layout.fragment_test_read_words);
      sKeys.put("layout/fragment_test_readtouch_0", R.layout.fragment_test_readtouch);
      sKeys.put("layout/fragment_test_recognize_letters_0", R.layout.fragment_test_recognize_letters);
      sKeys.put("layout/fragment_test_tmp_0", R.layout.fragment_test_tmp);
      sKeys.put("layout/fragment_test_touchmove_0", R.layout.fragment_test_touchmove);
      sKeys.put("layout/fragment_test_video_0", R.layout.fragment_test_video);
      sKeys.put("layout/fragment_upload_status_0", R.layout.fragment_upload_status);
      sKeys.put("layout/fragment_welcome_0", R.layout.fragment_welcome);
      // This second key maps to the same layout id as the line above it. getLayoutId therefore
      // returns fragment_welcome for either variant, and getDataBinder later picks the binding
      // class from the tag.
      sKeys.put("layout-xlarge/fragment_welcome_0", R.layout.fragment_welcome);
      sKeys.put("layout/fragment_word_recognition_0", R.layout.fragment_word_recognition);
      sKeys.put("layout/grade_item_0", R.layout.grade_item);
      sKeys.put("layout/row_upload_header_0", R.layout.row_upload_header);
      sKeys.put("layout/row_upload_status_0", R.layout.row_upload_status);
      sKeys.put("layout/terms_of_service_0", R.layout.terms_of_service);
      sKeys.put("layout/toolbar_blue_0", R.layout.toolbar_blue);
      sKeys.put("layout/toolbar_download_0", R.layout.toolbar_download);
      sKeys.put("layout/toolbar_home_0", R.layout.toolbar_home);
      sKeys.put("layout/view_settings_download_grade_band_0", R.layout.view_settings_download_grade_band);
    }
  }
}
