/*
 * Resolves the FDE recovery fields of the GraphQL API. Each method first gets the session through
 * GraphQLApi.session, reads its arguments from the environment, calls the EncryptionModule and
 * returns its composite as the field's value. A missing session or a module failure reaches the
 * client as EraRequestHandlingException.
 */
package sk.quanorix.era.g2webconsole.server.graphql;

import com.expediagroup.graphql.spring.operations.Query;

import graphql.schema.DataFetchingEnvironment;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryDataComposite;
import sk.quanorix.era.g2webconsole.common.model.objects.composite.RecoveryPasswordComposite;
import sk.quanorix.era.g2webconsole.server.modules.encryption.EncryptionModule;

/** FDE recovery of managed computers; recovery data is stored for one download. */
public class EncryptionQueries implements Query {

  private final EncryptionModule encryption;

  public EncryptionQueries(EncryptionModule encryption) {
    this.encryption = encryption;
  }

  /**
   * A missing computerUuid argument gives null rather than an empty uuid message, and the module
   * receives that null.
   */
  private static UuidProtobuf.Uuid computerUuid(DataFetchingEnvironment env) {
    String uuid = env.getArgument("computerUuid");
    return uuid != null ? UuidProtobuf.Uuid.newBuilder().setUuid(uuid).build() : null;
  }

  public RecoveryPasswordComposite getRecoveryPassword(DataFetchingEnvironment env)
      throws EraRequestHandlingException {
    return encryption.getRecoveryPassword(GraphQLApi.session(env), computerUuid(env),
        env.getArgument("workstationId"));
  }

  public RecoveryDataComposite createRecoveryDiskImage(DataFetchingEnvironment env)
      throws EraRequestHandlingException {
    return encryption.createRecoveryDiskImage(GraphQLApi.session(env), computerUuid(env),
        env.getArgument("password"), env.getArgument("workstationId"));
  }

  public RecoveryDataComposite exportFDERecovery(DataFetchingEnvironment env)
      throws EraRequestHandlingException {
    // The export takes no computer, only the session and the password.
    return encryption.exportFDERecovery(GraphQLApi.session(env), env.getArgument("password"));
  }
}
