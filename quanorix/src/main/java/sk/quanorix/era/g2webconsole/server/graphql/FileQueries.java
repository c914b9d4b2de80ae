/*
 * Resolves the file fields of the GraphQL API through the FileModule, and each call requires a
 * session. Storage ids arrive as strings and are parsed to long, so "12" becomes 12L and a
 * non-numeric id throws NumberFormatException.
 */
package sk.quanorix.era.g2webconsole.server.graphql;

import com.expediagroup.graphql.spring.operations.Query;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

import sk.quanorix.era.g2webconsole.common.model.exceptions.EraRequestHandlingException;
import sk.quanorix.era.g2webconsole.common.model.exceptions.RequestPendingException;
import sk.quanorix.era.g2webconsole.server.modules.file.FileModule;

/** Files stored in the session's object container. */
public class FileQueries implements Query {

  private final FileModule files;

  public FileQueries(FileModule files) {
    this.files = files;
  }

  public List<String> previewTextFile(DataFetchingEnvironment env)
      throws EraRequestHandlingException {
    return files.previewTextFile(GraphQLApi.session(env),
        Long.valueOf(env.<String>getArgument("fileStorageId")), env.<Integer>getArgument("numLines"));
  }

  public List<String[]> importCsv(DataFetchingEnvironment env) throws EraRequestHandlingException {
    // A missing "columns" argument gives an empty int array. The separator is the first character
    // of its argument, so ";" gives ';' and an empty string throws.
    List<Integer> columns = env.getArgumentOrDefault("columns", List.of());
    return files.importCsv(GraphQLApi.session(env),
        Long.valueOf(env.<String>getArgument("csvFileStorageId")),
        env.<String>getArgument("separator").charAt(0), env.<Boolean>getArgument("importFirstLine"),
        env.<Integer>getArgument("numLines"), columns.stream().mapToInt(Integer::intValue).toArray());
  }

  /** @return true once the server has prepared the file; until then the request is pending */
  public boolean waitForFile(DataFetchingEnvironment env)
      throws EraRequestHandlingException, RequestPendingException {
    // A file that is not ready makes the module throw RequestPendingException, so the true below
    // is reached only after the call returns normally.
    files.waitForFile(GraphQLApi.session(env), Long.parseLong(env.getArgument("objectStorageId")));
    return true;
  }
}
