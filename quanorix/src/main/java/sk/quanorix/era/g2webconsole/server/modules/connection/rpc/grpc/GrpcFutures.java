/*
 * Adapts a java.util.function.Function to a Guava future transform, running it on the thread that
 * completes the source future, or on the caller's thread if the source is already done.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class GrpcFutures {

  private GrpcFutures() {}

  public static <I extends @Nullable Object, O extends @Nullable Object>
      ListenableFuture<O> transformFuture(
          ListenableFuture<I> src, Function<? super I, ? extends O> fn) {
    return Futures.transform(src, fn::apply, MoreExecutors.directExecutor());
  }
}
