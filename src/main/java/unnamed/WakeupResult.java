/*
 * Plain holder for the text of a wake-up result; getText returns null until setText is called.
 */
package unnamed;

public class WakeupResult {
    private String text;

    public WakeupResult() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
