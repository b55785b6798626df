/*
 * A TellResource carrying text content, exposed through a getter only.
 */
package app.tell.model;

public class TextResource extends TellResource {
    private String content;

    public String getContent() {
        return this.content;
    }
}
