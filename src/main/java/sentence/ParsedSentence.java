package sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentence split by SentenceParser: the words and punctuation marks that stay in place (text
 * elements, in order) and the word(s) the user has to move into the sentence (answer options).
 */
public class ParsedSentence {

    private final List<ParsedElement> textElements = new ArrayList<>();
    private final List<ParsedElement> answerOptions = new ArrayList<>();

    public List<ParsedElement> getTextElements() {
        return textElements;
    }

    public List<ParsedElement> getAnswerOptions() {
        return answerOptions;
    }

    /**
     * One word or punctuation mark. Special words (punctuation) are written without a space
     * before them; capitalizable words take or drop their capital with their place at the start
     * of the sentence.
     */
    public static class ParsedElement {
        private final String word;
        private final boolean specialWord;
        private final boolean capitalizable;

        public ParsedElement(String word, boolean specialWord, boolean capitalizable) {
            this.word = word;
            this.specialWord = specialWord;
            this.capitalizable = capitalizable;
        }

        public String getWord() {
            return word;
        }

        public boolean isSpecialWord() {
            return specialWord;
        }

        public boolean isCapitalizable() {
            return capitalizable;
        }
    }
}
