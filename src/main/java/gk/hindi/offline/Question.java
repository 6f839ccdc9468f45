package gk.hindi.offline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A question of a quiz asset. The asset holds a JSON array with one object per question: the id
 * under idKey, the text under questionKey, the options "o1" ... "o&lt;optionCount&gt;" and the
 * number of the correct option (from 1) under answerKey, and an optional "solution". A question
 * with a single option is a subjective question whose option is the answer.
 */
public class Question {
    public String id;
    public String text;
    public List<Choice> options = new ArrayList<>();
    public String solution;
    /**
     * Kept to read assets in parseQuestions.
     */
    private Context context;

    public Question(Context context) {
        this.context = context;
    }

    /**
     * Reads the asset and returns its questions in file order; a missing asset or one not in
     * this format gives an empty list. An absent option key is no option; a JSON null reads as
     * the text "null".
     */
    public ArrayList<Question> parseQuestions(String questionKey, int optionCount, String answerKey, String assetName, String idKey) {
        ArrayList<Question> questions = new ArrayList<>();
        try {
            // Any read or JSON error drops the whole file, including questions already read.
            JSONArray items = new JSONArray(readAsset(context, assetName));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Question question = new Question(context);
                question.id = item.optString(idKey);
                question.text = item.optString(questionKey);
                // isNull is also true for an absent key, so missing and null both give a null
                // solution.
                question.solution = item.isNull("solution") ? null : item.optString("solution");
                // A missing or non-numeric answer gives 0, which matches no option.
                int answer = item.optInt(answerKey, 0);
                for (int o = 1; o <= optionCount; o++) {
                    // Positions in the file decide correctness, not positions in the list: with
                    // only o1 and o3 and answer 3, the second Choice is correct.
                    if (item.has("o" + o)) {
                        // String.valueOf makes numbers text, e.g. 42 becomes "42".
                        question.options.add(new Choice(String.valueOf(item.get("o" + o)), o == answer));
                    }
                }
                // A subjective question's only option is always the answer, whatever answerKey
                // holds.
                if (question.options.size() == 1) {
                    question.options.get(0).correct = true;
                }
                questions.add(question);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return questions;
    }

    /**
     * n distinct questions of the list (all of them when there are fewer) in random order.
     */
    public List<Question> pickRandom(List<Question> list, int n) {
        // Shuffles a copy, so the caller's list keeps its order; 10 questions with n = 4 give 4,
        // with n = 20 all 10.
        List<Question> shuffled = new ArrayList<>(list);
        Collections.shuffle(shuffled);
        // Copied out of the sublist, so the result does not depend on shuffled.
        return new ArrayList<>(shuffled.subList(0, Math.min(n, shuffled.size())));
    }

    /**
     * The asset's text, read as UTF-8.
     */
    static String readAsset(Context context, String assetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyAsset(context, assetName, out);
        // Decoded once all bytes are read, so a multi-byte character split across buffers stays
        // whole.
        return out.toString("UTF-8");
    }

    /**
     * Writes the asset's bytes to out, which stays open.
     */
    static void copyAsset(Context context, String assetName, OutputStream out) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            // In closes even when a read or write fails; out stays for the caller to close.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
