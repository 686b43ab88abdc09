/*
 * Expands macros in tracking URLs and parses the result into a URI. create gathers the tag's
 * literal placeholder map and a fixed list of named parameters from the session context and two
 * macro sources. buildUri then replaces literal placeholders, substitutes [NAME] macros with
 * URL-encoded values, rewrites any bracketed tokens still left according to the encoding mode, and
 * validates and normalizes the text before parsing it.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlMacroResolver {
  public final TrackingParam[] macros;
  public final Map placeholders;

  public UrlMacroResolver(Map map, TrackingParam... trackingParams) {
    this.placeholders = map;
    this.macros = trackingParams;
  }

  public static UrlMacroResolver create(
      AdSessionContext sessionContext,
      MacroSource appMacroSource,
      MacroSource deviceMacroSource) {
    Mapper tagResponse = response ->
        ((Tags$GetNativeTagResponse) response).getTag()
            .getConfig()
            .getVastTrackerPlaceholdersMap();
    // An absent tag response yields an empty placeholder map, so only bracket macros expand; only
    // a VerificationFailedAd context supplies a slot value, others pass null.
    return new UrlMacroResolver((Map) Utils.mapOr(sessionContext.getTagResponse(), tagResponse, new HashMap()),
        new ErrorCodeParam(sessionContext.getVolume()), 
        new HeightParam(sessionContext.getHeight()), 
        new CacheBustingParam(), 
        new AssetUriParam(sessionContext.getAssetUri()), 
        new DeviceParam(), 
        new BundleIdParam(appMacroSource), 
        new AppBundleParam(appMacroSource), 
        new ProviderParam(deviceMacroSource), 
        new IfaParam(deviceMacroSource), 
        new SessionIdParam(sessionContext.getSessionId()), 
        new BreakPositionParam(sessionContext.getPlacementContext()), 
        new AdIdCollection(sessionContext.getViewables()), 
        new SlotParam(sessionContext instanceof VerificationFailedAd ? ((VerificationFailedAd) sessionContext).slot : null));
  }

  public final URI buildUri(String input, int encoding) throws URISyntaxException {
    String output = input;
    // Literal keys are replaced verbatim, in the map's iteration order, before any bracket macro
    // is handled.
    for (Map.Entry entry : (Set<Map.Entry>) this.placeholders.entrySet()) {
      output = output.replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
    }

    for (TrackingParam param : this.macros) {
      String value = param.getValue();
      // Parameters with a null value are skipped, leaving their [NAME] token for the cleanup pass
      // below.
      if (value != null) {
        // The matcher is bound to the current text before output is reused for the encoded value;
        // for example, a parameter N with value "a b" turns "?q=[N]" into "?q=a+b".
        Matcher matcher_two =
            Pattern.compile("\\[" + param.getName() + "]").matcher(output);
        try {
          output = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException ignored1) {
          // If UTF-8 encoding is unavailable, this macro is left in place.
          continue;
        }
        output = matcher_two.replaceAll(output);
      }
    }

    // The reluctant match takes each bracketed token separately, so "[A][B]" yields two tokens,
    // while "[]" is not matched.
    Pattern compile = Pattern.compile("(\\[.+?])");
    Matcher matcher = compile.matcher(output);

    StringBuffer stringBuffer = new StringBuffer();
    while (true) {
      String placeholder;
      String replacement;
      if (!matcher.find()) {
        break;
      }
      placeholder = matcher.group(1);
      replacement = "";
      // The decremented mode picks the fallback: 0 inserts the URL-encoded token, 2 inserts -1, 3
      // inserts -2, and any other value removes the token.
      switch (IntUtils.decrementNonZero(encoding)) {
        case 0:
          try {
            replacement = URLEncoder.encode(placeholder, "utf-8");
            break;
          } catch (UnsupportedEncodingException ignored2) {
          }
        break;
        case 2:
          replacement = String.valueOf(-1);
          break;
        case 3:
          replacement = String.valueOf(-2);
          break;
      }

      matcher.appendReplacement(stringBuffer, replacement);
    }

    matcher.appendTail(stringBuffer);
    output = stringBuffer.toString();

    // validate
    if (UrlEncoding.schemePattern.matcher(output).matches()) {
      // Text matching the scheme-only pattern is rejected before trimming and replacements.
      throw new URISyntaxException(output, "missing hostname");
    }

    output = output.trim().trim();
    // Each pair is applied as a regex pattern and its replacement, in array order.
    for (String[] replacement : UrlEncoding.encodingReplacements) {
      output = output.replaceAll(replacement[0], replacement[1]);
    }

    // Input reduced to nothing is rejected instead of producing an empty URI.
    if (output.length() == 0) {
      throw new URISyntaxException(output, "cannot be empty");
    }

    return new URI(output);
  }
}
