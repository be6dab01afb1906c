/*
 * Holds one question and its answer, with their own id and the id of the service they belong to.
 * The fields are plain strings set one by one, and the class is Serializable so it can travel
 * inside a serialised ServiceBean.
 */
package com.lannevia.chat.qrservice.adapter;

import java.io.Serializable;

/**
 * One auto-reply question and answer of a QR service. Compared by identity (no equals).
 */
public class QuestionBean implements Serializable {
    private String id;
    private String service_id;
    private String question;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
