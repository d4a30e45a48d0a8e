/*
 * Declares FilterItem, an empty interface with no methods or constants.
 */
package Classes;

public interface FilterItem {
}
