/*
 * Encrypts or decrypts the string and bytes fields that a protobuf schema marks with the encrypted
 * option, descending into nested and repeated messages. A public call first asks a per-descriptor
 * cache whether any reachable field is marked, and a recursive schema walk fills that cache; if no
 * field is marked, the message comes back unchanged. Otherwise the message is copied into a
 * builder and rebuilt field by field with the given string and bytes functions, which are the
 * Encryption methods.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import sk.quanorix.era.g2webconsole.server.model.objects.EraExtensionsProto;
import sk.quanorix.era.g2webconsole.server.modules.tools.Encryption;

public final class RpcEncryptionHelper {


    /**
     * Caches, per descriptor asked about, whether its schema reaches any marked field; it is a
     * plain HashMap, so every access synchronizes on it.
     */
    private static final Map<Descriptors.Descriptor, Boolean> messageEncryptionOption = new HashMap<>();

    /**
     * A field counts as encrypted only if it is a string or bytes field and its options set the
     * encrypted extension to true; an absent or false extension gives false.
     */
    private static boolean isEncryptedField(Descriptors.FieldDescriptor field) {

        if (field.getType() != Descriptors.FieldDescriptor.Type.STRING &&
                   field.getType() != Descriptors.FieldDescriptor.Type.BYTES) {
            return false;
        }
        if (!field.getOptions().hasExtension(EraExtensionsProto.encrypted)) {
            return false;
        }
        if (!field.getOptions().getExtension(EraExtensionsProto.encrypted)) {
            return false;
        }

        return true;
    }

    /**
     * Depth-first walk that returns true at the first marked field, found directly or in any
     * nested message type. The visited set is shared by the whole walk, so a type reached through
     * two fields is scanned once and a self-referencing type stops recursing. For example, message
     * A with field b of type B, where B holds a marked string, walks A, then B, and returns true.
     */
    private static boolean isSubjectedForEncryption(List<Descriptors.FieldDescriptor> fields, Set<Descriptors.Descriptor> visitedDescriptors)
    {
        for (Descriptors.FieldDescriptor field : fields) {

            if (isEncryptedField(field)) {
                return true;
            }
            if (field.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                Descriptors.Descriptor subMessageDescriptor = field.getMessageType();
                // prevent iterating in a loop if there is loop recursion in schema:
                // an already visited descriptor is skipped to avoid an infinite loop
                if (visitedDescriptors.contains(subMessageDescriptor)) {
                   continue;
                }
                visitedDescriptors.add(subMessageDescriptor);

                if (isSubjectedForEncryption(subMessageDescriptor.getFields(), visitedDescriptors)) {
                    return true;
                }
            }

        }
        // no encryption
        return false;
    }

    /**
     * Lookup and store are separate locked blocks with the walk outside the lock, so two threads
     * may compute the same descriptor at once and both store the same value. Only the root
     * descriptor is cached, not the nested types the walk passed through.
     */
    private static boolean isSubjectedForEncryption(Descriptors.Descriptor descriptor) {

        synchronized (messageEncryptionOption) {
            Boolean result = messageEncryptionOption.get(descriptor);
            if (result != null) {
                return result;
            }
        }

        Set<Descriptors.Descriptor> visitedDescriptors = new HashSet<>();
        // Seeding the set with the root stops a field that refers back to the root type from
        // rescanning it.
        visitedDescriptors.add(descriptor);
        boolean result = isSubjectedForEncryption(descriptor.getFields(), visitedDescriptors);

        synchronized (messageEncryptionOption) {
            messageEncryptionOption.put(descriptor, result);
        }
        return result;
    }

    /**
     * Rebuilds the message from newBuilder, which both callers create as a copy of
     * originalMessage, and replaces each marked value with its crypted form. Recursion into
     * sub-messages does not consult the cache, so every present nested message is rebuilt even
     * when it has nothing to change.
     */
    private static Message applyEncryptionForFields(Message.Builder newBuilder,
                                                    Message originalMessage,
                                                    Function<String, String> stringCrypter,
                                                    Function<ByteString, ByteString> bytesCrypter) {
        Descriptors.Descriptor descriptor = newBuilder.getDescriptorForType();

        for (Descriptors.FieldDescriptor fd : descriptor.getFields()) {
            if (fd.isRepeated()) {
                // Repeated fields are rewritten element by element in place: a marked repeated
                // string with three entries gets stringCrypter applied at indexes 0, 1 and 2.
                for (int i = 0; i < originalMessage.getRepeatedFieldCount(fd); i++) {
                    if (isEncryptedField(fd)) {
                        if (fd.getType() == Descriptors.FieldDescriptor.Type.STRING) {
                            String oldValue = (String) originalMessage.getRepeatedField(fd, i);
                            newBuilder.setRepeatedField(fd, i, stringCrypter.apply(oldValue));
                        }
                        else if (fd.getType() == Descriptors.FieldDescriptor.Type.BYTES) {
                            ByteString oldValue = (ByteString) originalMessage.getRepeatedField(fd, i);
                            newBuilder.setRepeatedField(fd, i, bytesCrypter.apply(oldValue));

                        }
                    }

                    if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                        // map fields and their entries have no nested builders, so each message gives its own
                        Message.Builder subMessageBuilder = ((Message) originalMessage.getRepeatedField(fd, i)).toBuilder();
                        newBuilder.setRepeatedField(fd,
                                                    i,
                                                    applyEncryptionForFields(subMessageBuilder,
                                                                             (Message) originalMessage.getRepeatedField(fd, i),
                                                                             stringCrypter,
                                                                             bytesCrypter));
                    }

                }
            } else {
                // Unset singular fields are skipped, so a marked field left at its default never
                // reaches the crypter.
                if (originalMessage.hasField(fd)) {
                    if (isEncryptedField(fd)) {
                        if (fd.getType() == Descriptors.FieldDescriptor.Type.STRING) {
                            // Reading from the builder gives the original value here, because the
                            // builder was copied from the original and this field has not been
                            // changed yet.
                            String oldValue = (String) newBuilder.getField(fd);
                            newBuilder.setField(fd, stringCrypter.apply(oldValue));
                        }
                        else if (fd.getType() == Descriptors.FieldDescriptor.Type.BYTES) {
                            ByteString oldValue = (ByteString) newBuilder.getField(fd);
                            newBuilder.setField(fd, bytesCrypter.apply(oldValue));

                        }
                    }

                    if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                        Message.Builder subMessageBuilder = ((Message) originalMessage.getField(fd)).toBuilder();
                        newBuilder.setField(fd,
                                            applyEncryptionForFields(subMessageBuilder,
                                                                     (Message) originalMessage.getField(fd),
                                                                     stringCrypter,
                                                                     bytesCrypter));

                    }
                }
            }
        }
        return newBuilder.build();
    }

    /**
     * Returns the same instance when the cached walk finds no marked field, and otherwise a new
     * message; the cast back to T holds because building from toBuilder() yields the input's own
     * message type.
     */
    public static <T extends Message> T encryptMessage(T inputMessage) {

        if (!isSubjectedForEncryption(inputMessage.getDescriptorForType())) {
            return inputMessage;
        }
        return (T)applyEncryptionForFields(inputMessage.toBuilder(),
                                     inputMessage,
                                     e -> Encryption.Encrypt(e),
                                     e -> Encryption.Encrypt(e));
    }

    /**
     * Same walk as encryptMessage, with Encryption.Decrypt as both crypters.
     */
    public static <T extends Message> T decryptMessage(T inputMessage) {

        if (!isSubjectedForEncryption(inputMessage.getDescriptorForType())) {
            return inputMessage;
        }
        return (T)applyEncryptionForFields(inputMessage.toBuilder(),
                                     inputMessage,
                                     e -> Encryption.Decrypt(e),
                                     e -> Encryption.Decrypt(e));
    }

}
