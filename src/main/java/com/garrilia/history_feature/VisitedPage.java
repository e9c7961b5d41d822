package com.garrilia.history_feature;

/**
 * One page of the browsing history.
 */
public class VisitedPage {
    public String title;
    public String link;
}
