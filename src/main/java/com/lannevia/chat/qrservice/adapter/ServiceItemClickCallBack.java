package com.lannevia.chat.qrservice.adapter;

/**
 * Row action callback; position is the adapter index at the time the row was bound.
 */
public interface ServiceItemClickCallBack {
    /**
     *
     * @param type 0:编辑    1：删除
     * @param position
     * @param questionBean
     */
    void onClickCallBack(int type, int position, QuestionBean questionBean);
}
