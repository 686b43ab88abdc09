/*
 * Supplies a lazily built DOM parsing function. On first use it creates a namespace-aware
 * DocumentBuilderFactory with external entities and external DTD loading turned off, then returns
 * a function that parses an input stream into a Document.
 */
package com.zalnenor.android.min;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public final class XmlParser {
  public final LazyValue<ResponseTransformer2> parser;

  public XmlParser() {
    parser = new LazyValue<>(() -> {
      final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
      disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
      disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

      return inputStream -> parse(dbf, (InputStream) inputStream);
    });
  }

  /**
   * A parser that does not recognise a feature throws ParserConfigurationException; it is ignored
   * here, so that parser keeps its default for the feature.
   */
  private static void disableFeature(DocumentBuilderFactory dbf, String feature) {
    try {
      dbf.setFeature(feature, false);
    } catch (ParserConfigurationException ignored) {
      // Feature not supported by this parser implementation
    }
  }

  private static Document parse(DocumentBuilderFactory dbf, InputStream inputStream) {
    try {
      // A fresh builder is made from the shared factory for each stream.
      return dbf.newDocumentBuilder().parse(inputStream);
    } catch (Throwable e) {
      // Checked failures such as SAXException and IOException are rethrown unchanged, which lets
      // VastResponseParser sort them into stream and format errors.
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
