/*
 * Pairs an icon value with a label text, both set by the constructor and changeable through
 * setters. Nothing here checks that the icon refers to a real resource.
 */
package com.ralvazo.poem.bean;

public class FuncBean {
    private int funIcon ;
    private String funText ;


    public FuncBean(int icon, String text) {
        this.funIcon = icon ;
        this.funText = text ;
    }

    public int getFunIcon() {
        return funIcon;
    }

    public void setFunIcon(int funIcon) {
        this.funIcon = funIcon;
    }

    public String getFunText() {
        return funText;
    }

    public void setFunText(String funText) {
        this.funText = funText;
    }
}
