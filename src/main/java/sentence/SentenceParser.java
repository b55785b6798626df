package sentence;

import java.util.Locale;

/**
 * Splits a move-text sentence. The word to move is written in square brackets, e.g.
 * "The [big] dog ran home." gives the text elements The, dog, ran, home, "." and the answer
 * option "big". Words are split at spaces, and each of the marks . , ! ? ; : is an element of
 * its own (a special word). A word written in lower case, and the first word of the sentence,
 * are capitalizable; the first word is returned in lower case, as its capital only comes from
 * its place. Other words written with a capital (names, "I") keep it.
 */
public class SentenceParser {

    private static final String SPECIAL_SIGNS = ".,!?;:";

    public ParsedSentence prepareSentence(String sentence, Locale locale) {
        ParsedSentence result = new ParsedSentence();
        StringBuilder word = new StringBuilder();
        boolean inAnswer = false;
        boolean first = true;
        for (int i = 0; i <= sentence.length(); i++) {
            char ch = i < sentence.length() ? sentence.charAt(i) : ' ';
            if (inAnswer) {
                if (ch == ']') {
                    first = addWord(result, word, true, first, locale);
                    inAnswer = false;
                } else {
                    word.append(ch);
                }
            } else if (ch == '[') {
                first = addWord(result, word, false, first, locale);
                inAnswer = true;
            } else if (Character.isWhitespace(ch)) {
                first = addWord(result, word, false, first, locale);
            } else if (SPECIAL_SIGNS.indexOf(ch) >= 0) {
                first = addWord(result, word, false, first, locale);
                result.getTextElements().add(new ParsedSentence.ParsedElement(String.valueOf(ch), true, false));
            } else {
                word.append(ch);
            }
        }
        return result;
    }

    /**
     * Adds the collected word (if any) and empties the builder; returns whether the next word is
     * still the first of the sentence.
     */
    private boolean addWord(ParsedSentence result, StringBuilder word, boolean answer, boolean first, Locale locale) {
        String text = word.toString().trim();
        word.setLength(0);
        if (text.isEmpty()) {
            return first;
        }
        boolean capitalizable = first || text.equals(text.toLowerCase(locale));
        if (first) {
            text = text.substring(0, 1).toLowerCase(locale) + text.substring(1);
        }
        ParsedSentence.ParsedElement element = new ParsedSentence.ParsedElement(text, false, capitalizable);
        if (answer) {
            result.getAnswerOptions().add(element);
        } else {
            result.getTextElements().add(element);
        }
        return false;
    }
}
