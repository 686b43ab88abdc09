/*
 * Parses the inline form of a VAST document, reading only the first Ad's InLine element and its
 * first Creative. parseInto runs the shared base parsing first, then adds media files,
 * click-through, duration, ad serving id, universal ad ids and ad parameters to the same registry
 * it returns. Duration is mandatory: a missing or blank value throws a VAST error carrying the
 * error tracking ids already registered, and in that case the sections after it are never read.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InlineVastParser extends VastXmlParser {

	@Override
	public final String getBasePath() {
		return "//VAST/Ad[1]/InLine";
	}

	@Override
	public final VastEventRegistry parseInto(final Document doc, final XPath xPath,
								final VastEventRegistry registry) throws XPathExpressionException {
		final VastEventRegistry result = super.parseInto(doc, xPath, registry);
		// Linear
		{
			// Each MediaFile with non-blank text becomes a MediaFile entry in pendingEvents, in
			// document order.
			final NodeList mediaFiles = (NodeList) xPath.evaluate(
					getBasePath() + "/Creatives/Creative[1]/Linear/MediaFiles/MediaFile", doc, XPathConstants.NODESET);

			for (int i = 0; i < mediaFiles.getLength(); i++) {
				Node wrapperUrlNode = mediaFiles.item(i);
				String uri = wrapperUrlNode.getTextContent().trim();
				// Blank URIs are skipped entirely, so a node holding only whitespace adds nothing.
				if (uri.length() > 0) {
					NamedNodeMap attributes = wrapperUrlNode.getAttributes();
					final String type = VastUtils.getAttribute(attributes, "type");
					final String widthStr = VastUtils.getAttribute(attributes, "width");
					int width;
					// Missing or non-numeric numbers fall back to 0, so parsing never fails on a
					// bad attribute. For example, width="abc" and a missing width attribute both
					// give width 0.
					if (widthStr != null) {
						try {
							width = Integer.parseInt(widthStr);
						} catch (Exception e) {
							width = 0;
						}
					} else {
						width = 0;
					}

					final String heightStr = VastUtils.getAttribute(attributes, "height");
					int height;
					if (heightStr != null) {
						try {
							height = Integer.parseInt(heightStr);
						} catch (Exception e) {
							height = 0;
						}
					} else {
						height = 0;
					}

					final String bitrateStr = VastUtils.getAttribute(attributes, "bitrate");
					int bitrate;
					if (bitrateStr != null) {
						try {
							bitrate = Integer.parseInt(bitrateStr);
						} catch (Exception e) {
							bitrate = 0;
						}
					} else {
						bitrate = 0;
					}

					final String scalableStr = VastUtils.getAttribute(attributes, "scalable");
					// The defaults differ: scalable is false when absent, while
					// maintainAspectRatio below is true when absent. Any value other than a
					// case-insensitive "true" parses as false.
					final boolean scalable = scalableStr != null ? Boolean.parseBoolean(scalableStr) : false;

					final String maintainAspectRatioStr = VastUtils.getAttribute(attributes, "maintainAspectRatio");
					final boolean maintainAspectRatio = maintainAspectRatioStr != null ? Boolean.parseBoolean(maintainAspectRatioStr) : true;

					final String apiFramework = VastUtils.getAttribute(attributes, "apiFramework");
					final MediaFile file = new MediaFile(uri, type, width, height, bitrate, scalable, maintainAspectRatio, apiFramework);
					result.pendingEvents.add(file);
				}
			}
		}

		extractClickThrough(doc, xPath, result);
		extractDuration(doc, xPath, result);

		{
			// Only the first AdServingId element counts, and its text is trimmed.
			NodeList adServingIds = (NodeList) xPath.evaluate("//VAST/Ad[1]/InLine/AdServingId", doc, XPathConstants.NODESET);
			if (adServingIds.getLength() > 0) {
				final String adServingId = adServingIds.item(0).getTextContent();
				if (adServingId != null) {
					result.adServingId = adServingId.trim();
				}
			}
		}
		{
			// Every UniversalAdId of the first Creative is added. idRegistry is null when the
			// attribute is missing, and the id text is trimmed.
			NodeList universalAdIds = (NodeList) xPath.evaluate("//VAST/Ad[1]/InLine/Creatives/Creative[1]/UniversalAdId", doc, XPathConstants.NODESET);
			for (int i = 0; i < universalAdIds.getLength(); i++) {
				Node node = universalAdIds.item(i);
				final NamedNodeMap attributes = node.getAttributes();
				final String idRegistry = VastUtils.getAttribute(attributes, "idRegistry");
				final String adId = node.getTextContent();
				result.universalAdIds.add(new AdIdEntry(idRegistry, adId == null ? null : adId.trim()));
			}
		}

		{
			NodeList adParameters = (NodeList) xPath.evaluate(getBasePath() + "/Creatives/Creative[1]/Linear/AdParameters", doc, XPathConstants.NODESET);
			if (adParameters.getLength() > 0) {
				// Ad parameters keep their raw, untrimmed text, and only the first element counts.
				result.adParameters = adParameters.item(0).getTextContent();
			}
		}

		return result;
	}

	public final void extractClickThrough(Document doc, XPath xPath, VastEventRegistry registry) throws XPathExpressionException {
		final String clickthroughPattern = getBasePath() + "/Creatives/Creative[1]/Linear/VideoClicks/ClickThrough";
		final NodeList clickthroughs = (NodeList) xPath.evaluate(clickthroughPattern, doc, XPathConstants.NODESET);
		// Each non-empty ClickThrough text is handed to setPlacementId on the registry.
		VastXmlParser.forEachNonEmptyText(clickthroughs, content -> registry.setPlacementId((String) content));
	}

	public final void extractDuration(Document doc, XPath xPath, VastEventRegistry registry) {
		try {
			final NodeList durations = (NodeList) xPath.evaluate(getBasePath() + "/Creatives/Creative[1]/Linear/Duration", doc, XPathConstants.NODESET);
			// Error tracking ids are gathered up front so that either failure below can attach
			// them to its exception. With no error events, the list is empty.
			final Collection errorKeys = (Collection) Utils.mapOr((Collection) registry.eventsByTrigger.get(AdMedia.error),
					events -> extractValues((Collection) events), Collections.emptyList());

			if (durations.getLength() == 0) {
				// Code 101 is used both for the missing element and for the empty value.
				final VastErrorException exception = new VastErrorException("Linear is missing Duration element", 101);
				exception.trackingEvents.addAll(errorKeys);
				throw exception;
			}

			final String s = durations.item(0).getTextContent();
			if (s == null || s.trim().isEmpty()) {
				final VastErrorException exception = new VastErrorException("Duration value is not set", 101);
				exception.trackingEvents.addAll(errorKeys);
				throw exception;
			}
			// VastUtils.parseTime converts the trimmed text into the registry's trackingDuration.
			registry.trackingDuration = VastUtils.parseTime(s.trim());
		} catch (Throwable throwable) {
			// Rethrows the VAST error, or any XPath failure, unchanged, even though the method
			// declares no checked exceptions.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Copies the collection, then maps each VastEventKey to its id in iteration order.
	 */
	public static List extractValues(Collection es) {
		ArrayList keys = new ArrayList<>(es);
		Mapper toId = (MapFunction) key -> ((VastEventKey) key).getId();
		ArrayList ids = new ArrayList<>(keys.size());
		for (Object key : keys) {
			ids.add(toId.apply(key));
		}
		return ids;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged
		// and this method never returns.
		throw (T) thrown;
	}
}
