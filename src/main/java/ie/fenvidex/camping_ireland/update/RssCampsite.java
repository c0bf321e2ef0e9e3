package ie.fenvidex.camping_ireland.update;

/**
 * One item of the parks RSS feed, as read by CampsiteUpdateTask: its title, link and the HTML of
 * its description.
 */
public class RssCampsite {

    private String title;
    private String link;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
