package com.norribex.setting;

/** Posted on the EventBus when the language is applied. */
public class LanguageEvent {

    public final String msg;

    public LanguageEvent(String msg) {
        this.msg = msg;
    }
}
