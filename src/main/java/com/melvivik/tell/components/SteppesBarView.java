/*
 * Draws a segmented progress bar as two rows of equal-weight colored views, found in the inflated
 * layout: one row of disabled-color segments and one of active-color segments, where only active
 * segments below the current progress step are visible. generateSteppes rebuilds both rows
 * whenever the segment count changes, while setProgressStep only toggles visibility of the
 * existing active segments. Count and progress are saved in instance state, and restoring them
 * runs the rebuild again.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivik.tell.R;

import java.util.ArrayList;

public class SteppesBarView extends RelativeLayout
{
	private TypedArray colors;
	private TypedArray colorsDisable;
	/**
	 * Number of leading active segments shown; it starts at 0, so a freshly built bar shows no
	 * active segments.
	 */
	private int currentProgressStep;
	/**
	 * Kept in segment order, so index i is segment i, the same as in the matching row.
	 */
	private ArrayList<View> disabledSteppes;
	private LinearLayout llSteppesActive;
	private LinearLayout llSteppesDisabled;
	/**
	 * Parallel to disabledSteppes; setProgressStep indexes this list directly, so it must always
	 * hold steppesCount views.
	 */
	private ArrayList<View> activeSteppes;

	/**
	 * Default matches the 12-entry wrap used when picking colors.
	 */
	private int steppesCount = 12;

	public SteppesBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void addActiveStep(int i)
	{
		View view = new View(getContext());
		view.setBackgroundColor(getActiveColor(i));
		// Visibility comes from the stored progress, so a rebuild keeps it; for example, progress
		// 3 shows indexes 0, 1 and 2.
		view.setVisibility(i < currentProgressStep ? VISIBLE : INVISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weights split the row evenly among however many segments there are.
		lp.weight = 1;
		llSteppesActive.addView(view, lp);
		activeSteppes.add(view);
	}

	private void addDisableStep(int i)
	{
		View view = new View(getContext());
		view.setBackgroundColor(getDisableColor(i));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		llSteppesDisabled.addView(view, lp);
		disabledSteppes.add(view);
	}

	/**
	 * Views and lists are cleared first so repeated calls replace the segments instead of
	 * appending to them. The color arrays are only valid between obtain and recycle, so
	 * getActiveColor and getDisableColor may only be called inside this loop.
	 */
	private void generateSteppes()
	{
		llSteppesActive.removeAllViews();
		activeSteppes.clear();

		llSteppesDisabled.removeAllViews();
		disabledSteppes.clear();

		colors = getResources().obtainTypedArray(R.array.step_colors);
		colorsDisable = getResources().obtainTypedArray(R.array.step_disable_colors);
		for (int i = 0; i < steppesCount; i++)
		{
			addActiveStep(i);
			addDisableStep(i);
		}
		colors.recycle();
		colorsDisable.recycle();
	}

	private int getActiveColor(int i)
	{
		// Colors wrap every 12 segments; for example, segment 13 uses entry 1. Black is the
		// fallback for an entry with no color.
		return colors.getColor(i % 12, Color.BLACK);
	}

	private int getDisableColor(int i)
	{
		return colorsDisable.getColor(i % 12, Color.BLACK);
	}

	private void init()
	{
		// Inflation must come first so the findViewById calls below find the two rows.
		inflate(getContext(), R.layout.view_steppes_bar, this);

		llSteppesDisabled = (LinearLayout)findViewById(R.id.llSteppesDisabled);
		disabledSteppes = new ArrayList();

		llSteppesActive = (LinearLayout)findViewById(R.id.llSteppesActive);
		activeSteppes = new ArrayList();

		// Both lists must exist before this call, because generateSteppes clears them.
		generateSteppes();
	}

	protected void onRestoreInstanceState(Parcelable state)
	{
		if ((state instanceof SteppesBarSavedState))
		{
			SteppesBarSavedState savedState = (SteppesBarSavedState)state;
			super.onRestoreInstanceState(savedState.getSuperState());

			// Runs after the superclass restore, so the saved count and progress rebuild the bar
			// last.
			savedState.restore(this);
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}

	protected Parcelable onSaveInstanceState()
	{
		return new SteppesBarSavedState(super.onSaveInstanceState(), this);
	}

	/**
	 * Requires 0 <= progressStep <= steppesCount, or a list lookup throws. For example, 14 with 12
	 * segments fails at index 12, and a negative value fails in the second loop.
	 */
	public void setProgressStep(int progressStep)
	{
		this.currentProgressStep = progressStep;
		for (int i = 0; i < progressStep; i++)
		{
			this.activeSteppes.get(i).setVisibility(View.VISIBLE);
		}
		for (int i = progressStep; i < this.steppesCount; i++)
		{
			this.activeSteppes.get(i).setVisibility(View.INVISIBLE);
		}
	}

	public void setSteppesAndProgress(int steppesCount, int progressStep)
	{
		this.steppesCount = steppesCount;
		// Stored before the rebuild so addActiveStep already sees the new progress.
		this.currentProgressStep = progressStep;
		generateSteppes();
	}

	public void setSteppesCount(int count)
	{
		// Keeps the current progress; a progress above the new count just shows every active
		// segment.
		steppesCount = count;
		generateSteppes();
	}

	static class SteppesBarSavedState
			extends android.view.View.BaseSavedState
	{
		public static final Creator<SteppesBarSavedState> CREATOR = new Creator()
		{
			public SteppesBarView.SteppesBarSavedState createFromParcel(Parcel in)
			{
				return new SteppesBarView.SteppesBarSavedState(in);
			}

			public SteppesBarView.SteppesBarSavedState[] newArray(int size)
			{
				return new SteppesBarView.SteppesBarSavedState[size];
			}
		};

		/**
		 * Both values are written in writeToParcel and read back by the Parcel constructor in the
		 * same order: count first, then progress.
		 */
		int currentProgressStep;
		int steppesCount;

		public SteppesBarSavedState(Parcel source)
		{
			super(source);
			this.steppesCount = source.readInt();
			this.currentProgressStep = source.readInt();
		}

		void restore(SteppesBarView view)
		{
			// A saved count of zero skips the rebuild and leaves the default bar built in init.
			if (this.steppesCount != 0) {
				view.setSteppesAndProgress(this.steppesCount, this.currentProgressStep);
			}
		}

		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(this.steppesCount);
			out.writeInt(this.currentProgressStep);
		}

		public SteppesBarSavedState(Parcelable superState, SteppesBarView view)
		{
			super(superState);
			this.steppesCount = view.steppesCount;
			this.currentProgressStep = view.currentProgressStep;
		}
	}
}
