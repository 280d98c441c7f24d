/*
 * Plain holder pairing a title string with an int image value; its setters do no checking.
 */
package com.elmelix.dolo650.models;

public class DashBoardModel {
    private String Title;
    private int image;

    public void setTitle(String title) {
        Title = title;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return Title;
    }

    public int getImage() {
        return image;
    }
}
