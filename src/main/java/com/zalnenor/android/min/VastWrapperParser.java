/*
 * Extends the VAST parser for a wrapper ad. After the common parsing, it reads the first Ad's
 * Wrapper element for its followAdditionalWrappers flag and its VASTAdTagURI, and stores both in
 * the result registry. A wrapper with a missing or blank VASTAdTagURI raises VastNoFillException,
 * which carries the ids of the error tracking events already in the registry.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class VastWrapperParser extends VastXmlParser {

    /**
     * Any throwable, checked or not, is rethrown unchanged by sneakyThrow, so the VastNoFillException
     * leaves here without a throws clause.
     */
    public static void extractAdTagUri(Document document, XPath xpath, VastEventRegistry result) {
        try {
            NodeList itemNodes = (NodeList) xpath.evaluate("//VAST/Ad[1]/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);

            String adTagUri = null;
            if (itemNodes.getLength() > 0) {
                adTagUri = itemNodes.item(0).getTextContent().trim();
            }
            // mapOr receives the error-trigger events, extractValues as the mapping and an empty
            // list as the fallback.
            List errorEvents = (List) Utils.mapOr((Collection) result.eventsByTrigger.get(ResultState.error),
                    events -> extractValues((Collection) events), Collections.EMPTY_LIST);

            if (adTagUri == null || adTagUri.length() == 0) {
                VastException exception = new VastNoFillException("wrapper without VASTAdTagURI");
                exception.trackingEvents.addAll(errorEvents);
                throw exception;
            }
            // Set only when a non-blank URI is found; on the no-fill path the earlier contentId
            // stays.
            result.contentId = adTagUri;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getBasePath() {
        return "//VAST/Ad[1]/Wrapper";
    }

    public static List extractValues(Collection eventKeys) {
        // Keys are copied into a list first and then mapped in that order, so the result holds one
        // id per key.
        ArrayList keys = new ArrayList<>(eventKeys);
        ValueMapper mapper = (ErrorMessageFunction) key -> ((VastEventKey) key).getId();
        ArrayList values = new ArrayList<>(keys.size());
        for (Object key : keys) {
            values.add(mapper.apply(key));
        }
        return values;
    }

    @Override
    public final VastEventRegistry parseInto(Document document, XPath xpath, VastEventRegistry result) throws XPathExpressionException {
        VastEventRegistry ret = super.parseInto(document, xpath, result);

        NodeList nodeList = (NodeList) xpath.evaluate("//VAST/Ad[1]/Wrapper", document, XPathConstants.NODESET);

        boolean followAdditionalWrappers = true;
        // With no Wrapper element or no attribute, the flag stays true. Otherwise only a value
        // equal to true, ignoring case, gives true.
        if (nodeList.getLength() > 0) {
            String followValue = VastUtils.getAttribute(nodeList.item(0).getAttributes(), "followAdditionalWrappers");
            if (followValue != null) {
                followAdditionalWrappers = Boolean.parseBoolean(followValue);
            }
        }

        // Stored before extractAdTagUri runs, so the registry keeps the flag even when that call
        // throws.
        ret.followAdditionalWrappers = followAdditionalWrappers;

        extractAdTagUri(document, xpath, ret);

        return ret;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is unchecked, so any
        // throwable leaves as itself. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
