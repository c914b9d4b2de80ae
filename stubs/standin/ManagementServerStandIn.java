/*
 * Stand-in for the management server, for trying and testing the console; not the real server.
 * A small TLS gRPC server that serves the calls the console makes from the data file
 * management-server.json, with the certificate and key of this folder.
 */
package standin;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import sk.quanorix.era.commons.server.model.objects.UuidProtobuf;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfilepartrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfilepartresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.common.Rpcgetfileprogressresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcexportfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydatarequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverydataresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.encryption.Rpcgetfderecoverypasswordresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authgrpcchangenativeuserpasswordresponse;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginrequest;
import sk.quanorix.era.g2webconsole.server.model.messages.sessionmanagement.Authserverapiloginresponse;
import sk.quanorix.era.g2webconsole.server.model.objects.IssuedTokenProto;
import sk.quanorix.era.g2webconsole.server.modules.connection.ConnectionSettings;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.RpcEncryptionHelper;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.RequestViaGrpc;
import sk.quanorix.era.server.CommonGrpc;
import sk.quanorix.era.server.EncryptionGrpc;
import sk.quanorix.era.server.SessionManagementGrpc;

/**
 * Loads the users, computers and prepared files once at construction and keeps them in memory, so
 * a changed password holds until the process ends. Session calls run without a token check, while
 * the common and encryption services go through an interceptor that answers UNAUTHENTICATED unless
 * the access-token header carries a token issued by a login that needed no password change or
 * second factor. A client must therefore log in before it asks for recovery data or file parts.
 * Every reply passes through the console's message encryption helper. Each prepared file keeps its
 * poll count and read offset across calls, and these are changed under the file's own lock.
 */
public class ManagementServerStandIn {

  static class Data {
    List<User> users;
    List<Computer> computers;
    String exportFilename;
    List<PreparedFile> files;
  }

  static class User {
    String name;
    String password;
    String uuid;
    boolean mustChangePassword;
    boolean secondFactor;
  }

  static class Computer {
    String uuid;
    String workstationId;
    List<String> recoveryPasswords;
    String recoveryData;
    String recoveryDataFilename;
  }

  /** A file the server prepares a step per progress poll and serves a step per part. */
  static class PreparedFile {
    long id;
    int steps;
    String content;
    int polls;
    int offset;

    byte[] bytes() {
      return content.getBytes(StandardCharsets.UTF_8);
    }

    int stepSize() {
      return (bytes().length + steps - 1) / steps;
    }
  }

  private final Data data;
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private Server server;

  public ManagementServerStandIn() throws IOException {
    try (InputStream in = resource("management-server.json")) {
      data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
    }
  }

  private static InputStream resource(String name) {
    return ManagementServerStandIn.class.getResourceAsStream("/" + name);
  }

