package sk.quanorix.era.commons.common.callback;

/** Callback that turns its one argument into a value. */
public interface ValueCallbackSingleArgument<T> {

	T call(Object argument);
}
