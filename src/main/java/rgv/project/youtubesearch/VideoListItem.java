/*
 * Holds one video's data as public fields: empty strings until set, and baseid 0 for a store row
 * id.
 */
package rgv.project.youtubesearch;

public class VideoListItem {
    public String thumburl = "",
            videoid = "",
            description = "",
            published = "",
            channelid = "",
            title = "",
            channeltitle = "";

    public int baseid=0;

}
