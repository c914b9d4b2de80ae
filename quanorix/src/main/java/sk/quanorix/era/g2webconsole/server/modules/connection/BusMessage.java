package sk.quanorix.era.g2webconsole.server.modules.connection;

import com.google.protobuf.Message;

import java.util.function.Function;

/**
 * Wrapper class for a {@link Message} and its type.
 */
public class BusMessage {

  /**
   * Not final, because transformMessage and releaseMessage replace it. After a release, getMessage
   * returns null and getMessageBytes throws NullPointerException.
   */
  private Message message;
  private final BusMessageType messageType;

  /**
   * Creates new message.
   *
   * @param message Message for wrapping (it needs to be compatible with {@code type}).
   * @param type    Class of the {@code message}.
   * @throws IllegalArgumentException If {@code message} is not compatible with given {@code type}.
   * @throws NullPointerException     If {@code message} or {@code type} is {@code null}.
   */
  public BusMessage(Message message, BusMessageType type) {
    // Null is rejected explicitly so that the compatibility check below never sees a null message
    // or type.
    if (message == null || type == null) {
      throw new NullPointerException("Message and message type must not be null.");
    }
    if (!type.hasCompatibleType(message)) {
      throw new IllegalArgumentException("Message is not compatible with message type.");
    }
    this.message = message;
    this.messageType = type;
  }

  /**
   * Changes the message using {@code messageFunction}. Method alters this BusMessage's state.
   *
   * @param messageFunction Function defining the transformation.
   * @return Current BusMessage with {@link #message} changed (using {@code messageFunction}).
   */
  public BusMessage transformMessage(Function<Message, Message> messageFunction) {
    // The result is not checked against the message type again, so the function must keep it
    // compatible. A null result has the same effect as releaseMessage.
    this.message = messageFunction.apply(message);
    return this;
  }

  /**
   * @return Contained Message.
   */
  public Message getMessage() {
    return message;
  }

  /**
   * Releases the {@link Message} in case it is not needed.
   */
  public void releaseMessage() {
    this.message = null;
  }

  /**
   * @return Message type.
   */
  public BusMessageType getMessageType() {
    return messageType;
  }

  /**
   * @return Serialized message.
   */
  public byte[] getMessageBytes() {
    // This is kind of terribly inefficient. Creates new byte array.
    // It's usage should be avoided.
    return message.toByteArray();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (!(obj instanceof BusMessage)) {
      return false;
    }

    BusMessage objBusMessage = (BusMessage) obj;

    // The types are compared by reference.
    if (messageType != objBusMessage.messageType) {
      return false;
    }

    if (message == null) {
      return objBusMessage.message == null;
    } else if (objBusMessage.message == null) {
      return message == null;
    }

    return message.equals(objBusMessage.message);
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    // A null part adds zero to the sum. Both the hash and equality change when the message is
    // transformed or released, so do not change the message while this object is a set element or
    // a map key.
    hashCode = messageType != null ? hashCode + messageType.hashCode() : hashCode;
    hashCode = message != null ? hashCode + message.hashCode() : hashCode;
    return hashCode;
  }
}