  /** Starts listening on {@code port} of localhost; 0 takes a free one. */
  public ManagementServerStandIn start(int port) throws IOException {
    ServerInterceptor tokenCheck = new ServerInterceptor() {
      @Override
      public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
          ServerCallHandler<Q, A> next) {
        String token = headers.get(RequestViaGrpc.ACCESS_TOKEN);
        if (token == null || !accessTokens.contains(token)) {
          call.close(Status.UNAUTHENTICATED.withDescription("invalid access token"), new Metadata());
          return new ServerCall.Listener<Q>() { };
        }
        return next.startCall(call, headers);
      }
    };
    server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", port),
            TlsServerCredentials.create(resource("server-cert.pem"), resource("server-key.pem")))
        .addService(new SessionManagement())
        .addService(ServerInterceptors.intercept(new Common(), tokenCheck))
        .addService(ServerInterceptors.intercept(new Encryption(), tokenCheck))
        .build()
        .start();
    return this;
  }

  public int getPort() {
    return server.getPort();
  }

  public void stop() {
    server.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    ManagementServerStandIn standIn = new ManagementServerStandIn()
        .start(args.length > 0 ? Integer.parseInt(args[0]) : ConnectionSettings.SERVER_PORT);
    System.out.println("Management server stand-in listening on port " + standIn.getPort());
    standIn.server.awaitTermination();
  }

  private static <T extends Message> void reply(StreamObserver<T> observer, T message) {
    observer.onNext(RpcEncryptionHelper.encryptMessage(message));
    observer.onCompleted();
  }

  private static void fail(StreamObserver<?> observer, Status status) {
    observer.onError(status.asRuntimeException());
  }

  private Optional<User> user(String name) {
    return data.users.stream().filter(user -> user.name.equals(name)).findFirst();
  }

  /** The found value, or null once NOT_FOUND is answered. */
  private static <T> T found(Optional<T> value, StreamObserver<?> observer, String what) {
    if (value.isEmpty()) {
      fail(observer, Status.NOT_FOUND.withDescription(what));
    }
    return value.orElse(null);
  }

  /** The computer of a non-empty workstation id, else of the uuid. */
  private Computer computer(String workstationId, UuidProtobuf.Uuid uuid, StreamObserver<?> observer) {
    return found(data.computers.stream().filter(computer -> workstationId.isEmpty()
        ? computer.uuid.equals(uuid.getUuid()) : computer.workstationId.equals(workstationId))
        .findFirst(), observer, "unknown computer");
  }

  private PreparedFile file(long id, StreamObserver<?> observer) {
    return found(data.files.stream().filter(file -> file.id == id).findFirst(), observer, "no file " + id);
  }

  private static IssuedTokenProto.AuthIssuedToken newToken() {
    return IssuedTokenProto.AuthIssuedToken.newBuilder().setTokenData(UUID.randomUUID().toString()).build();
  }

  private class SessionManagement extends SessionManagementGrpc.SessionManagementImplBase {

    @Override
    public void login(Authserverapiloginrequest.RpcAuthServerApiLoginRequest encrypted,
        StreamObserver<Authserverapiloginresponse.RpcAuthServerApiLoginResponse> observer) {
      Authserverapiloginrequest.RpcAuthServerApiLoginRequest request =
          RpcEncryptionHelper.decryptMessage(encrypted);
      Optional<User> found = user(request.getUsername())
          .filter(user -> user.password.equals(request.getPassword()));
      if (found.isEmpty()) {
        fail(observer, Status.UNAUTHENTICATED.withDescription("wrong user name or password"));
        return;
      }
      User user = found.get();
      Authserverapiloginresponse.RpcAuthServerApiLoginResponse.Builder response =
          Authserverapiloginresponse.RpcAuthServerApiLoginResponse.newBuilder();
      if (user.mustChangePassword) {
        response.setPasswordChangeRequired(true);
      } else if (user.secondFactor) {
        response.setSecondFactorRequired(true);
      } else {
        IssuedTokenProto.AuthIssuedToken access = newToken();
        accessTokens.add(access.getTokenData());
        response.setUserUuid(UuidProtobuf.Uuid.newBuilder().setUuid(user.uuid))
            .setDeviceId(UUID.randomUUID().toString())
            .setAccessToken(access)
            .setRefreshToken(newToken());
      }
      reply(observer, response.build());
    }

    @Override
    public void changeNativeUserPassword(
        Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest encrypted,
        StreamObserver<Authgrpcchangenativeuserpasswordresponse.RpcAuthGrpcChangeNativeUserPasswordResponse> observer) {
      Authgrpcchangenativeuserpasswordrequest.RpcAuthGrpcChangeNativeUserPasswordRequest request =
          RpcEncryptionHelper.decryptMessage(encrypted);
      Optional<User> found = user(request.getUsername())
          .filter(user -> user.password.equals(request.getOldPassword()));
      if (found.isEmpty()) {
        fail(observer, Status.UNAUTHENTICATED.withDescription("wrong user name or old password"));
        return;
      }
      User user = found.get();
      Authgrpcchangenativeuserpasswordresponse.RpcAuthGrpcChangeNativeUserPasswordResponse.Builder response =
          Authgrpcchangenativeuserpasswordresponse.RpcAuthGrpcChangeNativeUserPasswordResponse.newBuilder();
      if (user.secondFactor) {
        response.setSecondFactorRequired(true);
      } else {
        user.password = request.getNewPassword();
        user.mustChangePassword = false;
      }
      reply(observer, response.build());
    }
  }

  private class Common extends CommonGrpc.CommonImplBase {

    @Override
    public void getFileProgress(Rpcgetfileprogressrequest.RpcGetFileProgressRequest request,
        StreamObserver<Rpcgetfileprogressresponse.RpcGetFileProgressResponse> observer) {
      PreparedFile file = file(request.getID(), observer);
      if (file == null) {
        return;
      }
      synchronized (file) {
        file.polls = Math.min(file.steps, file.polls + 1);
        int total = file.bytes().length;
        reply(observer, Rpcgetfileprogressresponse.RpcGetFileProgressResponse.newBuilder()
            .setTotalSize(total)
            .setProcessedSize(Math.min(total, file.polls * file.stepSize()))
            .build());
      }
    }

    /** Serves the next part of a step at most; after the last part the next read starts over. */
    @Override
    public void getFilePart(Rpcgetfilepartrequest.RpcGetFilePartRequest request,
        StreamObserver<Rpcgetfilepartresponse.RpcGetFilePartResponse> observer) {
      PreparedFile file = file(request.getID(), observer);
      if (file == null) {
        return;
      }
      synchronized (file) {
        byte[] content = file.bytes();
        int end = (int) Math.min(content.length,
            file.offset + Math.min(request.getMaxPartSize(), file.stepSize()));
        ByteString part = ByteString.copyFrom(content, file.offset, end - file.offset);
        file.offset = end < content.length ? end : 0;
        reply(observer, Rpcgetfilepartresponse.RpcGetFilePartResponse.newBuilder().setPartData(part).build());
      }
    }
  }

  private class Encryption extends EncryptionGrpc.EncryptionImplBase {

    @Override
    public void getFDERecoveryPassword(
        Rpcgetfderecoverypasswordrequest.RpcGetFDERecoveryPasswordRequest request,
        StreamObserver<Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse> observer) {
      Computer computer = computer(request.getWorkstationId(), request.getComputerUuid(), observer);
      if (computer == null) {
        return;
      }
      Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse.Builder response =
          Rpcgetfderecoverypasswordresponse.RpcGetFDERecoveryPasswordResponse.newBuilder();
      for (int i = 0; i < computer.recoveryPasswords.size(); i++) {
        response.addRecoveryPasswordsBuilder().setRecoveryPassword(computer.recoveryPasswords.get(i))
            .setIndex(i).setWorkstationId(computer.workstationId);
      }
      reply(observer, response.build());
    }

    @Override
    public void getFDERecoveryData(Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest encrypted,
        StreamObserver<Rpcgetfderecoverydataresponse.RpcGetFDERecoveryDataResponse> observer) {
      Rpcgetfderecoverydatarequest.RpcGetFDERecoveryDataRequest request =
          RpcEncryptionHelper.decryptMessage(encrypted);
      Computer computer = computer(request.getWorkstationId(), request.getComputerUuid(), observer);
      if (computer == null) {
        return;
      }
      reply(observer, Rpcgetfderecoverydataresponse.RpcGetFDERecoveryDataResponse.newBuilder()
          .setRecoveryData(ByteString.copyFromUtf8(computer.recoveryData))
          .setRecoveryDataFilename(computer.recoveryDataFilename)
          .build());
    }

    /** The recovery passwords of all computers as CSV; a password must protect the export. */
    @Override
    public void exportFDERecoveryData(
        Rpcexportfderecoverydatarequest.RpcExportFDERecoveryDataRequest encrypted,
        StreamObserver<Rpcexportfderecoverydataresponse.RpcExportFDERecoveryDataResponse> observer) {
      if (RpcEncryptionHelper.decryptMessage(encrypted).getPassword().isEmpty()) {
        fail(observer, Status.INVALID_ARGUMENT.withDescription("the export needs a password"));
        return;
      }
      StringBuilder csv = new StringBuilder("workstation;index;recovery password\n");
      for (Computer computer : data.computers) {
        for (int i = 0; i < computer.recoveryPasswords.size(); i++) {
          csv.append(computer.workstationId).append(';').append(i).append(';')
              .append(computer.recoveryPasswords.get(i)).append('\n');
        }
      }
      reply(observer, Rpcexportfderecoverydataresponse.RpcExportFDERecoveryDataResponse.newBuilder()
          .setExportData(ByteString.copyFromUtf8(csv.toString()))
          .setFilename(data.exportFilename)
          .build());
    }
  }
}
