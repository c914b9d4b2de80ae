/*
 * Wraps an outgoing bus request whose protobuf payload is passed through
 * RpcEncryptionHelper.encryptMessage at construction, so every accessor sees the encrypted form;
 * the response field starts null and nothing here assigns it.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc;

import com.google.protobuf.Message;

import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;

public abstract class RpcCallRequest {

    protected BusMessage request;
    protected BusMessage response = null;

    protected RpcCallRequest(BusMessage request, BusMessageType responseType)
    {
        assert request != null;
        this.request = request.transformMessage(RpcEncryptionHelper::encryptMessage);
    }

    public BusMessage getRequest() {
        return request;
    }

    public BusMessageType getRequestType() {
        return request.getMessageType();
    }

    /**
     * The caller picks T and the cast is not checked here.
     */
    public <T extends Message> T getRequestMessage() {
        return (T)request.getMessage();
    }
}
