package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import com.google.protobuf.gwt.shared.UninitializedMessageException;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.common.model.objects.PackageProto;
import sk.quanorix.era.g2webconsole.common.model.objects.SoftwareinstallationProto;

/**
 * Represents software (product and version) composite entity for listing in repository.
 */
public class RepositorySoftwareComposite extends RepositoryCompositeBase {

  /**
   * family is filled only by the constructors or setFamily; none of the protobuf converters
   * below read or write it.
   */
  private static final long serialVersionUID = 1L;

  private String family;

  /**
   * Create empty composite instance.
   */
  public RepositorySoftwareComposite() {

  }

  /**
   * Create on base of other composite.
   *
   * @param that
   *          existing {@link RepositorySoftwareComposite}
   */
  public RepositorySoftwareComposite(RepositorySoftwareComposite that) {
    setSourceUuid(that.getSourceUuid());
    setAppId(that.getAppId());
    setName(that.getName());
    setVersion(that.getVersion());
    setOperatingSystem(that.getOperatingSystem());
    setOperatingSystemVersions(that.getOperatingSystemVersions());
    setDescription(that.getDescription());
    setLanguage(that.getLanguage());
    setChangelog(that.getChangelog());
    setEula(that.getEula());
    setEulaAccepted(that.isEulaAccepted());
    setVersionCheckStatus(that.getVersionCheckStatus());
    setSourceName(that.getSourceName());
    setLegacy(that.getLegacy());
    setFamily(that.getFamily());
  }

  /**
   * Create new instance in one statement.
   *
   *
   * @param sourceUuid
   *          UUID of the source
   * @param appId
   *          Application ID
   * @param name
   *          Application name
   * @param version
   *          Application version
   * @param operatingSystem
   *          Operating system
   * @param operatingSystemVersions
   *          Operating system versions
   * @param description
   *          Product description
   * @param language
   *          Language code (ISO code), e.g.: EN
   * @param changelog
   *          Changelog information
   * @param eula
   *          EULA
   * @param eulaAccepted
   *          Is EULA accepted / peeked?
   * @param versionCheckStatus
   *          Version check status
   * @param sourceName
   *          Source name
   * @param family
   *          Family
   * @param legacy
   *          Is legacy?
   */
  public RepositorySoftwareComposite(UuidProtobuf.Uuid sourceUuid, String appId, String name,
      String version, String operatingSystem, String operatingSystemVersions, String description,
      String language, String changelog, String eula, boolean eulaAccepted,
      String versionCheckStatus, String sourceName, String family, boolean legacy) {
    super(sourceUuid, appId, name, version, operatingSystem, operatingSystemVersions, description,
        language, changelog, eula, eulaAccepted, versionCheckStatus, sourceName, legacy);
    this.family = family;
  }

  /**
   * Convert from protobuf RepositoryPackage.
   *
   * @param repositoryPackage
   *          converted RepositoryPackage
   * @return converted repository package
   */
  public static RepositorySoftwareComposite fromProtobuf(
      SoftwareinstallationProto.SoftwareInstallation.RepositoryPackage repositoryPackage) {
    // A null package gives null rather than an empty composite.
    if (repositoryPackage == null) {
      return null;
    }

    // Only the seven package fields are mapped; source, EULA, changelog, status and legacy keep
    // their defaults.
    RepositorySoftwareComposite repositorySoftwareComposite = new RepositorySoftwareComposite();

    repositorySoftwareComposite.setAppId(repositoryPackage.getPackageAppId());
    repositorySoftwareComposite.setVersion(repositoryPackage.getPackageVersion());
    repositorySoftwareComposite.setName(repositoryPackage.getPackageName());
    repositorySoftwareComposite.setDescription(repositoryPackage.getPackageDescription());
    repositorySoftwareComposite.setOperatingSystem(repositoryPackage.getPackageOs());
    repositorySoftwareComposite.setOperatingSystemVersions(repositoryPackage.getPackageOsSystems());
    repositorySoftwareComposite.setLanguage(repositoryPackage.getPackageLang());

    return repositorySoftwareComposite;
  }

