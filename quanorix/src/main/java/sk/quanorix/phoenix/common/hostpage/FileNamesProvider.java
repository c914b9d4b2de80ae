/*
 * Supplies the URLs and inline script snippets that HostPageImpl writes into the host page; each
 * getter except getGqlBasePathJs may return null to leave its element out.
 */
package sk.quanorix.phoenix.common.hostpage;

public interface FileNamesProvider {

  public String getMainJs();

  public String getGwtJs();

  public String getMainCss();

  public String getResizeSensorJs();

  public String getLocalesScript();

  public String getFavico();

  public String getLoadingCss();

  public String getGqlBasePathJs();
}
