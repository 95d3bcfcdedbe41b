package com.ralvazo.poem.bean;

/**
 * A choice of a picker: the text shown and the code sent.
 */
public class SpinnerData {
    private String text;
    private String value;

    public SpinnerData(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
