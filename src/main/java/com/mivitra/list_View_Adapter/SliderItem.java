/*
 * Holds one slider entry, a description and an image URL, read and written through plain getters
 * and setters.
 */
package com.mivitra.list_View_Adapter;

public class SliderItem {

    public String description;
    public String imageUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
