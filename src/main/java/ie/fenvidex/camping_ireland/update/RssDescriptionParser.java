/*
 * Turns one RSS item into a Campsite by parsing the HTML in its description. The constructor
 * copies the title and link, then wraps the description in a div and parses it as XML. If the
 * first parse fails, it retries once with stray ampersands escaped. Image URLs are collected from
 * the whole tree. Each direct child of the wrapping div is then sent, by a substring of its class
 * attribute, to a handler that sets one Campsite field. All work happens during construction, and
 * getCampsite returns the result; a parse failure is logged and leaves only the title and link
 * set.
 */
package ie.fenvidex.camping_ireland.update;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class RssDescriptionParser {

    protected static final String TAG = "CampsiteUpdateTask";

    /**
     * A new object filled only by the handlers below, apart from the title and link copied in the
     * constructor.
     */
    private final Campsite campsite;
    private final String descriptionString;

    /**
     * Indexed by the grade number in the feed, so "0" gives "approved" and "3" gives "three_star".
     */
    private final String [] GRADE_LOOKUP = {"approved", "one_star", "two_star", "three_star", "four_star", "five_star"};

    // set when every '&' had to be escaped before the description would parse
    boolean doubleEncodedHack = false;



    /**
     * Field initializers, including the block that fills catIdLookup, run before this body, so
     * handleCounty sees the full table during parsing.
     */
    public RssDescriptionParser(RssCampsite campsite) {
        this.campsite = new Campsite();
        // We need to copy certain properties from campsite
        this.campsite.setTitle(campsite.getTitle());
        this.campsite.setLink(campsite.getLink());
        descriptionString = campsite.getDescription();
        parseRssDescription(campsite.getDescription());
    }

    /**
     * Parse failures of any kind end in the outer catch, which keeps whatever fields were set
     * before the failure.
     */
    private void parseRssDescription(String descriptionString) {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setNamespaceAware(false);
        domFactory.setValidating(false);

        try {
            // Wrap the description in a div and escape standalone " & ", which would otherwise fail the parse
            String taggedString = "<div>" + descriptionString + "</div>";
            // Example: "Bed & Breakfast" becomes "Bed &amp; Breakfast"; an ampersand without a
            // space on each side is left for the retry below.
            if (taggedString.contains(" & ")) {
                taggedString = taggedString.replace(" & ", " &amp; ");
            }

            DocumentBuilder builder = domFactory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors but throws on fatal ones, so
            // malformed markup still reaches the retry.
            builder.setErrorHandler(new DefaultHandler());

            Document dDoc = null;

            try {
                dDoc = builder.parse(new InputSource(new StringReader(taggedString)));

            } catch (Exception e) {
                // Retry with every '&' escaped, but those that are escaped already
               String secondTaggedString = taggedString.replaceAll("&(?!amp;)", "&amp;");
                // If this second parse also throws, the outer catch logs it and the campsite keeps
                // only its title and link.
                dDoc = builder.parse(new InputSource(new StringReader(secondTaggedString)));
                // Set only after the retry has parsed successfully.
                doubleEncodedHack = true;
            }


            // Searches the whole tree, so images nested at any depth are found.
            NodeList imageNodes = dDoc.getElementsByTagName("img");
            handleImages(imageNodes);


            // The string starts with "<div>", so the first child of the document is that wrapper,
            // and only its direct children are examined.
            NodeList divNodes = dDoc.getChildNodes();
            if (divNodes.getLength() > 0) {
                Node divNode = divNodes.item(0);

                NodeList divList = divNode.getChildNodes();

                for (int i = 0; i < divList.getLength(); i++) {
                    Node divItem = divList.item(i);
                    NamedNodeMap attributes = divItem.getAttributes();

                    // Text between the divs, such as a line break, has no attributes.
                    Node namedItem = (attributes != null) ? attributes.getNamedItem("class") : null;
                    if (namedItem != null) {
                        String nodeValue = namedItem.getNodeValue();
                        if (nodeValue != null) {

                            // After the retry, a class value's escaped ampersand is undone once
                            // more before matching.
                            if (doubleEncodedHack) {
                                nodeValue = nodeValue.replace("&amp;", "&");
                            }
                            // Matching uses substrings in this fixed order and the first hit wins;
                            // for example, a class "field field-name-field-town" goes to
                            // handleTown, and children with no matching class are skipped.
                            if (nodeValue.contains("field-name-field-address")) {
                                handleAddress(divItem);
                            } else if (nodeValue.contains("field-name-field-town")) {
                                handleTown(divItem);
                            } else if (nodeValue.contains("field-name-field-county")) {
                                handleCounty(divItem);
                            } else if (nodeValue.contains("field-name-field-grade")) {
                                handleGrade(divItem);
                            } else if (nodeValue.contains("field-name-field-opening-hours")) {
                                handleOpeningHours(divItem);
                            } else if (nodeValue.contains("field-name-field-phone")) {
                                handlePhone(divItem);
                            } else if (nodeValue.contains("field-name-field-email")) {
                                handleEmail(divItem);
                            } else if (nodeValue.contains("field-name-field-website")) {
                                handleWebsite(divItem);
                            } else if (nodeValue.contains("field-name-field-size")) {
                                handleFieldSize(divItem);
                            } else if (nodeValue.contains("field-name-field-spaces")) {
                                handleFieldSpaces(divItem);
                            } else if (nodeValue.contains("field-name-body")) {
                                handleNameBody(divItem);
                            } else if (nodeValue.contains("field-name-field-map-location")) {
                                handleMapLocation(divItem);
                            } else if (nodeValue.contains("field-name-field-find-us")) {
                                handleFindUs(divItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing DOM", e);
        }

    }

    /**
     * Always sets a list, which is empty when nothing matches. Only the test text is lower-cased,
     * so each stored URL keeps its original case.
     */
    private void handleImages(NodeList imageNodes) {
        List<String> imageUrls = new ArrayList<String>();
        if (imageNodes != null) {
            for (int i = 0; i < imageNodes.getLength(); i++) {
                Node item = imageNodes.item(i);
                NamedNodeMap attributes = item.getAttributes();
                Node srcAttribute = attributes.getNamedItem("src");
                if (srcAttribute != null) {
                    String nodeValue = srcAttribute.getNodeValue();
                    // keep only images from the site's uploaded files
                    if (nodeValue.toLowerCase().contains("www.customer-site.example/sites/default/files/")) {
                        imageUrls.add(nodeValue);
                    }
                }
            }
        }
        campsite.setImageUrls(imageUrls);
    }

    /**
     * Integer.parseInt does not trim, so text such as " 3" throws NumberFormatException and is
     * logged, leaving the grade unset. "3" sets "three_star", and "7" is logged as out of range.
     */
    private void handleGrade(Node divItem) {
        Log.d(TAG, "inside handleGrade");
        String nodeValue = divItem.getTextContent();
        try {
            int gradeInt = Integer.parseInt(nodeValue);
            if (GRADE_LOOKUP.length > gradeInt) {
                String gradeName = GRADE_LOOKUP[gradeInt];
                campsite.setGrade(gradeName);
            } else {
                Log.e(TAG, "Couldn't get grade, number larger than array: " + gradeInt);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't parse grade number from: " + nodeValue, e);
        }
    }

    private void handleOpeningHours(Node divItem) {
        Log.d(TAG, "inside handleOpeningHours");
        String nodeValue = divItem.getTextContent();
        campsite.setOpeningHours(clean(nodeValue));
    }

    /**
     * The position in the field-items list picks the slot: index 0 goes to phone1, index 1 goes to
     * phone2, and the loop stops at index 2.
     */
    private void handlePhone(Node divItem) {
        Log.d(TAG, "inside handlePhone");
        NodeList nodeList = getListFromDiv(divItem);
        // The first two field items hold the phone numbers
        for (int j = 0; j < nodeList.getLength(); j++) {
            Node phoneNode = nodeList.item(j);//should contain a div
            String nodeValue = phoneNode.getTextContent();

            if (j == 0) {
                campsite.setPhone1(clean(nodeValue));
            } else if (j == 1) {
                campsite.setPhone2(clean(nodeValue));
            } else {
                break;
            }
        }
    }

    /**
     * Expects field div > field-items wrapper > items and returns the items; returns null when the
     * field div has no children.
     */
    private NodeList getListFromDiv(Node divItem) {
        NodeList children = divItem.getChildNodes();
        if (children.getLength() > 0) {
            Node fieldItems = children.item(0);// should contain div.field-items
            return fieldItems.getChildNodes();
        }
        return null;
    }

    private void handleEmail(Node divItem) {
        Log.d(TAG, "inside handleEmail");
        String nodeValue = divItem.getTextContent();
        campsite.setEmail(clean(nodeValue));
    }

    private void handleWebsite(Node divItem) {
        Log.d(TAG, "inside handleWebsite");
        String nodeValue = divItem.getTextContent();
        campsite.setWebsite(clean(nodeValue));
    }

    private void handleFieldSize(Node divItem) {
        Log.d(TAG, "inside handleFieldSize");
        String nodeValue = divItem.getTextContent();
        campsite.setParkSize(clean(nodeValue));
    }

    /**
     * Keeps the markup: the first item's children are serialized by innerXml, so the description
     * is stored as an HTML string, or as "" when serialization fails.
     */
    private void handleNameBody(Node divItem) {
        Log.d(TAG, "inside handleNameBody");
        NodeList nodeList = getListFromDiv(divItem);
        if (nodeList.getLength() > 0) {
            Node firstItem = nodeList.item(0);// first field item
            String desc = "";
            try {
                desc = innerXml(firstItem);
            } catch (TransformerException e) {
                Log.e(TAG, "Couldn't re-create name body as HTML string", e);
            }
            campsite.setDescription(desc);
        }
    }

    private void handleMapLocation(Node divItem) {
        Log.d(TAG, "inside handleMapLocation");
        String nodeValue = divItem.getTextContent();
        if (nodeValue != null) {
            //latitude: 53.205109 longitude: -6.578034 => 53.205109,-6.578034
            nodeValue = nodeValue.trim().toLowerCase().replace("latitude:", "").replace("longitude:", ",").replace(" ", "");
            campsite.setGoogleMaps(clean(nodeValue));
        }
    }

    /**
     * Works like handleNameBody, storing the first item's inner HTML as the find-us text.
     */
    private void handleFindUs(Node divItem) {
        Log.d(TAG, "inside handleFindUs");
        NodeList nodeList = getListFromDiv(divItem);
        if (nodeList.getLength() > 0) {
            Node firstItem = nodeList.item(0);// first field item
            String desc = "";
            try {
                desc = innerXml(firstItem);
            } catch (TransformerException e) {
                Log.e(TAG, "Couldn't re-create description body as HTML string", e);
            }
            campsite.setFindUs(desc);
        }
    }

    private void handleFieldSpaces(Node divItem) {
        Log.d(TAG, "inside handleFieldSpaces");
        String nodeValue = divItem.getTextContent();
        campsite.setNumPitches(clean(nodeValue));
    }

    /**
     * The trimmed name is looked up with an exact, case-sensitive key; a county missing from the
     * table gets null from the map.
     */
    private void handleCounty(Node divItem) {
        Log.d(TAG, "inside handleCounty");
        String nodeValue = clean(divItem.getTextContent());
        campsite.setCounty(nodeValue);
        campsite.setCatId(catIdLookup.get(nodeValue));
    }

    private void handleTown(Node divItem) {
        Log.d(TAG, "inside handleTown");
        String nodeValue = divItem.getTextContent();
        campsite.setTown(clean(nodeValue));
    }

    private void handleAddress(Node divItem) {
        Log.d(TAG, "inside handleAddress");
        String nodeValue = divItem.getTextContent();
        campsite.setAddress(clean(nodeValue));
    }


    public Campsite getCampsite() {
        return campsite;
    }

    /**
     * Serializes each child in turn into one writer with no XML declaration and no indenting, so
     * the result is the node's content without its own tags; for example, <div><p>a</p>b</div>
     * gives "<p>a</p>b".
     */
    public static String innerXml(Node node) throws TransformerException {
        StringBuilder strBuild = new StringBuilder();
        NodeList nodInfoList = node.getChildNodes();

        try {
            TransformerFactory fact = TransformerFactory.newInstance();
            Transformer trans = fact.newTransformer();

            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "no");

            StringWriter sw = new StringWriter();
            StreamResult sr = new StreamResult(sw);

            for (int i=0; i < nodInfoList.getLength(); i++)
            {
                Node child = nodInfoList.item(i);
                DOMSource domSrc = new DOMSource(child);
                trans.transform(domSrc, sr);
            }
            // Appended only after the loop finishes, so a failure on any child makes the method
            // return "" rather than partial markup.
            strBuild.append(sw.toString());

        } catch (TransformerException e1) {
            Log.e(TAG, "Couldn't reconstruct DOM", e1);
        }

        return strBuild.toString();

    }

    /**
     * Trims surrounding whitespace; null passes through unchanged.
     */
    private String clean(String value) {
        return (value != null)? value.trim(): value;
    }


    /**
     * Maps county names, exactly as handleCounty finds them after trimming, to the catid value
     * that DbUpdateTask writes for the row.
     */
    private Map<String, Integer> catIdLookup = new HashMap<String, Integer>();
    {
        catIdLookup.put("Antrim", 35);
        catIdLookup.put("Armagh", 45);
        catIdLookup.put("Carlow", 41);
        catIdLookup.put("Cavan", 13);
        catIdLookup.put("Clare", 28);
        catIdLookup.put("Cork", 30);
        catIdLookup.put("Donegal", 10);
        catIdLookup.put("Down", 11);
        catIdLookup.put("Dublin", 21);
        catIdLookup.put("Fermanagh", 34);
        catIdLookup.put("Galway", 19);
        catIdLookup.put("Kerry", 31);
        catIdLookup.put("Kildare", 33);
        catIdLookup.put("Kilkenny", 25);
        catIdLookup.put("Laois", 23);
        catIdLookup.put("Leitrim", 32);
        catIdLookup.put("Limerick", 29);
        catIdLookup.put("Londonderry", 44);
        catIdLookup.put("Longford", 42);
        catIdLookup.put("Louth", 12);
        catIdLookup.put("Mayo", 9);
        catIdLookup.put("Meath", 14);
        catIdLookup.put("Monaghan", 43);
        catIdLookup.put("Offaly", 20);
        catIdLookup.put("Roscommon", 16);
        catIdLookup.put("Sligo", 17);
        catIdLookup.put("Tipperary", 27);
        catIdLookup.put("Tyrone", 36);
        catIdLookup.put("Waterford", 26);
        catIdLookup.put("Westmeath", 15);
        catIdLookup.put("Wexford", 24);
        catIdLookup.put("Wicklow", 22);
    }

}
