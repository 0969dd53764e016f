/*
 * A plain holder of a field's key and type text plus two boolean flags.
 */
package com.application.pid102697.models;

/**
 * One customer-details form field from the shop setting "fields".
 */
public class FormFields {
    private String key;
    private String type;
    /**
     * Both flags default to false, and nothing here stops a field from being marked needed while
     * it is disabled.
     */
    private boolean need;
    private boolean enable;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
