/*
 * Server-side RMI dispatch for RemoteSynchronizationInvokerService. dispatch resolves the called
 * method either from a method hash, when opnum is negative, or from an operation index checked
 * against the interface hash. It then casts the target to the service, reads the arguments from
 * the call's input stream, invokes the service method and writes any return value to the result
 * stream. The five entries of operations line up with switch cases 0 to 4, so the array, the hash
 * checks and the cases must change together.
 */
package atg.search.core;

import java.rmi.Remote;
import java.rmi.server.RemoteCall;

/**
 * RMI skeleton class for
 * {@link atg.search.core.RemoteSynchronizationInvokerService}.
 **/
@SuppressWarnings("deprecation")
public final class RemoteSynchronizationInvokerService_Skel implements java.rmi.server.Skeleton {
	/**
	 * Index i describes the method handled by case i; getOperations hands out copies.
	 */
	private static final java.rmi.server.Operation[] operations = new java.rmi.server.Operation[] {
		new java.rmi.server.Operation("java.lang.String executeBasicSynchronization(java.lang.String, java.lang.String, java.lang.String, java.lang.String[])"),
		new java.rmi.server.Operation("void executeIndexingJobsFor(java.lang.String, java.lang.String, java.util.Map, java.util.Set, java.util.Set, java.util.Set)"),
		new java.rmi.server.Operation("java.lang.String executeSynchronizationBySyncTaskDefId(java.lang.String)"),
		new java.rmi.server.Operation("java.util.Set getIndexingOutputConfigPaths()"),
		new java.rmi.server.Operation("void onCADeploymentChanges(java.util.Set)"),
	};
      
	/**
	 * Only checked when the caller sends a non-negative operation number.
	 */
	private static final long interfaceHash = 8379433188682167326L;
      
	/**{@inheritDoc} */
	@SuppressWarnings("fallthrough")
	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash) throws Exception {
		// A negative opnum means the caller identifies the method by its hash; each known hash is
		// turned into the matching case number, for instance the first hash selects case 0,
		// executeBasicSynchronization.
		if (opnum < 0) {
			if (hash == -5427081347056575915L) {
        opnum = 0;
			} else if (hash == 1172019216023804761L) {
        opnum = 1;
			} else if (hash == 4795054901846901448L) {
        opnum = 2;
			} else if (hash == 6008908278938168064L) {
        opnum = 3;
			} else if (hash == -1338310586487832397L) {
        opnum = 4;
			} else {
        // A hash matching no method fails the call before anything is read.
        throw new java.rmi.UnmarshalException("invalid method hash");
			}
		} else {
			// With an explicit operation number the caller's interface hash must match, otherwise
			// the indexes could name different methods.
			if (hash != interfaceHash) {
        throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
			}
		}
        
		// Throws ClassCastException if obj is some other remote object.
		atg.search.core.RemoteSynchronizationInvokerService server = (atg.search.core.RemoteSynchronizationInvokerService) obj;
		switch (opnum) {
		case 0: {
				String arg0;
				String arg1;
				String arg2;
				String[] arg3;
				try {
					// Arguments are read in declaration order; the finally block releases the
					// input stream whether reading succeeds or fails, and before the service runs.
					java.io.ObjectInput in = theCall.getInputStream();
					arg0 = (String) in.readObject();
					arg1 = (String) in.readObject();
					arg2 = (String) in.readObject();
					arg3 = (String[]) in.readObject();
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} finally {
					theCall.releaseInputStream();
				}
				// Exceptions thrown by the service propagate out of dispatch unchanged.
				String $result = server.executeBasicSynchronization(arg0, arg1, arg2, arg3);
				try {
					// Passing true marks the call as a normal return.
					java.io.ObjectOutput out = theCall.getResultStream(true);
					out.writeObject($result);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
		case 1: {
				String arg0;
				String arg1;
				java.util.Map arg2;
				java.util.Set arg3;
				java.util.Set arg4;
				java.util.Set arg5;
				try {
					java.io.ObjectInput in = theCall.getInputStream();
					arg0 = (String) in.readObject();
					arg1 = (String) in.readObject();
					arg2 = (java.util.Map) in.readObject();
					arg3 = (java.util.Set) in.readObject();
					arg4 = (java.util.Set) in.readObject();
					arg5 = (java.util.Set) in.readObject();
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} finally {
					theCall.releaseInputStream();
				}
				server.executeIndexingJobsFor(arg0, arg1, arg2, arg3, arg4, arg5);
				try {
					// Nothing is written for a void method, but opening the result stream still
					// reports a normal return.
					java.io.ObjectOutput out = theCall.getResultStream(true);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
		case 2: {
				String arg0;
				try {
					java.io.ObjectInput in = theCall.getInputStream();
					arg0 = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} finally {
					theCall.releaseInputStream();
				}
				String $result = server.executeSynchronizationBySyncTaskDefId(arg0);
				try {
					java.io.ObjectOutput out = theCall.getResultStream(true);
					out.writeObject($result);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
		case 3: {
				// There are no arguments to read, so the input stream is released at once.
				theCall.releaseInputStream();
				java.util.Set $result = server.getIndexingOutputConfigPaths();
				try {
					java.io.ObjectOutput out = theCall.getResultStream(true);
					out.writeObject($result);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
		case 4: {
				java.util.Set arg0;
				try {
					java.io.ObjectInput in = theCall.getInputStream();
					arg0 = (java.util.Set) in.readObject();
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
				} finally {
					theCall.releaseInputStream();
				}
				server.onCADeploymentChanges(arg0);
				try {
					java.io.ObjectOutput out = theCall.getResultStream(true);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
			default:
				// Reached only for an opnum above 4.
				throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
      
	/**{@inheritDoc} */
	public java.rmi.server.Operation[] getOperations() {
		try {
			// Returning a clone keeps callers from changing the shared static array.
			return operations.clone();
		} catch (java.lang.Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Declared to return RuntimeException so callers can write throw sneakyThrow(t), but it always
	 * throws t itself; the unchecked cast to T lets a checked Throwable escape without a throws
	 * clause.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
		throw (T) thrown;
	}
}
