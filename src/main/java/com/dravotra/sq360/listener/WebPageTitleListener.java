/*
 * Callback a page can invoke to ask its host to hide the title bar.
 */
package com.dravotra.sq360.listener;

public interface WebPageTitleListener {
    public void goneTitleBar();
}
