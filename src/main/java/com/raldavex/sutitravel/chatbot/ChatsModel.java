package com.raldavex.sutitravel.chatbot;

/**
 * One saved chat entry: a text bubble or a reply button, from the user or the server. Lists of
 * these are stored with Gson, so the fields keep their names.
 */
public class ChatsModel {

    private String message;
    // "user" or "server".
    String fromWhere;
    // "text" or "button".
    private String type;
    private String payLoad;
    // Button title; "" for text entries.
    private String title;
    private boolean latestone;
    // "yes" marks the last button of a group, or a custom entry.
    private String flag;

    public ChatsModel(String message, String fromWhere, String type, String payLoad, String title,
                      boolean latestone, String flag) {
        this.message = message;
        this.fromWhere = fromWhere;
        this.type = type;
        this.payLoad = payLoad;
        this.title = title;
        this.latestone = latestone;
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public String getTitle() {
        return title;
    }

    public void setLatestone(boolean latestone) {
        this.latestone = latestone;
    }
}
