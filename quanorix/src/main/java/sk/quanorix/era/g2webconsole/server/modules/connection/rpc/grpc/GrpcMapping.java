/*
 * Builds a lookup from each request message class to the future-stub method that takes it, once at
 * class load, by reflecting over the declared methods of each listed gRPC future stub. getStubInfo
 * takes a request object and returns info that can create a stub on a channel and hand back the
 * matching Method. The table is written only in the static initializer and is only read
 * afterwards.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import io.grpc.Channel;
import io.grpc.stub.AbstractStub;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import sk.quanorix.era.server.CommonGrpc;
import sk.quanorix.era.server.ConfigGrpc;
import sk.quanorix.era.server.DashboardsGrpc;
import sk.quanorix.era.server.DynamicGroupsGrpc;
import sk.quanorix.era.server.EncryptionGrpc;
import sk.quanorix.era.server.ExportImportGrpc;
import sk.quanorix.era.server.FeaturesGrpc;
import sk.quanorix.era.server.GroupsGrpc;
import sk.quanorix.era.server.LicensesGrpc;
import sk.quanorix.era.server.LocationsGrpc;
import sk.quanorix.era.server.LogsGrpc;
import sk.quanorix.era.server.NetworkGrpc;
import sk.quanorix.era.server.PoliciesGrpc;
import sk.quanorix.era.server.ReportsGrpc;
import sk.quanorix.era.server.RepositoryGrpc;
import sk.quanorix.era.server.SchedulerGrpc;
import sk.quanorix.era.server.SecurityGrpc;
import sk.quanorix.era.server.SessionManagementGrpc;
import sk.quanorix.era.server.StatusOverviewGrpc;
import sk.quanorix.era.server.SymbolsGrpc;
import sk.quanorix.era.server.TagsGrpc;
import sk.quanorix.era.server.TasksTriggersGrpc;
import sk.quanorix.era.server.UsersGrpc;

/**
 * Used for mapping request classes to the single-argument methods of the gRPC future stubs.
 */
public class GrpcMapping {

    /**
     * Keyed by the exact class of the method's single parameter; the JVM finishes static
     * initialization before other threads can read it.
     */
    private static final Map<Class<?>, StubMethodInfo<?>> REQUEST_TO_STUB_METHOD = new HashMap<>();

    static {
        // If two stubs declare a one-argument method taking the same request class, the later
        // registration in this order overwrites the earlier one.
        registerStub(CommonGrpc::newFutureStub, CommonGrpc.CommonFutureStub.class);
        registerStub(ConfigGrpc::newFutureStub, ConfigGrpc.ConfigFutureStub.class);
        registerStub(DashboardsGrpc::newFutureStub, DashboardsGrpc.DashboardsFutureStub.class);
        registerStub(DynamicGroupsGrpc::newFutureStub, DynamicGroupsGrpc.DynamicGroupsFutureStub.class);
        registerStub(EncryptionGrpc::newFutureStub, EncryptionGrpc.EncryptionFutureStub.class);
        registerStub(ExportImportGrpc::newFutureStub, ExportImportGrpc.ExportImportFutureStub.class);
        registerStub(FeaturesGrpc::newFutureStub, FeaturesGrpc.FeaturesFutureStub.class);
        registerStub(GroupsGrpc::newFutureStub, GroupsGrpc.GroupsFutureStub.class);
        registerStub(LicensesGrpc::newFutureStub, LicensesGrpc.LicensesFutureStub.class);
        registerStub(LocationsGrpc::newFutureStub, LocationsGrpc.LocationsFutureStub.class);
        registerStub(LogsGrpc::newFutureStub, LogsGrpc.LogsFutureStub.class);
        registerStub(NetworkGrpc::newFutureStub, NetworkGrpc.NetworkFutureStub.class);
        registerStub(PoliciesGrpc::newFutureStub, PoliciesGrpc.PoliciesFutureStub.class);
        registerStub(ReportsGrpc::newFutureStub, ReportsGrpc.ReportsFutureStub.class);
        registerStub(RepositoryGrpc::newFutureStub, RepositoryGrpc.RepositoryFutureStub.class);
        registerStub(SchedulerGrpc::newFutureStub, SchedulerGrpc.SchedulerFutureStub.class);
        registerStub(SecurityGrpc::newFutureStub, SecurityGrpc.SecurityFutureStub.class);
        registerStub(SessionManagementGrpc::newFutureStub, SessionManagementGrpc.SessionManagementFutureStub.class);
        registerStub(StatusOverviewGrpc::newFutureStub, StatusOverviewGrpc.StatusOverviewFutureStub.class);
        registerStub(SymbolsGrpc::newFutureStub, SymbolsGrpc.SymbolsFutureStub.class);
        registerStub(TagsGrpc::newFutureStub, TagsGrpc.TagsFutureStub.class);
        registerStub(TasksTriggersGrpc::newFutureStub, TasksTriggersGrpc.TasksTriggersFutureStub.class);
        registerStub(UsersGrpc::newFutureStub, UsersGrpc.UsersFutureStub.class);
    }

    private GrpcMapping() {
    }

    public static class StubMethodInfo<R> {

        final Function<Channel, ? extends AbstractStub<?>> stubFactory;

        final Method method;

        /**
         * Holds Method.getReturnType(), which is an erased class, so for a method returning a
         * generic future it is the future class, not the response message class.
         */
        final Class<?> responseClass;

        StubMethodInfo(Function<Channel, ? extends AbstractStub<?>> stubFactory, Method method, Class<R> responseClass) {
            this.stubFactory = stubFactory;
            this.method = method;
            this.responseClass = responseClass;
        }

        /**
         * Invokes the factory on every call instead of keeping a stub.
         */
        public AbstractStub<?> stub(Channel channel) {
            return stubFactory.apply(channel);
        }

        public Method getMethod() {
            return method;
        }
    }

    /**
     * Each declared method of the stub class with exactly one parameter is registered under that
     * parameter's type, and methods with any other parameter count are ignored. getDeclaredMethods
     * returns non-public methods but not inherited ones, in unspecified order, so that order
     * decides which of two same-parameter methods in one stub is kept.
     */
    private static <T extends AbstractStub<T>> void registerStub(Function<Channel, T> stubFactory, Class<T> stubClass) {

        for (Method method : stubClass.getDeclaredMethods()) {
            if (method.getParameterCount() == 1) {
                Class<?> requestClass = method.getParameterTypes()[0];
                Class<?> responseClass = method.getReturnType();

                REQUEST_TO_STUB_METHOD.put(requestClass, new StubMethodInfo<>(stubFactory, method, responseClass));
            }
        }
    }

    /**
     * Looks up by getClass(), so only the exact registered class matches: a subclass or an
     * unregistered class yields null, and a null request throws NullPointerException. The cast to
     * R is unchecked.
     */
    public static <R> StubMethodInfo<R> getStubInfo(Object request) {
        return (StubMethodInfo<R>)REQUEST_TO_STUB_METHOD.get(request.getClass());
    }
}
