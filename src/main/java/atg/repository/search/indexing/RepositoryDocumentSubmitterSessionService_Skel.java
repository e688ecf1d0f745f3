/*
 * Dispatches incoming Java RMI calls on the server side to a
 * RepositoryDocumentSubmitterSessionService object. The RMI runtime calls dispatch with the target
 * object, the call and an operation number plus hash. dispatch first resolves which of nine void
 * methods is meant, then reads that method's arguments in order from the call's input stream,
 * invokes the method and opens an empty normal result stream. The static operations array, listed
 * in method-number order, is the only state and is shared read-only by every dispatch.
 */
package atg.repository.search.indexing;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Holds no per-call or per-instance state, so one instance can serve any number of concurrent
 * calls.
 */
public final class RepositoryDocumentSubmitterSessionService_Skel implements Skeleton {
  @Override
  public Operation[] getOperations() {
    // Returns a shallow copy so that a caller cannot reorder or replace entries in the shared
    // static array that dispatch's method numbers depend on.
    return operations.clone();

  }
  
  /**
   * Throws UnmarshalException for an unknown method hash, method number or unreadable arguments,
   * SkeletonMismatchException for a wrong interface hash, and MarshalException if the result
   * stream cannot be opened; anything the invoked method throws passes out of dispatch unchanged.
   */
  @Override
  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
    // A negative opnum means the caller identified the method by a per-method hash instead of a
    // number, so the hash is translated into the index used by the switch below; for example hash
    // -5469144154312624610L becomes 0, which is operations[0], cancelSession.
    if (opnum < 0) {
      if (hash == -5469144154312624610L) {
        opnum = 0;
      } else if (hash == 907872604080523395L) {
        opnum = 2;
      } else if (hash == 2635701318266822674L) {
        opnum = 4;
      } else if (hash == 6987978604362834782L) {
        opnum = 6;
      } else if (hash == 8777645606711118760L) {
        opnum = 1;
      } else if (hash == 5910155355685298746L) {
        opnum = 5;
      } else if (hash == 6978738511479558895L) {
        opnum = 3;
      } else if (hash == 4029637318481519564L) {
        opnum = 7;
      } else if (hash == 4542475458348605960L) {
        opnum = 8;
      } else {
        // Rejects a method hash that matches none of the nine, so no server method runs for it.
        throw new UnmarshalException("invalid method hash");
      }
    } else {
      // A non-negative opnum is taken as the method number directly and is accepted only when the
      // hash equals the value also stored in interfaceHash, so the caller and this class agree on
      // the same interface.
      if (hash != 1613647355853070893L) {
        throw new SkeletonMismatchException("interface hash mismatch");
      }
    }
    
    // The cast fails with ClassCastException before any argument is read if the remote object does
    // not implement the service interface.
    atg.repository.search.indexing.RepositoryDocumentSubmitterSessionService server = (atg.repository.search.indexing.RepositoryDocumentSubmitterSessionService) remote;
    // Each case number must match the method's position in operations and the number the hash
    // chain assigns.
    switch (opnum) {
    
    case 0: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
      // Arguments must be read in exactly the order and types the caller wrote them; reading one
      // too few or too many would misalign the stream.
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        // IOException and ClassNotFoundException are both wrapped so the caller sees a single
        // unmarshalling failure type, with the cause kept.
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        // Runs on success and on failure alike, so the input stream is always released before the
        // server method is invoked or an error is thrown.
        call.releaseInputStream();
      }
      // The server method runs only after all arguments have been read and the input released; an
      // exception from it skips the result stream below.
      server.cancelSession ($param_String_1, $param_String_2);
      try {
        // Passing true opens the result stream marked as a normal return; since every method here
        // is void, nothing is written after it.
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 1: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
        java.lang.String $param_String_3;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
        $param_String_3 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Three strings are read in order and passed in the same order, so the meaning of each
      // position is fixed by the interface method.
      server.deleteDocument ($param_String_1, $param_String_2, $param_String_3);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 2: {
    
        java.util.Map $param_Map_1;
        java.lang.String $param_String_2;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        // The map arrives as whatever Map implementation the caller serialized; only the cast to
        // Map is checked here.
        $param_Map_1 = (java.util.Map)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.deleteDocumentByProperties ($param_Map_1, $param_String_2);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 3: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
        java.lang.String $param_String_3;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
        $param_String_3 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Same argument shape as case 1 but a different server method, so only the case number
      // separates the two.
      server.deleteDocumentByProperty ($param_String_1, $param_String_2, $param_String_3);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 4: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.deleteRefinementConfig ($param_String_1, $param_String_2);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 5: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.endSession ($param_String_1, $param_String_2);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 6: {
    
        java.lang.String $param_String_1;
        java.lang.Throwable $param_Throwable_2;
        java.lang.String $param_String_3;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        // A Throwable argument is deserialized like any other object, so its class must be
        // loadable here or ClassNotFoundException turns into an UnmarshalException.
        $param_Throwable_2 = (java.lang.Throwable)in.readObject();
        $param_String_3 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.reportException ($param_String_1, $param_Throwable_2, $param_String_3);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 7: {
    
        atg.repository.search.indexing.SerializableContext $param_SerializableContext_1;
        java.lang.String $param_String_2;
        java.lang.String $param_String_3;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        // SerializableContext must be loadable on this side for the argument to be read.
        $param_SerializableContext_1 = (atg.repository.search.indexing.SerializableContext)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
        $param_String_3 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.submitDocument ($param_SerializableContext_1, $param_String_2, $param_String_3);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    
    case 8: {
    
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
      try {
        java.io.ObjectInput in = call.getInputStream();
        
        $param_String_1 = (java.lang.String)in.readObject();
        $param_String_2 = (java.lang.String)in.readObject();
      } catch (java.io.IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (java.lang.ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Last entry of operations; any opnum above 8 falls to the default case.
      server.submitRefinementConfig ($param_String_1, $param_String_2);
      try {
        call.getResultStream(true);
      } catch (java.io.IOException ie) {
        throw new MarshalException("error marshalling return", ie);
      }
      
      break;
    }

    default:
      // Reached only when a non-negative opnum lies outside 0 to 8, since the hash chain only
      // produces those numbers.
      throw new UnmarshalException("invalid method number");
    }

  }

  // operations indexed by method number
  private static final Operation[] operations = {new Operation("void cancelSession(java.lang.String, java.lang.String)"), new Operation("void deleteDocument(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void deleteDocumentByProperties(java.util.Map, java.lang.String)"), new Operation("void deleteDocumentByProperty(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void deleteRefinementConfig(java.lang.String, java.lang.String)"), new Operation("void endSession(java.lang.String, java.lang.String)"), new Operation("void reportException(java.lang.String, java.lang.Throwable, java.lang.String)"), new Operation("void submitDocument(atg.repository.search.indexing.SerializableContext, java.lang.String, java.lang.String)"), new Operation("void submitRefinementConfig(java.lang.String, java.lang.String)")};

// Stored hashcode 
  private static final long interfaceHash = 1613647355853070893L;
}
