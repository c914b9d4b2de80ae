/*
 * Declares server-side configuration engine operations: renderer files, policy edits and diffs,
 * configuration transactions, certificates and certificate authorities, file downloads and product
 * data. Every method takes the caller's ServerSideSessionData first and declares the checked
 * EraRequestHandlingException. From transactionOpen on, every method except
 * getConfigRendererFilesList also declares RequestPendingException, so callers must handle both.
 * Several operations have an overload that takes only an int transactionId in place of the full
 * arguments, and transactionClose and transactionCommit each have a separate Pending variant that
 * takes that id.
 */
package sk.quanorix.era.g2webconsole.server.modules.config;

import java.util.Collection;
import java.util.Map;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.commons.common.model.objects.composite.ConfigEngineProductsData;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.common.model.objects.PolicydataProto;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.OpenConfigurationResultComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.OpenPolicyDiffResultComposite;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfilesresponse;
import sk.quanorix.era.g2webconsole.server.modules.authorization.ServerSideSessionData;

public interface IsConfigEngineModule {

  /**
   * Takes a String reportId and returns an RpcGetFilesResponse; unlike the transaction methods, it
   * declares only EraRequestHandlingException.
   */
  Rpcgetfilesresponse.RpcGetFilesResponse getRendererFiles(ServerSideSessionData sessionData, String reportId)
      throws EraRequestHandlingException;

  /**
   * Returns a long, the same type that cancelPolicyEdit accepts as editId; id is a boxed Long and
   * so can be null at the type level.
   */
  long startPolicyEdit(ServerSideSessionData sessionData, UuidProtobuf.Uuid uuid, String name,
      PolicydataProto.PolicyData policyData, Long id, String reason) throws EraRequestHandlingException;

  void cancelPolicyEdit(ServerSideSessionData sessionData, long editId, String reason) throws EraRequestHandlingException;

  OpenPolicyDiffResultComposite openPolicyDiff(ServerSideSessionData sessionData, UuidProtobuf.Uuid firstUuid,
      UuidProtobuf.Uuid secondUuid, String name, boolean flag) throws EraRequestHandlingException;

  void closePolicyDiff(ServerSideSessionData sessionData, long diffId, String reason) throws EraRequestHandlingException;

  /**
   * The first overload names a configuration by a long id, with an int mode and a name, and
   * returns an int; the second takes only an int transactionId.
   */
  int transactionOpen(ServerSideSessionData sessionData, long configurationId, int mode, String transactionName)
      throws EraRequestHandlingException, RequestPendingException;

  int transactionOpen(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;

  boolean transactionClose(ServerSideSessionData sessionData, int transactionId, String reason)
      throws EraRequestHandlingException, RequestPendingException;

  boolean transactionClosePending(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;

  /**
   * Exists only in the transactionId form and returns the same composite type as
   * openConfiguration.
   */
  OpenConfigurationResultComposite setConfiguration(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;

  boolean transactionCommit(ServerSideSessionData sessionData, int transactionId, String reason)
      throws EraRequestHandlingException, RequestPendingException;

  boolean transactionCommitPending(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;

  OpenConfigurationResultComposite openConfiguration(ServerSideSessionData sessionData, long configurationId,
      String transactionName) throws EraRequestHandlingException, RequestPendingException;

  OpenConfigurationResultComposite openConfiguration(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;

  /**
   * setCeCertificate and setCeCa share one shape: either a parent UUID, a product id, a file name
   * and the content as a String, or just an int transactionId; both return a String.
   */
  String setCeCertificate(ServerSideSessionData sessionData, UuidProtobuf.Uuid parentId, String productId,
      String fileName, String content) throws EraRequestHandlingException, RequestPendingException;

  String setCeCertificate(ServerSideSessionData sessionData, int transactionId) throws EraRequestHandlingException,
      RequestPendingException;

  String setCeCa(ServerSideSessionData sessionData, UuidProtobuf.Uuid parentId, String productId, String fileName,
      String content) throws EraRequestHandlingException, RequestPendingException;

  String setCeCa(ServerSideSessionData sessionData, int transactionId) throws EraRequestHandlingException,
      RequestPendingException;

  Collection<String> getConfigRendererFilesList(ServerSideSessionData sessionData, String configRendererId)
      throws EraRequestHandlingException;

  /**
   * Returns a boxed Long, so null is possible at the type level.
   */
  Long downloadCeFile(ServerSideSessionData sessionData, String productId, String fileName)
      throws EraRequestHandlingException, RequestPendingException;

  Long downloadCeFile(ServerSideSessionData sessionData, int transactionId) throws EraRequestHandlingException,
      RequestPendingException;

  /**
   * Three overloads select products by productId, by productId with a nullable Boolean flag, or by
   * int transactionId; each returns a map from String keys to ConfigEngineProductsData.
   */
  Map<String, ConfigEngineProductsData> getCeProducts(ServerSideSessionData sessionData, String productId)
      throws EraRequestHandlingException, RequestPendingException;

  Map<String, ConfigEngineProductsData> getCeProducts(ServerSideSessionData sessionData, String productId, Boolean flag)
      throws EraRequestHandlingException, RequestPendingException;

  Map<String, ConfigEngineProductsData> getCeProducts(ServerSideSessionData sessionData, int transactionId)
      throws EraRequestHandlingException, RequestPendingException;
}
