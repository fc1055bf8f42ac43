/*
 * Callbacks for navigation choices: show all, search query, or favorites.
 */
package com.cyneto.wallpapers.utils;

public interface OnNavigationClickListener {
    public void didSelectShowAllCell();
    public void didSearchQuery( String searchQuery, int searchHostNumber, boolean didTapOnCategoryCell);
    public void didSelectFavoriteCell();
}
