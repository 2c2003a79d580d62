/*
 * Compiles a regular-expression template once and pulls captured text out of content strings. The
 * one-argument constructor scans the template for group indices, extract rejects content with no
 * match, and ExtractResult re-runs the pattern on a fresh matcher to read those groups in order.
 * The two-argument constructor skips the scan, so its results hold no values.
 */
package com.raltafen.rcs.core.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class StringTemplateExtractor {
    private String stringTemplate;
    private Pattern pattern;
    private String[] syntaxs;

    public StringTemplateExtractor(String stringTemplate) {
        Assert.notNull(stringTemplate, "string template can not be null");
        this.stringTemplate = stringTemplate;
        pattern = Pattern.compile(stringTemplate);
        parseEffective();
    }

    public StringTemplateExtractor(String stringTemplate, String[] syntaxs) {
        Assert.notNull(stringTemplate, "string template can not be null");
        pattern = Pattern.compile(stringTemplate);
        this.syntaxs = syntaxs;
    }

    /**
     * Group indices read by every ExtractResult; filled only by parseEffective and handed over as
     * the same list.
     */
    private List<Integer> effective = new ArrayList<>();
    /**
     * Collects a group index each time the closing parentheses catch up with the opening ones,
     * i.e. at the end of every top-level group.
     */
    private void parseEffective() {
        // Counts '(' in j and ')' in k, and records j whenever they balance. For "(a)(b)" the
        // first ')' gives j=k=1 and the second gives j=k=2, so the list becomes [1, 2].
        String[] split = stringTemplate.split("");
        int j = 0;
        int k = 0;
        for (String string : split) {
            if ("(".equals(string)) {
                j++;
            } else if (")".equals(string)) {
                k++;
                if (j == k) {
                    effective.add(j);
                }
            }
        }
    }

    protected ExtractResult extract(String content) {
        // prepare match
        Matcher matcher = pattern.matcher(content);
        // Content with no match raises IllegalStateException before any result is built.
        if (!matcher.find()) {
            throw new IllegalStateException("Content does not match template syntax");
        }
        // A new matcher is passed because the one above has already consumed its first find.
        ExtractResult ret = new ExtractResult(pattern.matcher(content), effective);
        return ret;
    }

    static class ExtractResult {
        private final String[] values;

        protected ExtractResult(Matcher matcher, List<Integer> effective) {
            // Finds the first match again; a failure surfaces as IllegalArgumentException from
            // Spring's Assert.
            Assert.isTrue(matcher.find(), "Can not match pattern");
            values = new String[effective.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = matcher.group(effective.get(i));
            }
        }

        public String extractValue(int index) {
            // Indices at or past the stored count return null; a negative index throws.
            if (index < values.length) {
                return values[index];
            }
            return null;
        }
    }

}
