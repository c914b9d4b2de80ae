/*
 * Picks the console locale for a request by matching its Accept-Language header against the names
 * from Locales. It converts underscore names to hyphenated tags for the match and converts the
 * result back. The choice is made once, in the constructor. Null means there was no header, no
 * match, or a header that could not be parsed.
 */
package sk.quanorix.phoenix.common.hostpage;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import sk.quanorix.phoenix.common.localize.Locales;

/** The locale a request asks for in its Accept-Language header. */
public class RequestLocale {

    private final String localeName;

    public RequestLocale(HttpServletRequest request, Locales locales) {
        this.localeName = firstSupported(request.getHeader("Accept-Language"), locales.getNames());
    }

    private static String firstSupported(String acceptLanguage, List<String> names) {
        if (acceptLanguage == null) {
            return null;
        }
        try {
            // The matches follow the priority of the ranges. "de-AT, de;q=0.9" gives nothing for
            // de-AT, then "de-DE" through the de range, and that is returned as "de_DE".
            List<String> matching = Locale.filterTags(Locale.LanguageRange.parse(acceptLanguage),
                names.stream().map(name -> name.replace('_', '-')).collect(Collectors.toList()));
            return matching.isEmpty() ? null : matching.get(0).replace('-', '_');
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** @return the first supported locale the request asks for, or null */
    public String getLocaleName() {
        return localeName;
    }
}
