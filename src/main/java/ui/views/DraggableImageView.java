/*
 * Shows an image item as a tappable or draggable view and reports touches to a DragEventListener
 * as points scaled to a 1024-wide reference. Both bitmaps are padded by 8 px on every side so a
 * blurred highlight fits. The overridden getX/setX/getY/setY shift by that margin, so callers work
 * with the image content's top-left. The view must be inside a RelativeLayout before
 * makeClickable, makeDraggable, setInitialPosition or any listener callback, because those look up
 * the parent and throw otherwise. SavedState carries position, highlight and touch state to a new
 * instance.
 */
package ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.font.SoundPlayer;

import com.melvivik.tell.fragments.tests.AbstractTouchMoveTestFragment;

import model.ImageItem;

public class DraggableImageView extends ImageView {

	/**
	 * dX/dY hold the offset from the finger's raw screen position to the content origin, set when
	 * a drag starts. savedX/savedY stay -1 unless restored, and setInitialPosition reads -1 as "no
	 * saved position".
	 */
	private float dX, dY, savedX = -1, savedY = -1;
	private Bitmap defaultBitmap;
	private Bitmap highlightedBitmap;
	private DragEventListener listener;
	private boolean highlighted;
	private boolean touchActive;
	private String associatedName;
	private Point currentLocation;
	private RelativeLayout parent;

	public static interface DragEventListener {
		void onImageTouched(DraggableImageView sender, Point currentLocation, String associatedName);

		void onImageDragStarted(DraggableImageView sender, Point currentLocation, String associatedName);

		void onImageDragMoved(DraggableImageView sender, Point currentLocation);

		void onImageDragEnded(DraggableImageView sender, Point currentLocation);
	}

	public DraggableImageView(Context context, ImageItem imageItem, float scale, DragEventListener listener) {
		super(context);
		this.listener = listener;
		this.associatedName = imageItem.getName();
		initBitmaps(imageItem.getImageFilepath(), scale);
		setImageBitmap(defaultBitmap);
	}

	/**
	 * The listener parameter is an AbstractTouchMoveTestFragment, so that type must implement
	 * DragEventListener. The restored highlight decides which bitmap is shown, and the position is
	 * applied later by setInitialPosition.
	 */
	public DraggableImageView(Context context, ImageItem imageItem, float scale,
			AbstractTouchMoveTestFragment listener, SavedState savedState) {
		super(context);
		this.listener = listener;

		this.dX = savedState.dX;
		this.dY = savedState.dY;
		this.savedX = savedState.savedX;
		this.savedY = savedState.savedY;
		this.highlighted = savedState.highlighted;
		this.touchActive = savedState.touchActive;
		this.associatedName = savedState.associatedName;
		this.currentLocation = savedState.currentLocation;

		initBitmaps(imageItem.getImageFilepath(), scale);

		if (highlighted) {
			setImageBitmap(highlightedBitmap);
		} else {
			setImageBitmap(defaultBitmap);
		}
	}
	
	private AnimatorSet animScaleXY;
	
	private void createAnimationSet(){
	  // Scale X
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.15f);
    scaleX.setDuration(500);
    scaleX.setRepeatCount(1);
    scaleX.setRepeatMode(ObjectAnimator.REVERSE);
    
