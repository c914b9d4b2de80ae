/*
 * Builds the HTML host page and writes it to a PrintWriter. The constructor fixes the locale,
 * taking the assisted override first, then the request locale, then en_US, and captures the
 * locales script once. generate concatenates headerBegin, headerMiddle, headerEnd and body in that
 * order, so the head opens, gets meta tags, inline globals, stylesheets and scripts, and closes
 * before the body. FileNamesProvider decides which assets appear, and OtherSettings names an
 * optional file whose JavaScript is inlined when the Version flag allows it.
 */
package sk.quanorix.phoenix.common.hostpage;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.text.TextStringBuilder;

import sk.quanorix.era.commons.common.Version;
import sk.quanorix.phoenix.common.config.OtherSettings;
import sk.quanorix.phoenix.common.localize.Locales;

public class HostPageImpl implements HostPage {

    private final FileNamesProvider fileNames;

    private final OtherSettings otherSettings;

    private final String locale;

    private final String allLocales;

    @Inject
    public HostPageImpl(
        OtherSettings otherSettings,
        Locales locales,
        RequestLocale requestLocale,
        @Assisted FileNamesProvider fileNames,
        @Assisted String overridingLocaleName
    ) {

        this.fileNames = fileNames;
        this.otherSettings = otherSettings;

        // An empty override is treated like null and falls back to the request locale; an empty
        // request locale in turn falls back to en_US.
        String localeName = overridingLocaleName != null && !overridingLocaleName.isEmpty()
                ? overridingLocaleName
                : requestLocale.getLocaleName();
        this.locale = localeName != null && !localeName.isEmpty() ? localeName : "en_US";

        // Computed once per instance and reused by every generate call.
        this.allLocales = locales.asScript();
    }

    @Override
    public final void generate(PrintWriter writer) {
        // Order matters: headerBegin opens html and head, headerEnd closes head, and body closes
        // html. Each part uses "\n" as its line ending, so the output does not depend on the
        // platform line separator.
        writer.append(
                this.headerBegin().append(headerMiddle()).append(headerEnd()).append(body()));
    }

