/*
 * Plain mutable holder for one menu icon: an image file name, its text and a link string, each set
 * and read through its own setter and getter; all start null.
 */
package com.calterio.DataObj;

public class MenuIconClass {

    private String image_file;
    private String text_value;
    private String intent_link;

    public void setImage_file(String image_file){
        this.image_file = image_file;
    }

    public void setText_value(String text_value) {
        this.text_value= text_value;
    }

    public void setIntent_link(String intent_link) {
        this.intent_link = intent_link;
    }

    public String getImage_file(){
        return this.image_file;
    }

    public String getText_value(){
        return this.text_value;
    }

    public String getIntent_link() {
        return this.intent_link;
    }
}
