/*
 * Defines a single-field message that carries a version string, with a mutable Builder that owns
 * one message instance until it is built. A Builder creates a fresh EraVersion, and its setters
 * write that instance's fields directly. buildPartial then hands the instance out and drops the
 * Builder's reference, so each Builder yields one message. Values come in through setVersion,
 * mergeFrom or readFrom from a JsonStream, and go out through writeTo, which emits the field only
 * when it was explicitly set. A shared default instance, prepared in a static block, serves as the
 * unset prototype and as the source of the field's default value.
 */
package sk.quanorix.era.commons.common.model.objects;

import com.google.protobuf.gwt.shared.FieldNumber;
import com.google.protobuf.gwt.shared.GeneratedMessage;
import com.google.protobuf.gwt.shared.InvalidProtocolBufferException;
import com.google.protobuf.gwt.shared.JsonStream;
import com.google.protobuf.gwt.shared.Message;

import java.io.IOException;
import java.io.Serializable;

public final class EraversionProto {
  private EraversionProto() {
  }

  public static void internalForceInit() {
  }

  public static final class EraVersion extends
      GeneratedMessage implements Serializable {
    /**
     * Built with the no-init constructor, but the field initializer still runs, so this instance
     * holds the declared default version with hasVersion false.
     */
    private static final EraVersion defaultInstance = new EraVersion(true);

    static {
      EraversionProto.internalForceInit();
      defaultInstance.initFields();
    }

    /**
     * Records whether version was explicitly set; a version left at its default with this flag
     * false is not written by writeTo.
     */
    private boolean hasVersion;
    @FieldNumber(1)
    private String version_ = "13.0";

    private EraVersion() {
      initFields();
    }

    private EraVersion(boolean noInit) {
    }

    public static EraVersion getDefaultInstance() {
      return defaultInstance;
    }

    public EraVersion getDefaultInstanceForType() {
      return defaultInstance;
    }

    public boolean hasVersion() {
      return hasVersion;
    }

    public String getVersion() {
      return version_;
    }

    private void initFields() {
    }

    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(JsonStream output) throws IOException {
      // Unset fields are skipped, so a message read back from this output keeps the declared
      // default and reports hasVersion false.
      if (hasVersion()) {
        output.writeString(1, "version", getVersion());
      }
    }

    public static Builder newBuilder() {
      return EraVersion.Builder.create();
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder(EraVersion prototype) {
      return newBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return newBuilder(this);
    }

    public static final class Builder extends
        GeneratedMessage.Builder<EraVersion, Builder> {
      private EraVersion result;

      private Builder() {
      }

      private static Builder create() {
        EraVersion.Builder builder = new EraVersion.Builder();
        builder.result = new EraVersion();
        return builder;
      }

      protected EraVersion internalGetResult() {
        return result;
      }

      @Override
      public Builder clear() {
        // A null result means buildPartial already handed the message out, so clearing is refused
        // instead of silently starting a new message.
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        result = new EraVersion();
        return this;
      }

      @Override
      public Builder clone() {
        // Copies by merging, so only a set version is carried over; an unset field stays at its
        // default and unset in the clone.
        return EraVersion.Builder.create().mergeFrom(result);
      }

      @Override
      public EraVersion getDefaultInstanceForType() {
        return EraVersion.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }

      @Override
      public EraVersion build() {
        // isInitialized is consulted only while result is non-null; a second build call falls
        // through to buildPartial, which throws IllegalStateException.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      public EraVersion buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      @Override
      public EraVersion buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Ownership passes to the caller and the Builder keeps no reference, so this Builder
        // cannot produce a second message.
        EraVersion returnMe = result;
        result = null;
        return returnMe;
      }

      @Override
      public EraVersion.Builder mergeFrom(Message other) {
        if (other instanceof EraVersion) {
          return mergeFrom((EraVersion) other);
        }
        return this;
      }

      public EraVersion.Builder mergeFrom(EraVersion other) {
        // Identity check against the shared default, which has no set fields, so merging it
        // changes nothing; e.g. newBuilder(getDefaultInstance()) gives a builder whose hasVersion
        // is false.
        if (other == EraVersion.getDefaultInstance()) {
          return this;
        } else {
          if (other.hasVersion()) {
            setVersion(other.getVersion());
          }
          return this;
        }
      }

      public EraVersion.Builder readFrom(JsonStream input) throws IOException {
        String version = input.readString(1, "version");
        // A null read leaves the builder's current version and its flag exactly as they were.
        if (version != null) {
          setVersion(version);
        }
        return this;
      }

      public boolean hasVersion() {
        return result.hasVersion();
      }

      public String getVersion() {
        return result.getVersion();
      }

      public EraVersion.Builder setVersionIgnoreIfNull(String value) {
        if (value != null) {
          setVersion(value);
        }
        return this;
      }

      public EraVersion.Builder setVersion(String value) {
        // Null is rejected outright; setVersionIgnoreIfNull is the variant that skips nulls
        // instead.
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasVersion = true;
        result.version_ = value;
        return this;
      }

      public EraVersion.Builder clearVersion() {
        result.hasVersion = false;
        // Restores the default instance's value, so getVersion after clearing matches a message
        // whose version was never set.
        result.version_ = EraVersion.getDefaultInstance().getVersion();
        return this;
      }
    }

    public static final int VERSION_FIELD_NUMBER = 1;
    // @@protoc_insertion_point(builder_scope:Era.Common.DataDefinition.Common.EraVersion)
  }

}
