/*
 * Carries one service's fields as plain values with getters and setters. Being Serializable, and
 * holding only strings, ints and a list of Serializable QuestionBeans, it can be passed whole in
 * an intent or bundle, provided the list itself is serialisable.
 */
package com.lannevia.chat.qrservice.adapter;

import java.io.Serializable;
import java.util.List;

/**
 * A QR customer service: number, type, status, online hours and its Q&A list.
 */
public class ServiceBean implements Serializable {
    private String id;
    private String service_no;
    private String type;
    private String name;
    private String status;
    /**
     * The start and end of the online hours are kept as ints; nothing here checks their range or
     * that begin_at comes before end_at.
     */
    private int begin_at;
    private int end_at;
    /**
     * Held by reference: getQaList returns this same list, so edits made through it change the
     * bean.
     */
    private List<QuestionBean> qaList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getService_no() {
        return service_no;
    }

    public void setService_no(String service_no) {
        this.service_no = service_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(int begin_at) {
        this.begin_at = begin_at;
    }

    public int getEnd_at() {
        return end_at;
    }

    public void setEnd_at(int end_at) {
        this.end_at = end_at;
    }

    public List<QuestionBean> getQaList() {
        return qaList;
    }

    /**
     * Callers pass an ArrayList, which the Q&A editor changes in place.
     */
    public void setQaList(List<QuestionBean> qaList) {
        this.qaList = qaList;
    }
}
