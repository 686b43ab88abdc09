/*
 * Turns an ad request into a renderer for its best media file, or into an exception saying why
 * none can be shown. The MediaFilePicker chooses the file and lists the rejected candidates. When
 * the tag response asks for sampled reporting, every rejection is first sent to onClientError.
 * With no chosen file a MediaException is thrown; otherwise the file's MIME type selects a video,
 * image or HTML/JavaScript renderer, each wired with the caller's callbacks. Every exception
 * carries the ids of the tag's failure trackers for the error event, or an empty list when there
 * are none.
 */
package com.zalnenor.android.min;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MediaRendererFactory {
  public final MediaFilePicker resolver;

  public MediaRendererFactory(MediaFilePicker resolver) {
    this.resolver = resolver;
  }

  public final Renderer createRenderer(
      AdRequestContext c,
      Context context,
      Provider logger,
      String requestId,
      EventConsumer onError,
      EventConsumer onFinish,
      EventConsumer onRenderStart,
      RenderSettings settings,
      EventConsumer onClientError,
      Runnable onImpression,
      Runnable onAutoClose,
      AudioModeController audioCtrl,
      EventConsumer onScriptMessage) {
    // The selection holds the chosen file in script, which is null if none was chosen, and the
    // rejected candidates in resources; the resources feed both the reporting below and the error
    // message.
    MediaSelection media = resolver.pickBestMediaFile(c);
    if (c.getTagResponse().getReportingShouldSample()) {
      for (ValidationFailure f : (ArrayList<ValidationFailure>) media.resources) {
        // Rejections whose reason has ordinal 0 or 5 are reported with only the file URI; all
        // others go out as RejectedMediaEvent with the whole source and the failure's text.
        switch (f.reason.ordinal()) {
          case 0:
          case 5:
            onClientError.accept(
                new MediaEvent(
                    (String) logger.get(),
                    requestId,
                    c.getTagResponse(),
                    c.options,
                    f.source.uri));
            break;

          default:
            onClientError.accept(
                new RejectedMediaEvent(
                    (String) logger.get(),
                    requestId,
                    c.getTagResponse(),
                    c.options,
                    f.source,
                    f.toString()));
            break;
        }
      }
    }
    if (media.script == null) {
      // An ad with no media files at all gets its own message, checked before the rejection count,
      // so the rejection list is not consulted in that case.
      if (c.tagConfig.getMediaFiles().isEmpty()) {
        throw new MediaException(
            "the ad has no media files",
            (String) logger.get(),
            requestId,
            c.getTagResponse(),
            Utils.mapOr(
                (List) c.tagConfig.getFailuresByMedia().get(AdMedia.error),
                MediaRendererFactory::urlsOf,
                Collections.emptyList()));
      }
      List<ValidationFailure> r = media.resources;
      String msg;
      // Example: zero rejections give "no valid media files"; one gives "media files rejected:
      // <failure>" plus its URL; two or more are grouped by reason below.
      switch (r.size()) {
        case 0:
          msg = "no valid media files";
          break;
        case 1:
          msg = "media files rejected: " + r.get(0) + "\nURL: " + r.get(0).source.uri;
          break;
        default:
          Mapper byReason = (ErrorMessageFunction<ValidationFailure, Object>) t -> t.getReason();
          Mapper byDescription =
              (ErrorMessageFunction<ValidationFailure, Object>) t -> t.getDescription();
          // groups the rejection descriptions by their reason
          HashMap<Object, Collection<Object>> grouped = new HashMap<>();
          // Failures lacking a description or a reason are left out of the summary, so the counts
          // printed can add up to less than r.size().
          for (ValidationFailure f : r) {
            Object description = byDescription.apply(f);
            if (description != null) {
              Object reason = byReason.apply(f);
              if (reason == null) {
                continue;
              }
              Collection<Object> group = grouped.get(reason);
              if (group == null) {
                group = new ArrayList<>();
                grouped.put(reason, group);
              }
              group.add(description);
            }
          }
          StringBuilder b = new StringBuilder();
          b.append("all media files rejected:");
          // Example: reasons A, A, B give lines "(2x) <A message>" and "(1x) <B message>"; HashMap
          // iteration leaves their order unfixed. Each key is cast to AdRejectReason to read its
          // message.
          for (Map.Entry<Object, Collection<Object>> e : grouped.entrySet()) {
            Locale locale = Locale.ENGLISH;
            b.append(
                "\n(" + e.getValue().size() + "x) " + ((AdRejectReason) e.getKey()).message);
          }
          msg = b.toString();
          break;
      }
      throw new MediaException(
          msg,
          (String) logger.get(),
          requestId,
          c.getTagResponse(),
          Utils.mapOr(
              (List) c.tagConfig.getFailuresByMedia().get(AdMedia.error),
              MediaRendererFactory::mediaUrlsOf,
              Collections.emptyList()));
    }
    // Lower-casing with Locale.ROOT means "Video/MP4" is looked up as "video/mp4", independent of
    // the device's locale.
    String mime = ((MediaFileData) media.script).mimeType.toLowerCase(Locale.ROOT);
    if (MediaFilePicker.SUPPORTED_VIDEO_TYPES.contains(mime)) {
      Logger2.log("MediaRendererFactory", "creating VideoRenderer");
      return new VideoPlayer(
          context,
          c,
          media.script,
          logger,
          requestId,
          onError,
          onFinish,
          onRenderStart,
          onClientError,
          onAutoClose);
    } else if (MediaFilePicker.SUPPORTED_IMAGE_TYPES.contains(mime)) {
      Logger2.log("MediaRendererFactory", "creating ImageRenderer");
      return new ImageAdPresenter(
          context,
          c,
          media.script,
          logger,
          requestId,
          onError,
          onFinish,
          onRenderStart,
          settings,
          onClientError,
          onAutoClose);
    } else if (MediaFilePicker.HTML_TYPES.contains(mime)
        || MediaFilePicker.JAVASCRIPT_TYPES.contains(mime)) {
      Logger2.log("MediaRendererFactory", "creating HtmlRenderer");
      // Only the HTML/JavaScript renderer receives onImpression, the audio controller and the
      // script-message callback, while the video renderer gets no settings.
      return new HtmlRenderer(
          context,
          c,
          media.script,
          logger,
          requestId,
          onError,
          onFinish,
          onRenderStart,
          settings,
          onClientError,
          onImpression,
          onAutoClose,
          audioCtrl,
          onScriptMessage);
    } else {
      // MIME types matching none of the sets end here, with error code 403 passed through the
      // seven-argument constructor.
      throw new MediaUriException(
          new IllegalArgumentException("MIME type not supported"),
          media.script.toString(),
          (String) logger.get(),
          requestId,
          c.getTagResponse(),
          Utils.mapOr(
              (List) c.tagConfig.getFailuresByMedia().get(AdMedia.error),
              MediaRendererFactory::errorUrlsOf,
              Collections.emptyList()),
          403);
    }
  }

  /**
   * Maps each tracker key in the list to its id; the two helpers below apply the same mapping for
   * the other throw sites.
   */
  public static List urlsOf(List list) {
    return ServiceSelector.of(list)
        .map((ErrorMessageFunction<VastEventKey, Object>) t -> t.getId())
        .items;
  }

  public static List mediaUrlsOf(List list) {
    return ServiceSelector.of(list)
        .map((ErrorMessageFunction<VastEventKey, Object>) t -> t.getId())
        .items;
  }

  public static List errorUrlsOf(List list) {
    return ServiceSelector.of(list)
        .map((ErrorMessageFunction<VastEventKey, Object>) t -> t.getId())
        .items;
  }
}
