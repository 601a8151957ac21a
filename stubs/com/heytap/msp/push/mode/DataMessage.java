// Stand-in for OPPO HeyTap push's pass-through data message.
package com.heytap.msp.push.mode;

public class DataMessage {

    /**
     * Unlike HeyTap's DataMessage, this stub has no message id.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
