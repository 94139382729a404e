/*
 * Holds an option's id, display label and icon name, set once in the constructor; ListViewDialog
 * shows the label and turns the icon name into a glyph through its getIcon switch.
 */
package com.calterio.Helper.ListViewDialog.Objects;

public class Option {

    private Integer mId;
    private String mLabel;
    private String mIcon;

    public Option(Integer id, String label, String icon){
        mId = id;
        mLabel = label;
        mIcon = icon;
    }

    public Integer getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getIcon() {
        return mIcon;
    }

}
