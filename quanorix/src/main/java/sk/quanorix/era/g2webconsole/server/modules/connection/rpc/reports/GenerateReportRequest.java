/*
 * Builds the bus message that asks the server to generate a report, either from a full report
 * template or from a template UUID with an optional static group UUID, and pairs it with the
 * generate-report response type. Each public constructor builds the protobuf payload and passes it
 * to the private constructor, which fixes the response type. A static lookup from integer constant
 * values to field names is filled once at class load, and loggerIdentification uses it to turn a
 * request into a short log tag.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.reports;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import sk.quanorix.era.commons.server.model.objects.ReporttemplateProto;
import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.datatypes.ReportQUDIds;
import sk.quanorix.era.datatypes.ReportQueryUids;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgeneratereportrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.reports.Rpcgeneratereportresponse;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcCallRequestExt;

public class GenerateReportRequest
    extends RpcCallRequestExt<Rpcgeneratereportresponse.RpcGenerateReportResponse> {

  /**
   * Maps each public static final int value on the two scanned constant classes to its field name.
   * If both classes declare the same value, the name from the class scanned second wins, because
   * put replaces the earlier entry.
   */
  private static final Map<Integer, String> QUERY_USAGE_DEF_NAME = new HashMap<>();

  static {
    addConstantsToMap(ReportQUDIds.class);
    addConstantsToMap(ReportQueryUids.class);
  }

  public GenerateReportRequest(ReporttemplateProto.ReportTemplate reportTemplate) {
    this(new BusMessage(
        Rpcgeneratereportrequest.RpcGenerateReportRequest.newBuilder()
            .setReportTemplate(reportTemplate).build(),
        BusMessageType.GenerateReportRequest));
  }

  public GenerateReportRequest(UuidProtobuf.Uuid reportTemplateUuid) {
    this(new BusMessage(
        Rpcgeneratereportrequest.RpcGenerateReportRequest.newBuilder()
            .setReportTemplateUuid(reportTemplateUuid).build(),
        BusMessageType.GenerateReportRequest));
  }

  public GenerateReportRequest(UuidProtobuf.Uuid reportTemplateUuid, UuidProtobuf.Uuid staticGroupUuid) {
    this(new BusMessage(
        Rpcgeneratereportrequest.RpcGenerateReportRequest.newBuilder()
            .setReportTemplateUuid(reportTemplateUuid)
            .setStaticGroupUuid(staticGroupUuid).build(),
        BusMessageType.GenerateReportRequest));
  }

  /**
   * Shared by all public constructors, so every request built here expects a
   * GenerateReportResponse.
   */
  private GenerateReportRequest(BusMessage request) {
    super(
        request,
        BusMessageType.GenerateReportResponse);
  }

  /**
   * Returns "qud:" plus a constant name or raw number, "template:" plus the UUID text, or an empty
   * string. The map holds at most one entry, so the separator-free join never runs pairs together.
   */
  public static String loggerIdentification(Rpcgeneratereportrequest.RpcGenerateReportRequest message) {
    return monitoringParams(message).entrySet().stream()
        .map(e -> e.getKey() + ":" + e.getValue())
        .collect(Collectors.joining());
  }

  private static Map<String, String> monitoringParams(Rpcgeneratereportrequest.RpcGenerateReportRequest message) {
    Map<String, String> result = new HashMap<>();
    if (message.hasReportTemplate()) {
      ReporttemplateProto.ReportTemplate template = message.getReportTemplate();
      if (template.hasData()) {
        ReporttemplateProto.ReportTemplate.Data templateData = template.getData();
        if (templateData.hasQueryUsageDefinitionId()) {
          int queryUsageDefinitionId = templateData.getQueryUsageDefinitionId();
          if (QUERY_USAGE_DEF_NAME.containsKey(queryUsageDefinitionId)) {
            result.put("qud", QUERY_USAGE_DEF_NAME.get(queryUsageDefinitionId));
          } else {
            // An id with no matching constant, for example 12345, is logged as "qud:12345".
            result.put("qud", Integer.toString(queryUsageDefinitionId));
          }
        }
      }
    } else if (message.hasReportTemplateUuid()) {
      UuidProtobuf.Uuid reportTemplateUuid = message.getReportTemplateUuid();
      if (reportTemplateUuid.hasUuid()) {
        result.put("template", reportTemplateUuid.getUuid());
      }
    }

    return result;
  }

  private static void addConstantsToMap(Class<?> classWithConstants) {
    for (Field field : classWithConstants.getDeclaredFields()) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers) && int.class == field.getType()) {
        try {
          int queryUsageDefId = field.getInt(classWithConstants);
          QUERY_USAGE_DEF_NAME.put(queryUsageDefId, field.getName());
        } catch (IllegalAccessException e) {
          // The exception is thrown during static initialization, so the class then fails to load.
          throw new IllegalStateException(e);
        }
      }
    }
  }

}
