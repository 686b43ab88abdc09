/*
 * Reads tracking data out of a parsed VAST document into a VastEventRegistry, with every XPath
 * rooted at the ad element path a subclass returns from getBasePath. parseInto drives one pass:
 * error URLs, the first creative's Linear tracking events, click, impression and viewability
 * trackers, the Linear skip offset, verification vendors and finally icons, all added to the
 * registry passed in and returned. Text URLs are trimmed and blank ones dropped throughout.
 * Malformed optional parts are mostly skipped rather than failing the parse, while errors in the
 * top-level XPath expressions propagate as XPathExpressionException.
 */
package com.zalnenor.android.min;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class VastXmlParser {

    /**
     * Returns the XPath prefix that every query here appends to, so it must be an absolute path to
     * the ad element without a trailing slash.
     */
    public abstract String getBasePath();

    /**
     * Trims each node's text content, which includes the text of all descendants, and passes only
     * non-blank results to the consumer, in document order.
     */
    public static void forEachNonEmptyText(NodeList nodeList, EventConsumer eventConsumer) {
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            String textContent = nodeList.item(i).getTextContent().trim();
            if (textContent.length() > 0) {
                eventConsumer.accept(textContent);
            }
        }
    }

    public final void addClickTrackers(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        // Only the first Creative is read, so click trackers of later creatives are ignored.
        String s = getBasePath().concat("/Creatives/Creative[1]/Linear") + "/VideoClicks/ClickTracking";
        forEachNonEmptyText((NodeList) xpath.evaluate(s, xmlDoc, XPathConstants.NODESET), (url) ->
                vastEventRegistry.addEvent(AdMedia.click, (String) url, null));
    }

    public final void addImpressionTrackers(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        // Impression URLs sit directly under the ad element, not under the creative.
        String path = getBasePath().concat("/Impression");
        forEachNonEmptyText((NodeList) xpath.evaluate(path, xmlDoc, XPathConstants.NODESET), (url) ->
                vastEventRegistry.addEvent(AdMedia.impression, (String) url, null));
    }

    /**
     * NotViewable and Viewable trackers are registered under separate AdMedia keys, with no
     * offset.
     */
    public final void addNotViewableTrackers(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        forEachNonEmptyText((NodeList) xpath.evaluate(getBasePath().concat("/ViewableImpression/NotViewable"), xmlDoc, XPathConstants.NODESET),
                (str) -> vastEventRegistry.addEvent(AdMedia.notViewable, (String) str, null));
    }

    public final void addViewableTrackers(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        String path = getBasePath().concat("/ViewableImpression/Viewable");
        forEachNonEmptyText((NodeList) xpath.evaluate(path, xmlDoc, XPathConstants.NODESET),
                (url) -> vastEventRegistry.addEvent(AdMedia.viewable, (String) url, null));
    }

    /**
     * Builds one IconData per Icon of the first creative's Linear that has a program attribute and
     * a parsable static resource. Icons failing either check are skipped silently.
     */
    public final void parseIcons(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        String basePath = getBasePath().concat("/Creatives/Creative[1]/Linear");
        NodeList icons = (NodeList) xpath.evaluate(basePath + "/Icons/Icon", xmlDoc, XPathConstants.NODESET);
        for (int i = 0; i < icons.getLength(); i++) {
            Node icon = icons.item(i);
            NamedNodeMap attributes = icon.getAttributes();
            String prog = VastUtils.getAttribute(attributes, "program");
            if (prog != null) {
                StaticResource staticResource;
                try {
                    staticResource = VastUtils.parseStaticResource(xpath, icon);
                } catch (InvalidVastFormatException ignored) {
                    continue;
                }
                RequestBuilder iconBuilder = new RequestBuilder(prog, staticResource);
                // named positions map to negative sentinel values, anything unknown to -5000
                String attrX = VastUtils.getAttribute(attributes, "xPosition");
                // For example, "17" gives 17, "right" gives -2000, and "center" or a missing
                // attribute stays -5000.
                int x = -5000;
                if (attrX != null) {
                    try {
                        x = Integer.parseInt(attrX);
                    } catch (NumberFormatException ex) {
                        switch (attrX) {
                            case "left":
                                x = -1000;
                                break;
                            case "right":
                                x = -2000;
                                break;
                            case "top":
                                x = -3000;
                                break;
                            case "bottom":
                                x = -4000;
                                break;
                        }
                    }
                }
                // The x position is kept in the builder's minWidth field and the y position in
                // minHeight.
                iconBuilder.minWidth = x;
                String attrY = VastUtils.getAttribute(attributes, "yPosition");
                // y uses the same mapping as x, so "top" gives -3000 and "left" gives -1000 here
                // too.
                int y = -5000;
                if (attrY != null) {
                    try {
                        y = Integer.parseInt(attrY);
                    } catch (NumberFormatException ex) {
                        switch (attrY) {
                            case "left":
                                y = -1000;
                                break;
                            case "right":
                                y = -2000;
                                break;
                            case "top":
                                y = -3000;
                                break;
                            case "bottom":
                                y = -4000;
                                break;
                        }
                    }
                }
                iconBuilder.minHeight = y;
                iconBuilder.title = VastUtils.getAttribute(attributes, "apiFramework");
                String attrPxRatio = VastUtils.getAttribute(attributes, "pxratio");
                // Defaults to 1, and an unparseable pxratio also leaves 1.
                int pxRatio = 1;
                if (attrPxRatio != null) {
                    try {
                        pxRatio = Integer.parseInt(attrPxRatio);
                    } catch (Exception ignored) {
                    }
                }
                iconBuilder.priority = pxRatio;
                // duration goes to startTime and offset goes to endTime. A value parseTime rejects
                // leaves the builder's field untouched.
                String attrDuration = VastUtils.getAttribute(attributes, "duration");
                if (attrDuration != null) {
                    try {
                        iconBuilder.startTime = VastUtils.parseTime(attrDuration);
                    } catch (InvalidVastFormatException ignored) {
                    }
                }
                String attrOffset = VastUtils.getAttribute(attributes, "offset");
                if (attrOffset != null) {
                    try {
                        iconBuilder.endTime = VastUtils.parseTime(attrOffset);
                    } catch (InvalidVastFormatException ignored) {
                    }
                }
                // Each non-blank view tracking URL is passed to addTracker in document order.
                forEachNonEmptyText((NodeList) xpath.evaluate("IconViewTracking", icon, XPathConstants.NODESET),
                        given -> iconBuilder.addTracker((String) given));
                // Any exception in the click block is swallowed, so the icon is still added with
                // whatever data was collected before it.
                try {
                    // iconClicks
                    Node iconClicks = (Node) xpath.evaluate("IconClicks[1]", icon, XPathConstants.NODE);
                    forEachNonEmptyText((NodeList) xpath.evaluate("IconClickThrough", iconClicks, XPathConstants.NODESET),
                            given -> iconBuilder.setTag((String) given));
                    forEachNonEmptyText((NodeList) xpath.evaluate("IconClickTracking", iconClicks, XPathConstants.NODESET),
                            given -> iconBuilder.addKeyword((String) given));
                    NodeList nl = (NodeList) xpath.evaluate("IconClickFallbackImages/IconClickFallbackImage", iconClicks, XPathConstants.NODESET);
                    // A fallback image that fails to parse is skipped without dropping the others.
                    for (int l = 0; l < nl.getLength(); l++) {
                        try {
                            StaticResource fallbackStaticResource = VastUtils.parseStaticResource(xpath, nl.item(l));
                            iconBuilder.extras.add(fallbackStaticResource);
                        } catch (InvalidVastFormatException ex2) {
                        }
                    }
                } catch (XPathExpressionException | IllegalStateException | NullPointerException ex1) {
                }
                // Icons are appended to the registry in document order.
                IconData iconData = new IconData(iconBuilder);
                vastEventRegistry.icons.add(iconData);
            }
        }
    }

    /**
     * Fills and returns the same registry it was given, and entries reach it in the order of the
     * steps below. An XPathExpressionException from any top-level query stops the parse with
     * earlier entries already added.
     */
    public VastEventRegistry parseInto(Document xmlDoc, XPath xpath, VastEventRegistry vastEventRegistry) throws XPathExpressionException {
        // error
        NodeList nodeList = (NodeList) xpath.evaluate(getBasePath().concat("/Error"), xmlDoc, XPathConstants.NODESET);
        int length = nodeList.getLength();
        // Each non-blank Error URL is registered with no offset.
        for (int i = 0; i < length; i++) {
            String nodeValue = nodeList.item(i).getTextContent().trim();
            if (nodeValue.length() > 0) {
                vastEventRegistry.addEvent(AdMedia.error, nodeValue, null);
            }
        }
        // tracking events
        NodeList trackingEvents = (NodeList) xpath.evaluate(getBasePath().concat("/Creatives/Creative[1]/Linear")
                + "/TrackingEvents/Tracking", xmlDoc, XPathConstants.NODESET);
        int trackingEventCount = trackingEvents.getLength();
        for (int i = 0; i < trackingEventCount; i++) {
            Node item = trackingEvents.item(i);
            String url = item.getTextContent().trim();
            if (url.length() > 0) {
                NamedNodeMap attributes = item.getAttributes();
                // getAttributes returns null for non-element nodes, which are skipped.
                if (attributes != null) {
                    Node eventItem = attributes.getNamedItem("event");
                    Node offsetItem = attributes.getNamedItem("offset");
                    AdMedia adMedia = null;
                    if (eventItem != null) {
                        try {
                            // valueOf is case-sensitive, so the event attribute must match an
                            // AdMedia constant name exactly. Unknown names leave adMedia null and
                            // the tracker is dropped.
                            adMedia = AdMedia.valueOf(eventItem.getNodeValue());
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    // The offset is passed through unparsed, or as null when absent.
                    String offset = offsetItem == null ? null : offsetItem.getNodeValue();
                    if (adMedia != null) {
                        vastEventRegistry.addEvent(adMedia, url, offset);
                    }
                }
            }
        }
        addClickTrackers(xmlDoc, xpath, vastEventRegistry);
        addImpressionTrackers(xmlDoc, xpath, vastEventRegistry);
        addViewableTrackers(xmlDoc, xpath, vastEventRegistry);
        addNotViewableTrackers(xmlDoc, xpath, vastEventRegistry);
        NodeList linears = (NodeList) xpath.evaluate(getBasePath().concat("/Creatives/Creative[1]/Linear"), xmlDoc, XPathConstants.NODESET);
        // When the first creative holds several Linear elements, the last one's skipoffset
        // overwrites the earlier ones.
        for (int i = 0; i < linears.getLength(); i++) {
            vastEventRegistry.skipOffset = VastUtils.getAttribute(linears.item(i).getAttributes(), "skipoffset");
        }
        // verification: from 4.1 on a top-level element, before that inside an extension
        String expr = vastEventRegistry.owner.compareSegments(new Version(4, 1)) >= 0 ? getBasePath().concat("/AdVerifications/Verification")
                : getBasePath().concat("/Extensions/Extension[@type=\"AdVerifications\"]/AdVerifications/Verification");
        // For example, a version of 4.1 or 4.2 reads the top-level AdVerifications, while 4.0
        // reads the extension.
        NodeList nl = (NodeList) xpath.evaluate(expr, xmlDoc, XPathConstants.NODESET);
        for (int i = 0; i < nl.getLength(); i++) {
            Node nd = nl.item(i);
            NamedNodeMap attr = nd.getAttributes();
            String vendorName = VastUtils.getAttribute(attr, "vendor");
            // A verification without a vendor attribute ends the loop, so it and every later
            // verification are skipped.
            if (vendorName == null)
                break;
            VerificationVendor verificationVendor = new VerificationVendor(vendorName);
            NodeList resources = (NodeList)xpath.evaluate("JavaScriptResource", nd, XPathConstants.NODESET);
            for (int j = 0; j < resources.getLength(); j++)
            {
                Node resource = resources.item(j);
                String url = resource.getTextContent().trim();
                if (url.length() <= 0)
                    continue;
                NamedNodeMap map = resource.getAttributes();
                String technology = VastUtils.getAttribute(map, "apiFramework");
                String optional = VastUtils.getAttribute(map, "browserOptional");

                // A missing browserOptional counts as true. Otherwise only a case-insensitive
                // "true" gives true, so "yes" gives false.
                boolean ioptional = (optional == null ? true : Boolean.parseBoolean(optional));
                // A resource without apiFramework is dropped.
                if (technology != null) {
                    VerificationResource vr = new VerificationResource(url, technology, ioptional);
                    verificationVendor.resources.add(vr);
                }
            }
            // A vendor left with no usable resource is not registered, and its trackers and
            // parameters are not read.
            if (verificationVendor.resources.isEmpty())
                continue;
            // The vendor is registered before its trackers and parameters are filled in; they
            // still show up through the same object.
            vastEventRegistry.completedEvents.add(verificationVendor);
            NodeList trackers = (NodeList)xpath.evaluate("TrackingEvents/Tracking", nd, XPathConstants.NODESET);
            for (int j = 0; j < trackers.getLength(); j++) {
                Node tracker = trackers.item(j);
                String att = VastUtils.getAttribute(tracker.getAttributes(), "event");
                AdMedia media = null;
                try {
                    media = AdMedia.valueOf(att);
                } catch (IllegalArgumentException | NullPointerException ignored) {
                }
                // Only verificationNotExecuted trackers are kept. A missing or unknown event leaves
                // media null and is skipped here.
                if (!AdMedia.verificationNotExecuted.equals(media)) {
                    continue;
                }
                String url = tracker.getTextContent().trim();
                if (url.length() > 0) {
                    VastEventKey key = new VastEventKey(media, url, null);
                    verificationVendor.eventKeys.add(key);
                }
            }
            NodeList paramsNL = (NodeList)xpath.evaluate("VerificationParameters", nd, XPathConstants.NODESET);

            // Only the first VerificationParameters element is read and trimmed, and it may be an
            // empty string. Without one, the field is not set here.
            if (paramsNL.getLength() > 0) {
                Node n = paramsNL.item(0);
                String params = n.getTextContent().trim();
                verificationVendor.parameters = params;
            }
        }
        // Icons are parsed last, after all verification vendors.
        this.parseIcons(xmlDoc, xpath, vastEventRegistry);
        return vastEventRegistry;
    }

}
