/*
 * Chooses the single media file an ad should play. pickBestMediaFile runs each file from the tag
 * config through the size, MIME type, URL list and bitrate checks. It then turns the survivors
 * into ImmutableAsset objects with macros expanded into a URI, sorts them by type rank, then
 * bitrate, then area, and keeps the first. Every rejection appends a ValidationFailure to one
 * shared list, which is returned together with the choice in a MediaSelection. The chosen asset's
 * scalable, aspect-ratio and responsive flags are then overridden by the tag's settings.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$Tag;
import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class MediaResolver {
  /**
   * Video types rank first, and they are the only types the bitrate cap applies to.
   */
  public static final List<String> SUPPORTED_VIDEO_TYPES =
      Arrays.asList(
          "video/mp4",
          "video/3gpp",
          "video/mp2t",
          "video/webm",
          "video/matroska");

  /**
   * Both the image/ and img/ prefixes are accepted.
   */
  public static final List<String> SUPPORTED_IMAGE_TYPES =
      Arrays.asList(
          "image/png",
          "image/jpg",
          "image/jpeg",
          "image/gif",
          "image/webp",
          "image/bmp",
          "img/png",
          "img/jpg",
          "img/jpeg",
          "img/gif",
          "img/webp",
          "img/bmp");

  public static final List<String> HTML_TYPES =
      Collections.singletonList("text/html");

  /**
   * JavaScript media passes only when the tag allows VPAID and the file's framework is VPAID.
   */
  public static final List<String> JAVASCRIPT_TYPES =
      Collections.singletonList("application/javascript");


  /**
   * Applied to the tag response to obtain the UrlMacroResolver that builds each file's URI.
   */
  public final ErrorMessageFunction fieldConverter;

  public MediaResolver(ErrorMessageFunction fieldConverter) {
    this.fieldConverter = fieldConverter;
  }

  public MediaSelection pickBestMediaFile(final AdRequestContext requestContext) {
    // Validate the input and apply the static checks
    final Tags$GetNativeTagResponse tagResponse = requestContext.getTagResponse();
    final Models$Tag tag = tagResponse.getTag();
    final Models$TagConfig config = tag.getConfig();
    final ScalableMode noScale = ScalableMode.ScalableOff;
    final ScalableMode scalable = ScalableMode.ScalableOn;
    final MaintainAspectRatioMode keepRatio = MaintainAspectRatioMode.MaintainAspectRatioOn;
    final MaintainAspectRatioMode dontKeepRatio = MaintainAspectRatioMode.MaintainAspectRatioOff;
    final ScalableMode responsive = ScalableMode.ScalableResponsive;
    final UrlMacroResolver urlMacroResolver = (UrlMacroResolver) fieldConverter.apply(requestContext.getTagResponse());

    // Each failing check appends its own entry here; the list is returned even when a file is
    // chosen.
    final ArrayList<ValidationFailure> fails = new ArrayList<>();

    // Sorting applies the three comparators in turn: lower type rank wins, then higher bitrate,
    // then larger width times height. For example, an mp4 at 1200 beats an mp4 at 800, and any mp4
    // beats a png.
    final Marker best = (Marker) ListStream.of(requestContext.tagConfig.getMediaFiles())
        .filter(file -> filterBySize(fails, (MediaFile) file))
        .filter(file -> filterByMimeType(requestContext, fails, (MediaFile) file))
        .filter(file -> filterBlocked(config, fails, (MediaFile) file))
        .filter(file -> filterByBitrate(requestContext, fails, (MediaFile) file))
        .map(file -> toMediaFile(requestContext, urlMacroResolver, fails, (MediaFile) file))
        .filter(file -> ListFilters.isNonNull(file))
        .sorted(mimeTypeComparator(), bitrateComparator(), sizeComparator())
        .first();

    // Apply the tag's scaling and aspect ratio overrides to the chosen file.
    final Marker fixed;
    if (best == null) {
      fixed = best;
    } else {
      final boolean fileResponsive = ((ImmutableAsset) best).responsive;
      final ScalableMode responsiveMode = tag.getScalable();
      // ScalableResponsive forces responsive on and ScalableOff forces it off. Any other mode
      // keeps the file's flag, which toMediaFile always sets to false.
      final boolean responsiveApplicable = responsive.equals(responsiveMode)
          ? true
          : noScale.equals(responsiveMode) ? false : fileResponsive;

      final boolean scalableApplicable;
      // A responsive result also makes the asset scalable. Otherwise ScalableOn forces scalable
      // on, ScalableOff forces it off, and other modes keep the file's flag. For example, with
      // ScalableOn: responsive is false and scalable is true.
      if (responsiveApplicable) {
        scalableApplicable = true;
      } else {
        final ScalableMode scalableMode = tag.getScalable();
        scalableApplicable = scalable.equals(scalableMode)
            ? true
            : noScale.equals(scalableMode) ? false : ((ImmutableAsset) best).scalable;
      }

      // Aspect ratio follows the same pattern: an explicit on or off mode wins over the file's own
      // flag.
      final boolean configKeepAspectRatio = keepRatio.equals(tag.getMaintainAspectRatio())
          ? true
          : dontKeepRatio.equals(tag.getMaintainAspectRatio()) ? false : ((ImmutableAsset) best)
              .maintainAspectRatio;

      // URI, URL, type, size, bitrate and framework carry over unchanged; only the three flags
      // change.
      fixed = new ImmutableAsset(
          ((ImmutableAsset) best).uri,
          ((ImmutableAsset) best).originalUrl,
          ((ImmutableAsset) best).mimeType,
          ((ImmutableAsset) best).width,
          ((ImmutableAsset) best).height,
          ((ImmutableAsset) best).bitrate,
          scalableApplicable,
          configKeepAspectRatio,
          responsiveApplicable,
          ((ImmutableAsset) best).apiFramework
      );
    }

    return new MediaSelection(fixed, fails);
  }

  public boolean filterBlocked(final Models$TagConfig config, final ArrayList<ValidationFailure> fails,
      final MediaFile file) {
    // A file passes only if its URL matches the whitelist and also passes the blacklist. Both are
    // checked against the raw URL, before macro expansion.
    final boolean valid = ListFilters.matchesWhitelist(file.url, config.getVastRequestWhitelistList())
        && ListFilters.passesBlacklist(file.url, config.getVastRequestBlacklistList());
    if (!valid) {
      fails.add(new ValidationFailure(AdRejectReason.BLOCKED, file));
    }
    return valid;
  }

  public boolean filterByBitrate(final AdRequestContext context, final ArrayList<ValidationFailure> fails,
      final MediaFile file) {
    final Tags$GetNativeTagResponse tagResponse = context.getTagResponse();
    final int maxBitrate = tagResponse.getMaxBitrate();
    // Only supported video types are capped; image, HTML and JavaScript files pass at any bitrate.
    // For example, a video/mp4 file at 2500 with a maximum of 2000 fails and records "2500 >
    // 2000"; a bitrate exactly equal to the maximum passes.
    boolean valid =
        !(SUPPORTED_VIDEO_TYPES.contains(file.mimeType.toLowerCase(Locale.ROOT))
            && (file.bitrate > maxBitrate));
    if (!valid) {
      Logger2.warn(
          "MediaFilePicker", "invalid bitrate: " + file);

      final String info = String.format(
          Locale.ENGLISH,
          "%d > %d",
          file.bitrate,
          maxBitrate);
      fails.add(new ValidationFailure(AdRejectReason.BITRATE, file, info));
    }
    return valid;
  }

  public boolean filterBySize(final ArrayList<ValidationFailure> fails, final MediaFile file) {
    boolean valid = true;
    // A width or height of zero or less fails first. The empty-URL check is reached only when the
    // size is valid, so a file records at most one failure here.
    if ((file.width <= 0) || (file.height <= 0)) {
      valid = false;
      fails.add(new ValidationFailure(AdRejectReason.INVALID_SIZE, file,
          String.format(Locale.ENGLISH, "%dx%d", file.width, file.height)));
    } else if (file.url.length() == 0) {
      valid = false;
      fails.add(new ValidationFailure(AdRejectReason.URI_SYNTAX, file, "no media URL"));
    }
    return valid;
  }

  public boolean filterByMimeType(final AdRequestContext requestContext, final ArrayList<ValidationFailure> fails,
      final MediaFile file) {
    final Tags$GetNativeTagResponse tagResponse = requestContext.getTagResponse();
    final String type = file.mimeType;
    // A null or empty type is rejected before any list is consulted.
    boolean valid = (type != null) && (type.length() != 0);
    if (!valid) {
      fails.add(new ValidationFailure(AdRejectReason.NOT_SUPPORTED, file, "empty media type"));
    } else {
      final String fileTypeIgnoreCase = file.mimeType.toLowerCase(Locale.ROOT);
      // The VPAID_INVALID failure records the file's apiFramework as its detail.
      if (JAVASCRIPT_TYPES.contains(fileTypeIgnoreCase)) {
        if (tagResponse.getTag().getVpaidAllowed()) {
          if (!"VPAID".equals(file.apiFramework)) {
            fails.add(new ValidationFailure(AdRejectReason.VPAID_INVALID, file, file.apiFramework));
            valid = false;
          }
        } else {
          fails.add(new ValidationFailure(AdRejectReason.VPAID_NOT_ALLOWED, file));
          valid = false;
        }
      } else {
        // Matching ignores case because the type was lower-cased with Locale.ROOT above.
        valid = SUPPORTED_VIDEO_TYPES.contains(fileTypeIgnoreCase) || SUPPORTED_IMAGE_TYPES.contains(fileTypeIgnoreCase) || HTML_TYPES.contains(fileTypeIgnoreCase);
        if (!valid) {
          Logger2.debug("MediaFilePicker", "unsupported media type: " + file);

          fails.add(new ValidationFailure(AdRejectReason.NOT_SUPPORTED, file, fileTypeIgnoreCase));
        }
      }
    }

    return valid;
  }

  public Marker toMediaFile(AdRequestContext requestContext, UrlMacroResolver urlMacroResolver, final ArrayList<ValidationFailure> fails, final MediaFile file) {
    try {
      // Unknown macros from the tag config are expanded into the URL. A URISyntaxException records
      // a URI_SYNTAX failure and returns null, which the next filter drops.
      final URI uri = urlMacroResolver.buildUri(file.url,
          MacroUtils.fromUnknownMacros(requestContext.getTagResponse().getTag().getConfig().getUnknownMacros()));
      // responsive starts false here; pickBestMediaFile may turn it on from the tag's mode.
      return new ImmutableAsset(
          uri,
          file.url,
          file.mimeType,
          file.width,
          file.height,
          file.bitrate,
          file.scalable,
          file.maintainAspectRatio,
          false,
          file.apiFramework);
    } catch (URISyntaxException e) {
      fails.add(new ValidationFailure(AdRejectReason.URI_SYNTAX, file, e.getMessage()));
      return null;
    }
  }

  /**
   * Lower ranks sort first: video 1, JavaScript 2, HTML 3, image 4, anything else 900.
   */
  public static Integer mimeTypeRank(Marker f) {
    final String type = ((ImmutableAsset) f).mimeType.toLowerCase(Locale.ROOT);
    if (SUPPORTED_VIDEO_TYPES.contains(type)) {
      return 1;
    } else if (JAVASCRIPT_TYPES.contains(type)) {
      return 2;
    } else if (HTML_TYPES.contains(type)) {
      return 3;
    } else if (SUPPORTED_IMAGE_TYPES.contains(type)) {
      return 4;
    } else {
      return 900;
    }
  }

  public static Comparator<Marker> mimeTypeComparator() {
    final ErrorMessageFunction converter = (s) -> mimeTypeRank((Marker) s);
    return (file1, file2) -> ((Integer) converter.apply(file1)).compareTo((Integer) converter.apply(file2));
  }

  public static int compareByBitrate(final Marker s1, final Marker s2) {
    // The result is negated so higher bitrates sort first; for example, 1200 against 800 compares
    // as -1.
    return Integer.valueOf(((ImmutableAsset) s1).bitrate)
        .compareTo(((ImmutableAsset) s2).bitrate) * -1;
  }

  public static Comparator<Marker> bitrateComparator() {
    return MediaResolver::compareByBitrate;
  }

  public static int compareBySize(final Marker s1, final Marker s2) {
    // Area is height times width as an int, negated so larger areas sort first; for example,
    // 1920x1080 sorts before 1280x720.
    return Integer.valueOf(((ImmutableAsset) s1).height * ((ImmutableAsset) s1).width)
        .compareTo(((ImmutableAsset) s2).height * ((ImmutableAsset) s2).width)
        * -1;
  }

  public static Comparator<Marker> sizeComparator() {
    return MediaResolver::compareBySize;
  }
}
