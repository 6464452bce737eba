/*
 * Pairs a row title with its checked flag, which starts false; keeping only one row checked is
 * left to the list that owns the items.
 */
package com.sm.bean;

/**
 * A row of a single-choice list.
 */
public class SingleChoiceItem {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
