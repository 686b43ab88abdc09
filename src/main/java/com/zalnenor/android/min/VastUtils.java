/*
 * Holds static helpers for reading VAST XML: attribute lookup with trimming, and parsing a static
 * resource with its size and type. Others convert between millisecond counts and HH:MM:SS or
 * HH:MM:SS.mmm text, and parsing also accepts a percentage of a duration. Invalid input is
 * reported as InvalidVastFormatException.
 */
package com.zalnenor.android.min;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class VastUtils {
    /**
     * Hours take exactly two digits, so up to 99 hours parse; minutes and seconds must be 00 to
     * 59.
     */
    public static final Pattern hhmmssPattern = Pattern.compile("(\\d{2}):([0-5][0-9]):([0-5][0-9])");
    public static final Pattern hhmmssMillisPattern = Pattern.compile("(\\d{2}):([0-5][0-9]):([0-5][0-9])\\.([0-9]{3})");
    /**
     * One to three digits followed by a percent sign, matched against the whole string.
     */
    public static final Pattern percentPattern = Pattern.compile("(\\d{1,3})%");


    public static String getAttribute(NamedNodeMap attrs, String attributeName) {
        Node attr = attrs.getNamedItem(attributeName);

        // A missing attribute gives null; a present one has surrounding whitespace trimmed.
        if (attr == null) {
            return null;
        } else {
            String value = attr.getNodeValue();

            return value == null ? null : value.trim();
        }
    }

    public static StaticResource parseStaticResource(XPath xpath, Node node) throws InvalidVastFormatException {
        String widthString = VastUtils.getAttribute(node.getAttributes(), "width");

        // -1 marks a size that is missing or not an integer; the final check rejects it, so both
        // sizes must be positive.
        int width = -1;
        if (widthString != null) {
            try {
                width = Integer.parseInt(widthString);
            } catch (Exception e) {
            }
        }

        int height = -1;
        String heightString = VastUtils.getAttribute(node.getAttributes(), "height");

        if (heightString != null) {
            try {
                height = Integer.parseInt(heightString);
            } catch (Exception e) {
            }
        }

        NodeList childNodes;
        try {
            childNodes = (NodeList) xpath.evaluate("StaticResource", node, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new InvalidVastFormatException("error parsing StaticResource", e);
        }

        if (childNodes.getLength() < 1) {
            throw new InvalidVastFormatException("does not contain StaticResource", null);
        }
        // Only the first StaticResource child is used.
        Node childNode = childNodes.item(0);

        String mimeType = VastUtils.getAttribute(childNode.getAttributes(), "creativeType");
        String resourceUrl = childNode.getTextContent().trim();
        // Example: width 300, height 250, creativeType set and a non-blank URL build the resource.
        // A zero size, a missing type or a blank URL throws.
        if (width > 0 && height > 0 && mimeType != null && resourceUrl.length() != 0) {
            return new StaticResource(mimeType, resourceUrl, width, height);
        }

        throw new InvalidVastFormatException("invalid image resource: " + node.getNodeName(), null);
    }

    public static long parseTime(String timeFormat) throws InvalidVastFormatException {
        Matcher timeMatcher = hhmmssPattern.matcher(timeFormat);
        // matches() needs the whole string, so "01:02:03.500" fails the first pattern and is then
        // read by the pattern with milliseconds.
        if (!timeMatcher.matches()) {
            timeMatcher = hhmmssMillisPattern.matcher(timeFormat);
            if (!timeMatcher.matches()) {
                throw new InvalidVastFormatException("invalid time format: " + timeFormat, null);
            }
        }

        // groupCount comes from the pattern and is 4 only for the millisecond form. Example:
        // "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500.
        return 3600000L * Long.parseLong(timeMatcher.group(1))
                + Long.parseLong(timeMatcher.group(2)) * 60000L
                + Long.parseLong(timeMatcher.group(3)) * 1000L
                + (timeMatcher.groupCount() == 4 ? Long.parseLong(timeMatcher.group(4)) : 0);
    }

    public static long parseTimeOrPercent(String timeFormat, long duration) throws InvalidVastFormatException {
        try {
            return parseTime(timeFormat);
        } catch (InvalidVastFormatException e) {
            Matcher percentMatcher = percentPattern.matcher(timeFormat);
            // Example: "25%" with duration 20000 gives 0.25 times 20000 = 5000. With a duration of
            // 0 or less, the duration error is thrown even when the text is not a percentage.
            if (percentMatcher.matches() && duration > 0) {
                return (long) (Integer.parseInt(percentMatcher.group(1)) / 100.0f * duration);
            } else if (duration <= 0) {
                throw new InvalidVastFormatException("trying to decode a percentage time on an invalid duration", null);
            } else {
                throw new InvalidVastFormatException("invalid time format: " + timeFormat, null);
            }
        }
    }

    public static String formatTime(long time) {
        // Example: 3723500 gives "01:02:03.500". Hours are not wrapped at 24, and the text is
        // formatted with the default locale.
        return String.format(Locale.getDefault(),
                "%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1L),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1L),
                TimeUnit.MILLISECONDS.toMillis(time) % TimeUnit.SECONDS.toMillis(1L)
        );
    }

}