    // Scale Y
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.15f);
    scaleY.setDuration(500);
    scaleY.setRepeatCount(1);
    scaleY.setRepeatMode(ObjectAnimator.REVERSE);
    
    // Animation Set
    animScaleXY = new AnimatorSet();
    animScaleXY.playTogether(scaleX, scaleY);
    animScaleXY.addListener(animationListener);
	}
	
	private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
      // Disable the touch listener
      DraggableImageView.this.setEnabled(false);
      DraggableImageView.this.setOnTouchListener(null);
    }
    
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
     // Only the click listener is restored, and only if touchActive still holds, so a
     // disableAllEvents call during the pulse keeps the view disabled.
     if(touchActive){
       // Reactivate the click listener if touch is active 
       DraggableImageView.this.setEnabled(true);
       DraggableImageView.this.setOnTouchListener(clickListener);
     }
    }
    
    @Override
    public void onAnimationCancel(Animator animation) {
    }
  };
	
	private void createDefaultBitmap(Bitmap src) {
		// The extra 16 px is 8 on each side. Drawing the source at (8,8) gives both bitmaps the
		// same size and content offset, so swapping them never shifts the image.
		defaultBitmap = Bitmap.createBitmap(src.getWidth() + 16, src.getHeight() + 16, Config.ARGB_8888);
		Canvas defaultCanvas = new Canvas(defaultBitmap);
		defaultCanvas.drawBitmap(src, 8, 8, null);
	}

	private void createHighlightedBitmap(Bitmap src) {
		int shadowColor = Color.rgb(153, 153, 153);

		// extractAlpha yields the image's silhouette. Drawing it with a grey OUTER blur paints
		// only outside the shape, and the real image is then drawn over it.
		Bitmap shadowBase = src.extractAlpha();
		highlightedBitmap = Bitmap.createBitmap(src.getWidth() + 16, src.getHeight() + 16, Config.ARGB_8888);
		Canvas shadowCanvas = new Canvas(highlightedBitmap);
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(shadowColor);
		shadowPaint.setMaskFilter(new BlurMaskFilter(16, Blur.OUTER));
		shadowCanvas.drawBitmap(shadowBase, 8, 8, shadowPaint);

		shadowCanvas.drawBitmap(src, 8, 8, null);
	}

	private OnTouchListener clickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Each ACTION_DOWN toggles between the highlighted and default bitmap and starts the
			// pulse. Every other action is ignored but still consumed by returning true.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bringToFront();
				playDragDropSound(true);
				animScaleXY.start();
        if (!highlighted) {
          DraggableImageView.this.setImageBitmap(highlightedBitmap);
          highlighted = true;
        } else {
          DraggableImageView.this.setImageBitmap(defaultBitmap);
          highlighted = false;
        }

        if (listener != null) {
          listener.onImageTouched(DraggableImageView.this, scaleTouchPoint(getTouchPoint(event)),
              associatedName);
        }
				break;

   			default:
				break;
			}

			return true;
		}
	};

	private OnTouchListener dragTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			float valueX, valueY, maxX, maxY;
			ViewPropertyAnimator viewAnimator;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bringToFront();
				// This uses the overridden getX, so dX measures from finger to content origin. On
				// move, rawX + dX is the new content x, and subtracting 8 turns it back into the
				// view's own x for the animator.
				dX = DraggableImageView.this.getX() - event.getRawX();
				dY = DraggableImageView.this.getY() - event.getRawY();

				playDragDropSound(true);

				DraggableImageView.this.setImageBitmap(highlightedBitmap);
				highlighted = true;

				currentLocation = getTouchPoint(event);
				if (listener != null) {
					listener.onImageDragStarted(DraggableImageView.this, scaleTouchPoint(currentLocation), associatedName);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final DraggableImageView draggableImage = DraggableImageView.this;
				// Read before the view follows the finger: the event is relative to where the
				// view was when it was dispatched.
				Point fingerLocation = getTouchPoint(event);
				// Account margin of 8px of the image
				valueX = event.getRawX() + dX - 8;
				valueY = event.getRawY() + dY - 8;
				// Clamping to [-8, maxX] lets only the padding leave the parent. With a parent
				// 1000 wide and a view 116 wide, maxX is 892, so the view reaches 1008 while its
				// content ends at 1000.
				maxX = parent.getWidth() - draggableImage.getWidth() + 8;
				maxY = parent.getHeight() - draggableImage.getHeight() + 8;
				viewAnimator = draggableImage.animate();

				if (valueX < -8) {
					viewAnimator.x(-8);
				} else if (valueX <= maxX) {
					viewAnimator.x(valueX);
				} else {
					viewAnimator.x(maxX);
				}

				if (valueY < -8) {
					viewAnimator.y(-8);
				} else if (valueY <= maxY) {
					viewAnimator.y(valueY);
				} else {
					viewAnimator.y(maxY);
				}

				// Zero duration makes the view jump straight to the finger on each move event.
				viewAnimator.setDuration(0).start();

				// The listener hears of a move only when the integer finger position actually
				// changes.
				if (currentLocation.x != fingerLocation.x || currentLocation.y != fingerLocation.y) {
					currentLocation = fingerLocation;
					if (listener != null) {
						listener.onImageDragMoved(DraggableImageView.this, scaleTouchPoint(currentLocation));
					}
				}
				break;

			// Release always drops the highlight and reports the end point. Any action other than
			// down, move or up returns false.
			case MotionEvent.ACTION_UP:
				playDragDropSound(false);

				DraggableImageView.this.setImageBitmap(defaultBitmap);
				highlighted = false;

				currentLocation = getTouchPoint(event);
				if (listener != null) {
					listener.onImageDragEnded(DraggableImageView.this, scaleTouchPoint(currentLocation));
				}
				break;

			default:
				return false;
			}
			return true;
		}

	};

	private void initBitmaps(String imagePath, float scale) {
		// The casts truncate: a 200x100 file at scale 0.5 becomes 100x50, and the padded bitmaps
		// 116x66. createAnimationSet runs here, so animScaleXY exists in both constructors before
		// any listener can start it.
		Bitmap original = BitmapFactory.decodeFile(imagePath);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * scale),
				(int) (original.getHeight() * scale), false);
		createDefaultBitmap(scaledBitmap);
		createHighlightedBitmap(scaledBitmap);
		createAnimationSet();
	}

	private void playDragDropSound(boolean startDrag) {
		String soundFile;
		if (startDrag) {
			soundFile = "Sounds/plonk_03_a.mp3";
		} else {
			soundFile = "Sounds/plonk_03_b.mp3";
		}
		SoundPlayer.getInstance().playSound(getContext(), soundFile);
	}

	public void setInitialPosition(ImageItem imageItem) {
		if (parent == null) {
			obtainParentView();
		}
		
		// Saved values came from the overridden getX/getY, so passing them back through setX/setY
		// restores the same view position.
		if (savedX != -1 && savedY != -1) {
			setX(savedX);
			setY(savedY);
		} else {
			
			// This reads the parent's declared layout width, not its measured one. Width 1024
			// gives scale 0.5, so ref point (300, 201) becomes (150, 101), with +0.5 rounding
			// 100.5 up. setX/setY then put the content's top-left there.
			float scale = parent.getLayoutParams().width/2048.0f;
			
			
			int x = (int) (scale*imageItem.getRefPoint().getX() + 0.5f);
			int y = (int) (scale*imageItem.getRefPoint().getY() + 0.5f);
			
	    setX(x);
			setY(y);
		}
	}

	// Disable existing touch listeners
	public void disableAllEvents() {
		touchActive = false;
		DraggableImageView.this.setEnabled(false);
		DraggableImageView.this.setOnTouchListener(null);
	}

	public void makeClickable() {
		if (parent == null) {
			obtainParentView();
		}
		touchActive = true;
		DraggableImageView.this.setEnabled(true);
		DraggableImageView.this.setOnTouchListener(clickListener);
	}

	public void makeDraggable() {
		if (parent == null) {
			obtainParentView();
		}
		touchActive = true;
		DraggableImageView.this.setEnabled(true);
		DraggableImageView.this.setOnTouchListener(dragTouchListener);
	}

	public void clearResources() {
		if (defaultBitmap != null) {
			defaultBitmap = null;
		}
		if (highlightedBitmap != null) {
			highlightedBitmap = null;
		}
	}

	private void obtainParentView() {
		// Throws IllegalStateException when the view is unattached or its parent is not a
		// RelativeLayout. Otherwise the parent is cached for the clamping and scaling code.
		ViewParent testParent = DraggableImageView.this.getParent();
		if (testParent != null) {
			if (testParent instanceof RelativeLayout) {
				parent = (RelativeLayout) testParent;
			} else {
				throw new IllegalStateException("this.getParent() is not a RelativeLayout");
			}
		} else {
			throw new IllegalStateException("This view shall have a parent");
		}
	}

	// Position accounts for the 8px shadow margin around the bitmap
	@Override
	public float getX() {
		// Adding the padding reports where the image content starts, and setX subtracts the same
		// 8, so the two stay symmetrical.
		return super.getX() + 8;
	}

	@Override
	public float getY() {
		return super.getY() + 8;
	}

	@Override
	public void setX(float _value) {
		super.setX(_value - 8);
	}

	@Override
	public void setY(float _value) {
		super.setY(_value - 8);
	}

	public void disableHightlight() {
		if (highlighted) {
			setImageBitmap(defaultBitmap);
			highlighted = false;
		}
	}

	private Point getTouchPoint(MotionEvent event) {
		Point returnPoint = new Point();
		// super.getX skips the padding offset, so the result is the finger position in the
		// parent's coordinates.
		returnPoint.x = (int) (super.getX() + event.getX());
		returnPoint.y = (int) (super.getY() + event.getY());
		return returnPoint;
	}

	public SavedState createSavedState() {
		return new SavedState(this);
	}

	// Scales the finger position to a reference width of 1024
	private Point scaleTouchPoint(Point source) {
		if (parent == null) {
			obtainParentView();
		}

		// The ratio is 1024 over the parent width: on a 2048-wide parent, point (1000, 500)
		// becomes (500, 250).
		float ratio = 1024.0f / parent.getWidth();

		Point scaledPoint = new Point();
		scaledPoint.x = (int) (ratio * source.x);
		scaledPoint.y = (int) (ratio * source.y);

		return scaledPoint;
	}

	public static class SavedState implements Parcelable {
		public float dX, dY, savedX, savedY;
		public boolean highlighted;
		public boolean touchActive;
		public String associatedName;
		public Point currentLocation;

		public SavedState(DraggableImageView existingImage) {
			this.dX = existingImage.dX;
			this.dY = existingImage.dY;
			// getX/getY include the 8 px offset here, which matches what setInitialPosition passes
			// back through setX/setY.
			this.savedX = existingImage.getX();
			this.savedY = existingImage.getY();
			this.highlighted = existingImage.highlighted;
			this.touchActive = existingImage.touchActive;
			this.associatedName = existingImage.associatedName;
			this.currentLocation = existingImage.currentLocation;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the Parcel constructor's read order exactly, and booleans
			// travel as 1 or 0 ints.
			dest.writeFloat(dX);
			dest.writeFloat(dY);
			dest.writeFloat(savedX);
			dest.writeFloat(savedY);
			dest.writeInt(highlighted ? 1 : 0);
			dest.writeInt(touchActive ? 1 : 0);
			dest.writeString(associatedName);
			dest.writeParcelable(currentLocation, flags);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}
		};

		public SavedState(final Parcel parcel) {
			this.dX = parcel.readFloat();
			this.dY = parcel.readFloat();
			this.savedX = parcel.readFloat();
			this.savedY = parcel.readFloat();
			this.highlighted = parcel.readInt() == 1;
			this.touchActive = parcel.readInt() == 1;
			this.associatedName = parcel.readString();
			this.currentLocation = (Point) parcel.readParcelable(Point.class.getClassLoader());
		}

	}

}
