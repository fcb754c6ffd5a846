/*
 * Checked exception whose message lives in a static field, so setMessage changes the text that
 * getMessage returns for every instance, existing or new.
 */
package com.zentetix.framework;

public final class ItemNotFoundException extends Exception {
    private static final long serialVersionUID = -6700910543584649087L;
    private static String message = "Item data is removed somehow!";

    public ItemNotFoundException() {
        super(message);
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        ItemNotFoundException.message = message;
    }
}
