package com.lannevia.chat.help;

/**
 * One help article: its title and the URL of its page.
 */
public class HelpBean {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
