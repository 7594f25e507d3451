/*
 * One chat message: its text, a type string, and a left flag that callers read directly.
 */
package com.raldavex.sutitravel.chatbot;

public class OneComment {
    public boolean left;
    public String comment;
    public String type;

    public OneComment(boolean left, String comment, String type) {
        super();
        this.left = left;
        this.comment = comment;
        this.type = type;
    }

}
