package com.valtebex.bbcenglish;

/** A section filter on the home screen: its title, colour and section number (0 is "All"). */
public class Tag {
    private String text;
    private int color;
    private int section;

    public Tag(String text, int color, int section) {
        this.text = text;
        this.color = color;
        this.section = section;
    }

    public String getText() {
        return text;
    }

    public int getSection() {
        return section;
    }
}
