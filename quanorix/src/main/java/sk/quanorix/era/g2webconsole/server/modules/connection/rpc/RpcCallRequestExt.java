/*
 * Concrete generic subclass of RpcCallRequest whose constructor only forwards both arguments, so
 * the payload is encrypted by the base constructor.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc;

import com.google.protobuf.Message;

import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessage;
import sk.quanorix.era.g2webconsole.server.modules.connection.BusMessageType;

public class RpcCallRequestExt<T extends Message> extends RpcCallRequest {
    public RpcCallRequestExt(BusMessage request, BusMessageType responseType) {
        super(request, responseType);
    }
}