  /**
   * Convert into protobuf RepositoryPackage.
   *
   * @param repositorySoftwareComposite
   *          converted RepositoryComposite
   * @return converted repository package
   */
  public static SoftwareinstallationProto.SoftwareInstallation.RepositoryPackage toProtobuf(
      RepositorySoftwareComposite repositorySoftwareComposite) {
    // With assertions enabled a null argument fails here; otherwise the caller gets null.
    if (repositorySoftwareComposite == null) {
      assert false;
      return null;
    }
    SoftwareinstallationProto.SoftwareInstallation.RepositoryPackage.Builder b =
        SoftwareinstallationProto.SoftwareInstallation.RepositoryPackage.newBuilder();
    b.setPackageAppIdIgnoreIfNull(repositorySoftwareComposite.getAppId());
    b.setPackageDescriptionIgnoreIfNull(repositorySoftwareComposite.getDescription());
    b.setPackageNameIgnoreIfNull(repositorySoftwareComposite.getName());
    b.setPackageOsIgnoreIfNull(repositorySoftwareComposite.getOperatingSystem());
    b.setPackageOsSystemsIgnoreIfNull(repositorySoftwareComposite.getOperatingSystemVersions());
    b.setPackageVersionIgnoreIfNull(repositorySoftwareComposite.getVersion());
    b.setPackageLangIgnoreIfNull(repositorySoftwareComposite.getLanguage());

    // If a required field was left unset, build throws UninitializedMessageException and this
    // method returns null instead.
    try {
      return b.build();
    } catch (UninitializedMessageException e) {
      // trying to build RepositoryPackage, but required field was set to null
      return null;
    }
  }

  /**
   * Converts from {@link RepositorySoftwareComposite} to {@link PackageProto.Package}
   *
   * @param repositorySoftwareComposite {@link RepositorySoftwareComposite} that will be converted
   * @return new instance of {@link PackageProto.Package}
   */
  public static PackageProto.Package toPackageProtoPackage(
      RepositorySoftwareComposite repositorySoftwareComposite) {
    PackageProto.Package.Builder builder = PackageProto.Package.newBuilder();

    builder.setPackageAppIdIgnoreIfNull(repositorySoftwareComposite.getAppId());
    builder.setPackageVersionIgnoreIfNull(repositorySoftwareComposite.getVersion());
    builder.setPackageOsIgnoreIfNull(repositorySoftwareComposite.getOperatingSystem());
    builder.setPackageLangIgnoreIfNull(repositorySoftwareComposite.getLanguage());
    builder.setPackageNameIgnoreIfNull(repositorySoftwareComposite.getName());
    builder.setPackageOsSystemsIgnoreIfNull(repositorySoftwareComposite.getOperatingSystemVersions());

    // An empty description is left unset rather than written as "", so hasPackageDescription stays
    // false.
    final String description = repositorySoftwareComposite.getDescription();
    if (description != null && !description.isEmpty()) {
      builder.setPackageDescription(description);
    }

    return builder.build();
  }

  /**
   * Converts from {@link PackageProto.Package} to {@link RepositorySoftwareComposite}
   *
   * @param packageProto {@link PackageProto.Package} that will be converted
   * @return new instance of {@link RepositorySoftwareComposite}
   */
  public static RepositorySoftwareComposite fromPackageProtoPackage(final PackageProto.Package packageProto){

    RepositorySoftwareComposite result = new RepositorySoftwareComposite();

    // if not set values are empty strings (version is null)
    result.setAppId(packageProto.hasPackageAppId()? packageProto.getPackageAppId(): "");
    // An absent version stays null, unlike the other fields, so versionToVersionID and
    // getVersionID return null for it.
    result.setVersion(packageProto.hasPackageVersion()? packageProto.getPackageVersion(): null);
    result.setOperatingSystem(packageProto.hasPackageOs()? packageProto.getPackageOs(): "");
    result.setLanguage(packageProto.hasPackageLang()? packageProto.getPackageLang(): "");
    result.setName(packageProto.hasPackageName()? packageProto.getPackageName(): "");
    result.setOperatingSystemVersions(packageProto.hasPackageOsSystems()? packageProto.getPackageOsSystems(): "");
    result.setDescription(packageProto.hasPackageDescription()? packageProto.getPackageDescription(): "");

    return result;
  }

  public String getFamily() {
    return family;
  }

  public void setFamily(String family) {
    this.family = family;
  }

  /**
   * Parses the given version into the value used in DB column version_id
   *
   * @param versionString product version
   * @return DB column version_id value if version is valid, NULL otherwise
   */
  public static Long versionToVersionID(String versionString) {

    if (versionString == null || versionString.isEmpty()) {
      return null;
    }
    // A string of only dots, such as ".", splits to an empty array because trailing empty strings
    // are dropped, hence the next check.
    String[] versionParts = versionString.split("\\.");
    long ret = 0;

    if (versionParts.length < 1) {
      return null;
    }

    // up to four parts, 16 bits each, most significant first
    int limit = Math.min(versionParts.length, 4);
    try {
      for (int i = 0; i < limit; i++) {
        ret |= (Long.parseLong(versionParts[i]) & 0xffff) << 48 - (16 * i);
      }
    } catch (NumberFormatException e) {
      // a part that is not a number, or empty between dots
      return null;
    }
    return ret;
  }

  /**
   * gets the version_id.
   */
  public Long getVersionID() {
    // Null when the version is null or empty.
    return versionToVersionID(getVersion());
  }

}
