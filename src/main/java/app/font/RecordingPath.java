/*
 * A Path that records each moveTo and lineTo as a small serializable action object while also
 * drawing it, giving a point list that can be serialized. reset clears both the list and the path.
 */
package app.font;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordingPath extends Path implements Serializable {

	private ArrayList<Object> actions = new ArrayList<>();

	public RecordingPath() {}

	public RecordingPath(RecordingPath recordingPath) {

		super(recordingPath);
		// The copy gets its own list but shares the action objects of the source.
		actions.addAll(recordingPath.getActions());
	}

	public ArrayList<Object> getActions() {

		return actions;
	}

	@Override
	public boolean isEmpty() {

		// Emptiness is judged only by the recorded actions, so a path changed only through other
		// Path calls, such as addCircle, still reports empty.
		return actions.isEmpty();
	}

	@Override
	public void lineTo(float x, float y) {

		actions.add(new LineToAction(x, y));
		super.lineTo(x, y);
	}

	@Override
	public void moveTo(float x, float y) {

		actions.add(new MoveToAction(x, y));
		super.moveTo(x, y);
	}

	@Override
	public void reset() {

		actions.clear();
		super.reset();
	}


	public class LineToAction implements Serializable {

		public LineToAction(float x, float y) {

			this.x = x;
			this.y = y;
		}

		private float x;
		private float y;
	}

	public class MoveToAction implements Serializable {

		public MoveToAction(float x, float y) {

			this.x = x;
			this.y = y;
		}

		private float x;
		private float y;

	}

}
