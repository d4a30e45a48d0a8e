/*
 * Read-only contract for a search result row: id, title, description, preview image and row type.
 */
package Classes;

import Adapters.SearchableAdapter;

public interface SearchableItem {
    public long getId();
    public String getTitle();
    public String getDescr();
    public String getPreviewImg();
    public SearchableAdapter.RowType getType();

}
