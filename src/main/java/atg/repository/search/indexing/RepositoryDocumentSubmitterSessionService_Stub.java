/*
 * Client-side RMI stub that forwards each of nine session operations to a remote
 * RemoteRepositoryDocumentSubmitterSession through the inherited ref. A static initializer decides
 * once per class load which of two call styles every method uses. One style is the reflective
 * invoke with a Method and a per-method long. The other is the older newCall stream, where
 * arguments are written one by one and the operation is picked by its index in operations. All
 * methods share that flag, the Method fields and the operations table, and report failures through
 * the same exception set.
 */
package atg.repository.search.indexing;

import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RepositoryDocumentSubmitterSessionService_Stub
    extends RemoteStub
    implements RemoteRepositoryDocumentSubmitterSession, Remote
{
    /**
     * Operation signatures for the older call style. A method's position here is the opnum it
     * hardcodes in newCall, so cancelSession is 0 and submitRefinementConfig is 8. Reordering or
     * inserting entries would make a method send a number that no longer matches its own
     * signature.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void cancelSession(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void deleteDocument(java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void deleteDocumentByProperties(java.util.Map, java.lang.String)"),
	new java.rmi.server.Operation("void deleteDocumentByProperty(java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void deleteRefinementConfig(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void endSession(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void reportException(java.lang.String, java.lang.Throwable, java.lang.String)"),
	new java.rmi.server.Operation("void submitDocument(atg.repository.search.indexing.SerializableContext, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void submitRefinementConfig(java.lang.String, java.lang.String)")
    };
    
    /**
     * Sent with every newCall on the older path alongside the opnum; the reflective path does not
     * use it.
     */
    private static final long interfaceHash = 1613647355853070893L;
    
    /**
     * Serialization version of the stub class; stubs are serialized when a remote reference is
     * passed between processes.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set only by the static block. True selects ref.invoke(Remote, Method, Object[], long) in
     * every method; false selects the newCall stream path.
     */
    private static boolean useNewInvoke;
    /**
     * Interface methods resolved in the static block, one per operation. They are read only when
     * useNewInvoke is true, so on the stream path their values do not matter.
     */
    private static java.lang.reflect.Method $method_cancelSession_0;
    private static java.lang.reflect.Method $method_deleteDocument_1;
    private static java.lang.reflect.Method $method_deleteDocumentByProperties_2;
    private static java.lang.reflect.Method $method_deleteDocumentByProperty_3;
    private static java.lang.reflect.Method $method_deleteRefinementConfig_4;
    private static java.lang.reflect.Method $method_endSession_5;
    private static java.lang.reflect.Method $method_reportException_6;
    private static java.lang.reflect.Method $method_submitDocument_7;
    private static java.lang.reflect.Method $method_submitRefinementConfig_8;
    
    static {
	try {
	    // Probes for the four-argument invoke. If RemoteRef lacks it, getMethod throws
	    // NoSuchMethodException, and control jumps to the catch before any Method field is set.
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    // The flag is raised before the interface lookups below. If any of them throws
	    // NoSuchMethodException, the catch lowers it again and every call falls back to the stream
	    // path.
	    useNewInvoke = true;
	    // Parameter class lists must match the interface exactly, for example two String classes
	    // for cancelSession. A mismatch throws NoSuchMethodException and disables the reflective
	    // path for all methods.
	    $method_cancelSession_0 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("cancelSession", new java.lang.Class[] {java.lang.String.class, java.lang.String.class});
	    $method_deleteDocument_1 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("deleteDocument", new java.lang.Class[] {java.lang.String.class, java.lang.String.class, java.lang.String.class});
	    $method_deleteDocumentByProperties_2 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("deleteDocumentByProperties", new java.lang.Class[] {java.util.Map.class, java.lang.String.class});
	    $method_deleteDocumentByProperty_3 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("deleteDocumentByProperty", new java.lang.Class[] {java.lang.String.class, java.lang.String.class, java.lang.String.class});
	    $method_deleteRefinementConfig_4 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("deleteRefinementConfig", new java.lang.Class[] {java.lang.String.class, java.lang.String.class});
	    $method_endSession_5 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("endSession", new java.lang.Class[] {java.lang.String.class, java.lang.String.class});
	    $method_reportException_6 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("reportException", new java.lang.Class[] {java.lang.String.class, java.lang.Throwable.class, java.lang.String.class});
	    $method_submitDocument_7 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("submitDocument", new java.lang.Class[] {atg.repository.search.indexing.SerializableContext.class, java.lang.String.class, java.lang.String.class});
	    $method_submitRefinementConfig_8 = atg.repository.search.indexing.RemoteRepositoryDocumentSubmitterSession.class.getMethod("submitRefinementConfig", new java.lang.Class[] {java.lang.String.class, java.lang.String.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /**
     * Builds a stub with no reference. Every call dereferences ref, so one must be supplied, as
     * deserialization does, before any method is called.
     */
    public RepositoryDocumentSubmitterSessionService_Stub() {
	super();
    }

    /**
     * Binds the stub to the given reference, which carries every invocation made by the methods
     * below.
     */
    public RepositoryDocumentSubmitterSessionService_Stub(RemoteRef ref) {
	super(ref);
    }

    public void cancelSession(java.lang.String $param_String_1, java.lang.String $param_String_2)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Reflective path: the arguments are packed in parameter order, and the long is the method
		// hash passed to the four-argument invoke. The reference itself marshals the arguments and
		// reads the reply.
		ref.invoke(this, $method_cancelSession_0, new java.lang.Object[] {$param_String_1, $param_String_2}, -5469144154312624610L);
	    } else {
		// Older path: opnum 0 matches cancelSession's position in operations.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Arguments are written in parameter order, which is the order the receiving side
		    // reads them back.
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException e) {
		    // An IOException while writing arguments surfaces as MarshalException, a
		    // RemoteException, so it fits the declared throws clause.
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// done is reached only when invoke returns without throwing.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // Unchecked, remote and indexing failures are rethrown unchanged. These catches come
	    // before the general Exception catch, so only other checked exceptions get wrapped.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception, which the interface does not declare, is wrapped in
	    // UnexpectedException, itself a RemoteException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void deleteDocument(java.lang.String $param_String_1, java.lang.String $param_String_2, java.lang.String $param_String_3)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same two paths as cancelSession, with three String arguments; on the stream path this is
		// opnum 1.
		ref.invoke(this, $method_deleteDocument_1, new java.lang.Object[] {$param_String_1, $param_String_2, $param_String_3}, 8777645606711118760L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void deleteDocumentByProperties(java.util.Map $param_Map_1, java.lang.String $param_String_2)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The Map travels as a single argument. On the stream path, a non-serializable key or
		// value makes writeObject throw, and that becomes the MarshalException below.
		ref.invoke(this, $method_deleteDocumentByProperties_2, new java.lang.Object[] {$param_Map_1, $param_String_2}, 907872604080523395L);
	    } else {
		// Opnum 2, the third entry of operations.
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_Map_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void deleteDocumentByProperty(java.lang.String $param_String_1, java.lang.String $param_String_2, java.lang.String $param_String_3)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Differs from deleteDocumentByProperties by taking three Strings, and it has its own hash
		// and opnum 3. The two entries must stay distinct and in place in operations.
		ref.invoke(this, $method_deleteDocumentByProperty_3, new java.lang.Object[] {$param_String_1, $param_String_2, $param_String_3}, 6978738511479558895L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void deleteRefinementConfig(java.lang.String $param_String_1, java.lang.String $param_String_2)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_deleteRefinementConfig_4, new java.lang.Object[] {$param_String_1, $param_String_2}, 2635701318266822674L);
	    } else {
		// Opnum 4 selects the deleteRefinementConfig entry on the stream path.
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void endSession(java.lang.String $param_String_1, java.lang.String $param_String_2)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Forwards both String arguments; on the stream path this is opnum 5.
		ref.invoke(this, $method_endSession_5, new java.lang.Object[] {$param_String_1, $param_String_2}, 5910155355685298746L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void reportException(java.lang.String $param_String_1, java.lang.Throwable $param_Throwable_2, java.lang.String $param_String_3)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The Throwable is serialized as an ordinary argument, so anything it references travels
		// with it. A non-serializable part makes marshalling fail instead of reporting the
		// original error.
		ref.invoke(this, $method_reportException_6, new java.lang.Object[] {$param_String_1, $param_Throwable_2, $param_String_3}, 6987978604362834782L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_Throwable_2);
		    out.writeObject($param_String_3);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void submitDocument(SerializableContext $param_SerializableContext_1, java.lang.String $param_String_2, java.lang.String $param_String_3)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The SerializableContext goes first, then the two Strings, matching the parameter order
		// of the opnum 7 signature.
		ref.invoke(this, $method_submitDocument_7, new java.lang.Object[] {$param_SerializableContext_1, $param_String_2, $param_String_3}, 4029637318481519564L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_SerializableContext_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void submitRefinementConfig(java.lang.String $param_String_1, java.lang.String $param_String_2)
	throws IndexingException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_submitRefinementConfig_8, new java.lang.Object[] {$param_String_1, $param_String_2}, 4542475458348605960L);
	    } else {
		// Last entry, opnum 8. Adding an operation means extending operations, the Method fields
		// and their static lookups, and a new forwarding method, all in step.
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IndexingException e) {
	    throw e;
	} catch (Exception e) {
	    // As in every method here, an undeclared checked exception reaches the caller as
	    // UnexpectedException, with the original as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

}
