package gk.hindi.offline;

/**
 * One option of a question: its text and whether it is the right answer.
 */
public class Choice {
    public String text;
    /**
     * Question also sets this to true for the only option of a subjective question.
     */
    public boolean correct;

    public Choice(String text, boolean correct) {
        this.text = text;
        this.correct = correct;
    }
}
