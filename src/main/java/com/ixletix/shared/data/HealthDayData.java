/*
 * A named day of health data.
 */
package com.ixletix.shared.data;

import java.util.Date;

public class HealthDayData {
    private String name;
    private Date date;

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
