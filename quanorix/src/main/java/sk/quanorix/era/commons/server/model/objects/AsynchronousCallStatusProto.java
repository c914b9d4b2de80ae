/*
 * Declares a two-value status enum backed by a protobuf file descriptor that is built once, in a
 * static initializer, from embedded serialized descriptor data. The enum maps between wire numbers
 * and constants through forNumber and the shared EnumLiteMap. It maps between constants and
 * descriptor values by position. The static block links the file descriptor to the extensions file
 * it depends on, then registers three of that file's extensions and updates the descriptor with
 * them.
 */
package sk.quanorix.era.commons.server.model.objects;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public final class AsynchronousCallStatusProto {
  private AsynchronousCallStatusProto() {
  }

  /**
   * No extensions are declared in this file, so registration adds nothing; the ExtensionRegistry
   * overload just delegates here.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  public enum AsynchronousCallStatus implements ProtocolMessageEnum {
    ALL_OK(0),
    MOVED_TO_BACKGROUND(1);
    
    /**
     * The wire number, kept apart from ordinal(); here the two coincide, ALL_OK being 0 and
     * MOVED_TO_BACKGROUND being 1.
     */
    public final int getNumber() { return value; }
    
    @Deprecated
    public static AsynchronousCallStatus valueOf(int value) {
      return forNumber(value);
    }
    
    public static AsynchronousCallStatus forNumber(int value) {
      switch (value) {
        case 0: return ALL_OK;
        case 1: return MOVED_TO_BACKGROUND;
        // Unknown numbers give null rather than throwing, e.g. forNumber(2) returns null, so
        // callers must handle null.
        default: return null;
      }
    }
    
    public static Internal.EnumLiteMap<AsynchronousCallStatus>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<AsynchronousCallStatus>
        internalValueMap =
          new Internal.EnumLiteMap<AsynchronousCallStatus>() {
            public AsynchronousCallStatus findValueByNumber(int number) {
              return AsynchronousCallStatus.forNumber(number);
            }
          };
    
    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // The constants must be declared in the same order as the descriptor's values, since
      // ordinal() indexes the descriptor's value list.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // The enum is the first top-level enum type, at index 0, of this file's descriptor; calling
      // this triggers the outer class's static initializer.
      return sk.quanorix.era.commons.server.model.objects.AsynchronousCallStatusProto.getDescriptor().getEnumTypes().get(0);
    }
    
    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final AsynchronousCallStatus[] VALUES = values();
    public static AsynchronousCallStatus valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // Rejects a value descriptor of another enum type, whose index would otherwise pick an
      // unrelated constant.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }
    
    private final int value;
    
    AsynchronousCallStatus(int value) {
      this.value = value;
    }
  }
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    java.lang.String[] descriptorData = {
      "\n:DataDefinition/Common/asynchronous_call" +
      "_status_proto.proto\022 Era.Common.DataDefi" +
      "nition.Common\0320DataDefinition/Common/era_" +
      "extensions_proto.proto*=\n\026AsynchronousCal" +
      "lStatus\022\n\n\006ALL_OK\020\000\022\027\n\023MOVED_TO_BACKGROU" +
      "ND\020\001Bf\n,sk.quanorix.era.commons.server.model" +
      ".objects\202\265\030,sk.quanorix.era.commons.common.m" +
      "odel.objects\210\265\030\001\220\265\030\001"
    };
    // The dependency's descriptor is passed in so that types and options the data refers to from
    // that file can be resolved.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto.getDescriptor(),
        });
    com.google.protobuf.ExtensionRegistry registry =
            com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto.gwtPackage);
    registry.add(sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto.javaGwtBuilder);
    registry.add(sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto.serializableGwtRpc);
    // Re-resolves the file's options against the registry so the three registered extensions are
    // recognised rather than left unknown.
    Descriptors.FileDescriptor
      .internalUpdateFileDescriptor(descriptor, registry);
    // Calling a static method of the dependency makes sure its class initialization has run.
    sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto.getDescriptor();
  }
}
