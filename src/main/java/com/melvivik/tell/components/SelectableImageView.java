/*
 * Shows an image that switches between a default and a highlighted bitmap when touched. Each touch
 * is reported to a ParentTouchListener and plays a sound and a short scale pulse. setImageItem()
 * must run first: it loads the bitmaps for one of a PickPictureItem's images, builds the animation
 * and installs the touch listener. While the pulse runs, the touch listener is removed and the
 * view is disabled, so touches are not handled. Only the selected flag is kept across a state
 * restore.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.font.SoundPlayer;

import app.item.PickPictureItem;

public class SelectableImageView extends ImageView {
  private Bitmap highlightedBitmap;
  private Bitmap defaultBitmap;
  private boolean highlighted;
  private String associatedName;
  private ParentTouchListener parentTouchListener;
  private AnimatorSet animScaleXY;

  private OnTouchListener clickListener =
      new OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
          // Only a press reacts. Every event is consumed by returning true, so this view's own
          // touch handling never sees it.
          if (event.getAction() == MotionEvent.ACTION_DOWN && isClickable()) {
            playDragDropSound(true);
            animScaleXY.start();
            Point point = new Point();
            point.x = (int) event.getX();
            point.y = (int) event.getY();
            // The parent is told before the toggle, with coordinates relative to this view, so
            // isSelected() still reports the old state during the callback.
            parentTouchListener.onImgTouched(SelectableImageView.this, point);
            if (!highlighted) {
              setImageBitmap(highlightedBitmap);
              highlighted = true;
            } else {
              setImageBitmap(defaultBitmap);
              highlighted = false;
            }

            setSelected(highlighted);
          }

          return true;
        }
      };

  private Animator.AnimatorListener animationListener =
      new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          // Disabling the view and removing the listener blocks touches for the whole 1000 ms
          // pulse; onAnimationEnd restores both.
          setEnabled(false);
          setOnTouchListener(null);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          setEnabled(true);
          setOnTouchListener(clickListener);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
      };

  public SelectableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void createAnimationSet() {
    // Each axis scales to 1.15 over 500 ms, then repeats once in reverse back to where it started,
    // 1000 ms in all.
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.15f);
    scaleX.setDuration(500);
    scaleX.setRepeatCount(1);
    scaleX.setRepeatMode(ValueAnimator.REVERSE);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.15f);
    scaleY.setDuration(500);
    scaleY.setRepeatCount(1);
    scaleY.setRepeatMode(ValueAnimator.REVERSE);
    animScaleXY = new AnimatorSet();
    animScaleXY.playTogether(scaleX, scaleY);
    animScaleXY.addListener(animationListener);
  }

  private void createDefaultBitmap(Bitmap bmImg, int width, int height) {
    defaultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The offsets are the size differences, so the main image sits at the bottom-right of a canvas
    // the size of the highlighted image. A larger main image gets negative offsets and is cropped
    // at the top and left.
    float excessHeight = height - bmImg.getHeight();
    float excessWidth = width - bmImg.getWidth();
    Canvas comboImage = new Canvas(defaultBitmap);
    comboImage.drawBitmap(bmImg, excessWidth, excessHeight, null);
  }

  private void playDragDropSound(boolean isStart) {
    String sound = isStart ? "Sounds/plonk_03_a.mp3" : "Sounds/plonk_03_b.mp3";
    SoundPlayer.getInstance().playSound(getContext(), sound);
  }

  /**
   * This is called only on state restore. It shows highlightedBitmap, which stays null until
   * setImageItem has run.
   */
  private void select() {
    setSelected(true);
    setImageBitmap(highlightedBitmap);
    highlighted = true;
  }

  public void deselect() {
    setSelected(false);
    setImageBitmap(defaultBitmap);
    highlighted = false;
  }

  public String getAssociatedName() {
    return associatedName;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof SelectableImageViewState) {
      SelectableImageViewState cvs = (SelectableImageViewState) state;
      super.onRestoreInstanceState(cvs.getSuperState());
      cvs.restore(this);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    return new SelectableImageViewState(super.onSaveInstanceState(), this);
  }

  public void setImageItem(
      PickPictureItem pickPictureItem, int position, ParentTouchListener parentTouchListener) {
    this.parentTouchListener = parentTouchListener;
    String defaultFilePath, highlightFilePath;
    // Positions 2 and 3 pick those images and tags; any other value, including 1, falls back to
    // the first.
    switch (position) {
      case 2:
        defaultFilePath = pickPictureItem.getImage2Filepath();
        highlightFilePath = pickPictureItem.getImage2HighlightedFilepath();
        associatedName = pickPictureItem.getTag2();
        break;
      case 3:
        defaultFilePath = pickPictureItem.getImage3Filepath();
        highlightFilePath = pickPictureItem.getImage3HighlightedFilepath();
        associatedName = pickPictureItem.getTag3();
        break;
      default:
        defaultFilePath = pickPictureItem.getImage1Filepath();
        highlightFilePath = pickPictureItem.getImage1HighlightedFilepath();
        associatedName = pickPictureItem.getTag1();
    }

    // decodeFile returns null when a path cannot be decoded, which leads to the fallback below.
    Bitmap mainBitmap = BitmapFactory.decodeFile(defaultFilePath);
    Bitmap highlightBitmap = BitmapFactory.decodeFile(highlightFilePath);
    this.highlightedBitmap = highlightBitmap;
    // Without both bitmaps the decoded main image, if any, is used as it is.
    if (highlightedBitmap != null && mainBitmap != null) {
      createDefaultBitmap(
          mainBitmap, highlightedBitmap.getWidth(), highlightedBitmap.getHeight());
    } else {
      defaultBitmap = mainBitmap;
    }

    // A new animation set is made on each call. The touch listener is installed last, once the
    // bitmaps and animation it uses exist.
    createAnimationSet();
    setImageBitmap(defaultBitmap);
    // Once drawn into defaultBitmap, the decoded main image is not needed after this.
    if (mainBitmap != null && mainBitmap != defaultBitmap) {
      mainBitmap.recycle();
    }
    setOnTouchListener(clickListener);
  }

  public interface ParentTouchListener {
    public void onImgTouched(SelectableImageView view, Point coordinates);
  }

  private static class SelectableImageViewState extends BaseSavedState {
    public static final Creator<SelectableImageViewState> CREATOR =
        new Creator<SelectableImageViewState>() {
          @Override
          public SelectableImageViewState createFromParcel(Parcel source) {
            return new SelectableImageViewState(source);
          }

          @Override
          public SelectableImageViewState[] newArray(int size) {
            return new SelectableImageViewState[size];
          }
        };

    /**
     * This is the only state saved. The bitmaps and the associated name are not saved and must be
     * set again through setImageItem.
     */
    private final boolean isSelected;

    public SelectableImageViewState(Parcelable state, SelectableImageView selectableImageView) {
      super(state);
      this.isSelected = selectableImageView.isSelected();
    }

    public void restore(SelectableImageView selectableImageView) {
      // Restoring only ever selects; a view saved as unselected keeps whatever state it already
      // had.
      if (isSelected) {
        selectableImageView.select();
      }
    }

    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // The flag is written as one byte, 1 for selected and 0 otherwise, and read back by the
      // Parcel constructor.
      out.writeByte((byte) (isSelected ? 1 : 0));
    }

    public SelectableImageViewState(Parcel source) {
      super(source);
      isSelected = source.readByte() != 0;
    }
  }
}
