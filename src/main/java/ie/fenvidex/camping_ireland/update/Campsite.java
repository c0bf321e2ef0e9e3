/*
 * Holds one campsite's fields as plain strings that the feed parser sets one by one, plus the park
 * link and the list of image URLs to fetch. getParkImage derives the image folder from the link.
 * Nothing is checked or converted here: each getter returns exactly what was set, and null for
 * anything the parser never set.
 */
package ie.fenvidex.camping_ireland.update;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A campsite as the parks feed describes it, ready to be written to the site table. Null values
 * stand for fields the feed left out.
 */
public class Campsite {
    private String title;
    /**
     * The parser's word for the grade: feed grade "0" becomes "approved", and an unknown grade
     * such as "6" leaves this null.
     */
    private String grade;
    private String openingHours;
    private String phone1;
    private String phone2;
    private String email;
    private String website;
    private String parkSize;
    private String description;
    /**
     * The coordinates as "lat,lon": the feed's "Latitude: 53.2 Longitude: -6.5" is stored as
     * "53.2,-6.5".
     */
    private String googleMaps;
    private String findUs;
    private String numPitches;
    private String county;
    private String town;
    private String address;
    /**
     * Kept only to derive getParkImage; it has no getter.
     */
    private String link;
    /**
     * Boxed so it can stay null; the parser sets 9 for Mayo and leaves it null for a county it
     * does not know.
     */
    private Integer catId;
    /**
     * Starts empty, and setImageUrls builds a fresh list, so this field never holds null.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * The folder of the park's images, the last path segment of its link: ".../parks/knock"
     * gives "knock".
     */
    public String getParkImage() {
        // A link with no path gives null as well. A link ending in "/.." gives "..", which the
        // update test stores unchanged.
        return link == null ? null : Uri.parse(link).getLastPathSegment();
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getCatId() {
        return catId;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this campsite.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this campsite; a
     * null list throws.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = new ArrayList<String>(imageUrls);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getParkSize() {
        return parkSize;
    }

    public void setParkSize(String parkSize) {
        this.parkSize = parkSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoogleMaps() {
        return googleMaps;
    }

    public void setGoogleMaps(String googleMaps) {
        this.googleMaps = googleMaps;
    }

    public String getFindUs() {
        return findUs;
    }

    public void setFindUs(String findUs) {
        this.findUs = findUs;
    }

    public String getNumPitches() {
        return numPitches;
    }

    public void setNumPitches(String numPitches) {
        this.numPitches = numPitches;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
