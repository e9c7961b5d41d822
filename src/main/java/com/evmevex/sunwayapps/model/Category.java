/*
 * Holds a category's name and a subcategory marker, both as plain strings, with a getter and
 * setter for each and no checks on either.
 */
package com.evmevex.sunwayapps.model;

public class Category {
    private String catname;
    private String is_subcategory;

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getIs_subcategory() {
        return is_subcategory;
    }

    public void setIs_subcategory(String is_subcategory) {
        this.is_subcategory = is_subcategory;
    }
}
