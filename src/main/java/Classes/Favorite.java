/*
 * Plain data holder for a building plan's ids, names and image URL.
 */
package Classes;

public class Favorite {
    public String buildingName;
    public long buildingId;
    public long id;
    public String planGuid;
    public String imgUrl;
    public String planName;
}
