package sk.quanorix.era.commons.server.model.objects;

/** Conversions between the GWT-side and the server-side uuid messages. */
public class UuidProtobufGwtUtils {

  public static class Uuid {

    public static UuidProtobuf.Uuid fromGwt(
        sk.quanorix.era.commons.common.model.objects.UuidProtobuf.Uuid gwtUuid) {
      return UuidProtobuf.Uuid.newBuilder().setUuid(gwtUuid.getUuid()).build();
    }
  }
}
