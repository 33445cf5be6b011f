/*
 * Immutable holder of four strings fixed by the constructor; callers read the title and the
 * paymode_value through its getters.
 */
package com.games.jistar.transaction;

public class InnopayData {
    private final String title;
    private final String logo;
    private final String sequence;
    private final String paymode_value;

    public InnopayData(String title, String logo, String sequence, String paymode_value) {
        this.title = title;
        this.logo = logo;
        this.sequence = sequence;
        this.paymode_value = paymode_value;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymode_value() {
        return paymode_value;
    }
}
