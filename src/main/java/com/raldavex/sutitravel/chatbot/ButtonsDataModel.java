package com.raldavex.sutitravel.chatbot;

/**
 * Payload and title of one chat button; both are "" for a row that is not a button.
 */
public class ButtonsDataModel {

    private String payload;
    private String title;

    public ButtonsDataModel(String payload, String title) {
        this.payload = payload;
        this.title = title;
    }
}
