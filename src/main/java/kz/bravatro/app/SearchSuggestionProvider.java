/*
 * Content provider that stores and serves recent search queries under the authority SearchActivity
 * uses when saving them.
 */
package kz.bravatro.app;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider
{
    public final static String AUTHORITY = "kz.bravatro.app.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() 
    {
        setupSuggestions(AUTHORITY, MODE);
    }
}
