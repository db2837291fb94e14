package com.main.callinglock.item;

/**
 * One row of a list or of the log. Two items are equal when their numbers are, so a list holds a
 * number only once.
 */
public class ListItem {

    private final String textName;
    private final String textNumber;
    private final String contact_id;
    private final String timeInMillis;
    private final String blockMethod;

    public ListItem(String textName, String textNumber, String contact_id, String timeInMillis, String blockMethod) {
        this.textName = textName;
        this.textNumber = textNumber;
        this.contact_id = contact_id;
        this.timeInMillis = timeInMillis;
        this.blockMethod = blockMethod;
    }

    public String getTextName() {
        return textName;
    }

    public String getTextNumber() {
        return textNumber;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getTimeInMillis() {
        return timeInMillis;
    }

    public String getBlockMethod() {
        return blockMethod;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListItem && java.util.Objects.equals(textNumber, ((ListItem) o).textNumber);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(textNumber);
    }
}