    /**
      * Part 1/3 of header of host page
      */
    TextStringBuilder headerBegin() {
        String dir = Locales.isRtl(this.locale) ? "rtl" : "ltr";
        // Underscores become hyphens for the lang attribute, so "en_US" gives lang="en-US". The
        // gwt:property meta below keeps the underscore form.
        String lang = "lang=\"" + this.locale.replace("_", "-") + "\" dir=\"" + dir + "\"";
        String title = "ESET PROTECT On-Prem";

        // The inline locales script, version script and GraphQL base path snippet are emitted
        // before any stylesheet or script added by headerMiddle.
        return new TextStringBuilder().setNewLineText("\n")
            .appendln("<!doctype html>")
            .append("<html ").append(lang).appendln(">")
            .appendln("<head>")
            .appendln(
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">")
            .appendln("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" >")
            .appendln("<meta name=\"google\" value=\"notranslate\">")
            .append("<meta name=\"gwt:property\" content=\"locale=").append(this.locale)
            .appendln("\">")
            .appendln(
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,shrink-to-fit=no\">")
            .appendln("<meta name=\"theme-color\" content=\"#000000\">")
            .append("<title>").append(title).appendln("</title>")
            .appendln(this.allLocales)
            .appendln(version())
            .appendln(this.fileNames.getGqlBasePathJs());
    }

    /**
      * Part 2/3 of header of host page
      */
    protected TextStringBuilder headerMiddle() {
        TextStringBuilder result = new TextStringBuilder().setNewLineText("\n");

        // Each asset is emitted only when the provider returns non-null; an empty string still
        // produces a tag with an empty href or src.
        if (this.fileNames.getFavico() != null) {
            result.append(" <link rel=\"icon\" type=\"image/x-icon\" href=\"")
                .append(this.fileNames.getFavico()).appendln("\">");
        }

        if (this.fileNames.getLoadingCss() != null) {
            result.append(" <link href=\"").append(this.fileNames.getLoadingCss())
                .appendln("\" rel=\"stylesheet\">");
        }

        if (this.fileNames.getMainCss() != null) {
            result.append(" <link href=\"").append(this.fileNames.getMainCss())
                .appendln("\" rel=\"stylesheet\">");
        }

        // Both scripts are async, so by the HTML standard their execution order is not tied to
        // their order here.
        if (this.fileNames.getGwtJs() != null) {
            result.append(" <script async src=\"").append(this.fileNames.getGwtJs())
                .appendln("\"></script>");
        }

        if (this.fileNames.getMainJs() != null) {
            result.append(" <script async src=\"").append(this.fileNames.getMainJs())
                .appendln("\"></script>");
        }

        if (this.fileNames.getLocalesScript() != null) {
            result.appendln(this.fileNames.getLocalesScript());
        }

        return result;
    }

    /**
      * Part 3/3 of header of host page
      */
    TextStringBuilder headerEnd() {
        TextStringBuilder result = new TextStringBuilder().setNewLineText("\n");

        if (this.fileNames.getResizeSensorJs() != null) {
            result.append("<script async src=\"")
                .append(this.fileNames.getResizeSensorJs())
                .appendln("\"></script>");
        }

        // Two gates apply: the Version flag and a non-empty inject_js_path setting.
        if (Version.IS_JS_INJECTION_ENABLED) {
            String injectJSPath = this.otherSettings.getInjectJSPath();
            if (!injectJSPath.isEmpty()) {
                try {
                    // The file is read on every generate call, so edits show up on the next page
                    // load. It is decoded with the platform default charset, and an IOException
                    // silently drops the whole script block.
                    String jsToInject = new String(Files.readAllBytes(Paths.get(injectJSPath)));
                    // The injected code runs inside a $(document).ready callback, so it executes
                    // only when that function invokes it.
                    result.appendln("<script>")
                        .appendln("$(document).ready(function(){")
                        .appendln(jsToInject)
                        .appendln("});\n</script>");
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
        // Closes head on every path, whether or not the injection block was added.
        result.appendln("</head>");

        return result;
    }

    TextStringBuilder body() {

        // Fully static markup that does not depend on locale or settings: a noscript notice, the
        // root container with a loading spinner, and a separate modal-root container.
        return new TextStringBuilder().setNewLineText("\n")
            .appendln("<body id=\"root-body\">")
            .appendln(
                "  <noscript>\n   <div id='root' style=' \n        height: 100%; \n        width: 100%; \n        display: flex; \n        align-items: center; \n        background: white; \n        z-index:1000; \n        position:absolute; \n        top:0px; \n        right:0px; \n        bottom:0px; \n        left:0px;        display: flex;\n        flex-direction: column;\n        justify-content: center;\n        text-align: center;'>\n       <h1 style='text-align: center; \n           font-family: \"Segoe UI\", \n           \"Helvetica Neue\", \n           Helvetica, Arial, \n           sans-serif; \n           color: rgb(66, 77, 86); \n           font-size: 26px;'> \n               You need to enable JavaScript to run this app.\n       </h1> \n   </div> \n  </noscript> \n")
            .appendln("     <div id=\"root\" style=\"height: 100%;\">")
            .appendln(
                "         <div id=\"loading_container\" class=\"loadingContainer\"><div id=\"loading_spinner\" class=\"loading show\" style=\"background-color: transparent;\"><div class=\"loader\" style=\"width: 100px; height: 100px;\"><div class=\"spinner\"><div class=\"spinnerCircle\" style=\"border-width: 2px;\"></div><div class=\"spinnerCircle\" style=\"border-width: 2px;\"></div></div><div class=\"logo\"><svg xmlns=\"http://www.w3.org/2000/svg\" preserveAspectRatio=\"xMidYMid meet\" version=\"1.1\" viewBox=\"0 0 16 16\" class=\"eset-logo-e\" focusable=\"false\" style=\"fill: currentcolor; vertical-align: middle; width: 100%; height: 100%; outline: none; pointer-events: none; cursor: none;\"><path d=\"m 11.185,8.385 0,-0.315 C 11.185,5.41 10.45,4.71 8,4.71 c -2.625,0 -3.185,0.805 -3.185,3.36 0,2.45 0.63,3.325 3.185,3.325 0.945,0 1.75,-0.07 2.31,-0.385 0.525,-0.315 0.875,-0.84 0.875,-1.785 l -2.03,0 C 9.12,9.925 8.665,9.995 8,9.995 7.055,9.995 6.88,9.61 6.88,8.455 l 0,-0.035 4.305,0 z M 6.88,7.265 C 6.915,6.39 7.09,6.11 7.965,6.11 8.7,6.11 9.12,6.18 9.12,7.195 l 0,0.035 -2.24,0 z\"></path></svg></div></div></div></div> \n")
            .appendln("     </div>")
            .appendln("     <div id=\"modal-root\"></div>")
            .appendln("</body>")
            .appendln("</html>");
    }

    /**
     * Emits a script that assigns an object to the version property of a global object. In the
     * browser this assignment throws unless that global object exists by then. Every entry ends
     * with a comma, which JavaScript object literals accept after the last property.
     */
    protected TextStringBuilder version() {
        String version = "PROTECT";
        // The devToolsEnabled entry is added with append rather than appendln, so when present it
        // shares a line with the version entry.
        return new TextStringBuilder().setNewLineText("\n")
            .appendln("     <script>")
            .appendln("       window.eset.version = {")
            .append(
                Version.isDevToolsEnabled() ? jsonEntry("devToolsEnabled", "true") : "")
            .appendln(jsonEntry("version", version))
            .appendln(jsonEntry("displayVersion", Version.getVersion()))
            .appendln(jsonEntry("helpVersion", Version.getHelpVersion()))
            .appendln(jsonEntry("copyrightYear", Version.getCopyrightYear()))
            .appendln("    };")
            .appendln("     </script>");
    }

    /**
     * Builds one indented property line: jsonEntry("version", "PROTECT") gives `version:
     * "PROTECT",` after eight spaces.
     */
    private String jsonEntry(String name, String value) {
        return "        " + name + ": \"" + value + "\",";
    }
}
