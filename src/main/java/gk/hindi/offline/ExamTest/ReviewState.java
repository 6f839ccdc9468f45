/*
 * Pairs a question with the chosen option index, -1 meaning none.
 */
package gk.hindi.offline.ExamTest;

import gk.hindi.offline.Question;

public class ReviewState {
    public int selectedIndex = -1;
    public Question question;

    public ReviewState(Question question) {
        this.question = question;
    }
}
