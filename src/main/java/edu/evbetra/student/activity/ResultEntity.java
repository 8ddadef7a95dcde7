package edu.evbetra.student.activity;

/**
 * The formula editor's result: the position the caller passed in and the LaTeX the editor gave
 * back. MathActivity returns it as Gson JSON.
 */
public class ResultEntity {
    private int position;
    private String answerLatex;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAnswerLatex(String answerLatex) {
        this.answerLatex = answerLatex;
    }
}
