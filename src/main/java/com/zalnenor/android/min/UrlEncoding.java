/*
 * Holds patterns for URL escaping. schemePattern matches a scheme followed by three or more
 * slashes, and encodingReplacements pairs regexes with percent-encoded replacements. The last pair
 * escapes a percent sign that is not followed by two hex digits, so "%4g" becomes "%254g".
 */
package com.zalnenor.android.min;

import java.util.regex.Pattern;

public abstract class UrlEncoding {

    public static final Pattern schemePattern = Pattern.compile("^.+?:/{3,}.*");

    /**
     * Pairs of regular expression and replacement used to escape URLs.
     */
    public static final String encodingReplacements[][] = {
            {"%%", "%25%25"},
            {"\u00e4", "%C3%A4"},
            {"\u00f6", "%C3%B6"},
            {"\u00fc", "%C3%BC"},
            {"\u00df", "%C3%9F"},
            {"\\{", "%7B"},
            {"\\}", "%7D"},
            {"\\[", "%5B"},
            {"\\]", "%5D"},
            {"%$", "%25"},
            {" ", "%20"},
            {"\\|", "%7C"},
            {"`", "%60"},
            {"\\^", "%5E"},
            {"\\\\", "%5C"},
            {"%((?:[0-9a-fA-F][^0-9a-fA-F])|(?:[^0-9a-fA-F].?))", "%25$1"},
    };
}
