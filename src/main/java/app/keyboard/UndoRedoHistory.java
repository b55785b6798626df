/*
 * Keeps text snapshots on two stacks of Savepoint (start, text) for the keyboard's undo and redo
 * keys. onUndo pushes the tail it removes onto undoHistory; when redoHistory has an entry, onUndo
 * pops it and rebuilds the text from its start. onRedo pops undoHistory and reinserts that tail.
 * onDelete gathers deleted characters into the top redoHistory entry, onNewChar turns pending undo
 * entries into empty markers, and reset clears both.
 */
package app.keyboard;

import java.util.Stack;

class UndoRedoHistory {
  private static final char[] DELIMITERS = new char[] {'-'};

  private Stack<Savepoint> redoHistory;
  private Stack<Savepoint> undoHistory;

  UndoRedoHistory() {
    redoHistory = new Stack<>();
    undoHistory = new Stack<>();
  }

  private void clearUndoHistory() {
    if (!undoHistory.empty())
      undoHistory.clear();
  }

  /**
   * Only '-' separates words; returns its last index, or -1 when there is none.
   */
  private int getDelimiterIndex(String text) {
    int index = -1;

    for (char ch : DELIMITERS) {
      index = text.lastIndexOf(ch);
      if (index >= 0)
        break;
    }

    return index;
  }

  private boolean notEmpty(String text) {
    return !"".equals(text);
  }

  /**
   * Records only when redoHistory is non-empty. An empty top gets a new entry pushed above it;
   * otherwise the top is popped, gets the last character of text prefixed and its start set to
   * text's length, and is pushed back.
   */
  void onDelete(String text) {
    clearUndoHistory();

    if (!redoHistory.empty()) {
      Savepoint savepoint = redoHistory.peek();
      String newChar = text.substring(text.length() - 1);
      int cursorPosition = text.length();

      if (savepoint.text.equals(""))
        savepoint = new Savepoint(cursorPosition, newChar);
      else {
        savepoint = redoHistory.pop();
        savepoint.text = newChar + savepoint.text;
        savepoint.start = cursorPosition;
      }

      redoHistory.push(savepoint);
    }
  }

  void onNewChar() {
    if (!undoHistory.empty()) {
      for (Savepoint savepoint : undoHistory) {
        redoHistory.push(new Savepoint(savepoint.start, ""));
      }
      undoHistory.clear();
    }
  }

  /**
   * Example: text 'ab' with undo top (2, 'cd') gives 'abcd' and leaves markers at 2 and 4 on
   * redoHistory.
   */
  String onRedo(String text) {
    if (undoHistory.empty())
      return text;

    Savepoint undoSavepoint = undoHistory.pop();
    StringBuilder result = new StringBuilder(text);

    redoHistory.push(new Savepoint(undoSavepoint.start, ""));
    result.insert(undoSavepoint.start, undoSavepoint.text, 0, undoSavepoint.text.length());
    redoHistory.push(new Savepoint(result.length(), ""));

    return result.toString();
  }

  String onUndo(String text) {
    int delimiterIndex = -1;
    int undoStartIndex;

    // Example with empty history: 'foo-bar' has delimiter 3, pushes (4, 'bar') and returns 'foo-';
    // 'ab' pushes (0, 'ab') and returns ''. A '-' at index 0 does not move the start.
    if (notEmpty(text)) {
      delimiterIndex = getDelimiterIndex(text);
      if (delimiterIndex < text.length() - 1) {
        undoStartIndex = !redoHistory.empty() ? redoHistory.peek().start : 0;
        if (delimiterIndex > 0)
          undoStartIndex = delimiterIndex + 1;

        if (undoStartIndex > text.length())
          undoStartIndex = text.length();

        undoHistory.push(new Savepoint(undoStartIndex, text.substring(undoStartIndex)));
      }
    }

    if (redoHistory.empty()) {
      if (delimiterIndex >= 0) {
        StringBuilder sb = new StringBuilder(text);
        int lastWord = delimiterIndex + 1;
        sb.replace(lastWord, text.length(), "");
        text = sb.toString();
        return text;
      }
      return "";
    }

    Savepoint redoSavepoint = redoHistory.pop();
    StringBuilder result = new StringBuilder(text);

    result.replace(Math.min(redoSavepoint.start, text.length()), text.length(), redoSavepoint.text);

    return result.toString();
  }

  void reset() {
    undoHistory.clear();
    redoHistory.clear();
  }

  private static class Savepoint {
    private int start;
    private String text;

    Savepoint(int start, String text) {
      this.start = start;
      this.text = text;
    }

    @Override
    public String toString() {
      return "Savepoint{" + "start=" + start + ", text='" + text + '\'' + '}';
    }
  }
}
