package response;

/**
 * One state of an edited text (the whole text as it stood at that moment), kept in a text
 * response's list of states.
 */
public class TextState {

    private final String text;

    public TextState(String text) {
        this.text = text;
    }
}
