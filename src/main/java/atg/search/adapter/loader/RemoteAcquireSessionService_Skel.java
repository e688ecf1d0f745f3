/*
 * Server-side RMI skeleton: it takes a remote call meant for a RemoteAcquireSessionService, reads
 * the arguments from the call's input stream, invokes the matching method on the target object and
 * writes any return value back. A call names its method in one of two ways: by a method hash,
 * which dispatch maps to an operation number, or by an operation number sent with the interface
 * hash. The operations table lists the fifteen signatures in the same order as the switch cases in
 * dispatch. The class keeps no per-call state, since everything lives in locals of dispatch.
 */
package atg.search.adapter.loader;

import atg.search.core.SynchronizationCallback;
import atg.search.index.IndexInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Holds only static constants, so a single instance can dispatch calls for whatever target object
 * is passed to dispatch.
 */
public final class RemoteAcquireSessionService_Skel implements Skeleton {

   /**
    * Method signatures indexed by operation number; each entry's position must stay aligned with
    * the case of the same number in dispatch, or a call would run the wrong method.
    */
   private static final Operation[] operations;

   static {
      // Entries run alphabetically by method name, and each entry's position is its operation
      // number; for example getMode sits at position 6 and is served by case 6.
      operations = new Operation[] {new Operation("void addSynchronizationCallback(atg.search.core.SynchronizationCallback, java.lang.String)"), new Operation("java.lang.Object getAttribute(java.lang.String, java.lang.String)"), new Operation("java.lang.String getContentSourceId(java.lang.String)"), new Operation("java.lang.String getCustomizationItemInfoId(java.lang.String)"), new Operation("atg.search.index.IndexInfo getIndexInfo(java.lang.String)"), new Operation("java.lang.String getLastUpdatedIndexIdForContentSource(java.lang.String)"), new Operation("atg.search.adapter.loader.AcquireSessionMode getMode(java.lang.String)"), new Operation("java.lang.String getNewIndexId(java.lang.String)"), new Operation("java.lang.String getProjectId(java.lang.String)"), new Operation("java.lang.String getProjectsCurrentIndexId(java.lang.String)"), new Operation("atg.search.adapter.loader.AcquireSessionStatus getStatus(java.lang.String)"), new Operation("void notify(atg.search.adapter.loader.AcquireSessionStatus, java.lang.String)"), new Operation("void notifyError(java.lang.Exception, boolean, java.lang.String, java.lang.String)"), new Operation("atg.search.adapter.loader.LoaderCommandResponse processCommand(atg.search.adapter.loader.LoaderCommand, java.lang.String)"), new Operation("void setAttribute(java.lang.String, java.lang.Object, java.lang.String)")};
   }

   /**
    * Interface hash expected when a call arrives with a non-negative operation number; dispatch
    * compares the hash argument against this same value.
    */
   private static final long interfaceHash = -168289835200974475L;


   /**
    * Needs no configuration because all lookup data is static.
    */
   public RemoteAcquireSessionService_Skel() {
   }

   public Operation[] getOperations() {
      // Returns a copy of the array, so callers can reorder or replace entries without disturbing
      // the shared table that defines the numbering.
      return operations.clone();
   }

   /**
    * Resolves the operation number, casts obj to RemoteAcquireSessionService, then for the chosen
    * case unmarshals the arguments, releases the input stream, invokes the server method and
    * marshals the result. Exceptions thrown by the server method are not caught here and leave
    * dispatch unchanged. ClassCastExceptions from the casts do the same, since each read block
    * catches only IOException and ClassNotFoundException.
    */
   public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
      // a negative operation number means the method is identified by its hash
      if(opnum < 0) {
         // Each recognised method hash is translated to the position of its signature in
         // operations; for example a hash of 3716470608437306426L yields opnum 1, which the switch
         // then handles as getAttribute.
         if(hash == -7781797889382200917L) {
            opnum = 0;
         } else if(hash == 3716470608437306426L) {
            opnum = 1;
         } else if(hash == -6904612616594856000L) {
            opnum = 2;
         } else if(hash == 7879118771170814864L) {
            opnum = 3;
         } else if(hash == 4770995232358676340L) {
            opnum = 4;
         } else if(hash == -2427807952994116240L) {
            opnum = 5;
         } else if(hash == 5828374221912036106L) {
            opnum = 6;
         } else if(hash == -5359118107872475837L) {
            opnum = 7;
         } else if(hash == 6521741511031091145L) {
            opnum = 8;
         } else if(hash == -3979235878837519760L) {
            opnum = 9;
         } else if(hash == 1456625326685050053L) {
            opnum = 10;
         } else if(hash == 2157411230207652672L) {
            opnum = 11;
         } else if(hash == -3727690943078992499L) {
            opnum = 12;
         } else if(hash == 6214283937879116082L) {
            opnum = 13;
         } else {
            // The last hash gets its own check, so any hash not matched in the chain is rejected
            // before opnum is used, ending the call with UnmarshalException.
            if(hash != -4171484002045100433L) {
               throw new UnmarshalException("invalid method hash");
            }

            opnum = 14;
         }
      } else if(hash != -168289835200974475L) {
         throw new SkeletonMismatchException("interface hash mismatch");
      }

      // The cast comes after hash resolution, so a bad hash is reported before a wrong target type
      // would be.
      RemoteAcquireSessionService server = (RemoteAcquireSessionService)obj;
      // Argument holders shared across cases, each assigned before use; lastStringParam is simply
      // the final String argument of the two- and three-argument methods.
      String stringParam;
      Object objectParam;
      SynchronizationCallback callback;
      String lastStringParam;
      ObjectInput in;
      // Every case follows the same order: read all arguments, release the input stream in
      // finally, call the server, then request the result stream.
      switch(opnum) {
      case 0:
         try {
            in = call.getInputStream();
            // Arguments are read in the order of the method's parameters; the stream carries no
            // names, so the sender must write them in exactly this order.
            callback = (SynchronizationCallback)in.readObject();
            lastStringParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            // Runs before the server method is invoked, so the input stream is released whether
            // the reads succeed or throw.
            call.releaseInputStream();
         }

         server.addSynchronizationCallback(callback, lastStringParam);

         try {
            // Void method: the result stream is still requested with true to mark a normal return,
            // but nothing is written to it.
            call.getResultStream(true);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 1:
         try {
            in = call.getInputStream();
            // Both Strings are read as objects, so either may arrive as null and is passed to
            // getAttribute unchanged.
            stringParam = (String)in.readObject();
            lastStringParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         Object attribute = server.getAttribute(stringParam, lastStringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            // The attribute is written as a single object; if getAttribute returned null, a null
            // reference is serialized.
            out.writeObject(attribute);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Cases 2 through 10 all take one String argument and return one object, differing only in
      // the server method called and the declared result type.
      case 2:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String contentSourceId = server.getContentSourceId(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(contentSourceId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 3:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String customizationItemInfoId = server.getCustomizationItemInfoId(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(customizationItemInfoId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 4:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         IndexInfo indexInfo = server.getIndexInfo(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            // writeObject needs the runtime class of the result to be serializable; a
            // NotSerializableException is an IOException and so surfaces as MarshalException.
            out.writeObject(indexInfo);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 5:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String lastUpdatedIndexId = server.getLastUpdatedIndexIdForContentSource(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(lastUpdatedIndexId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 6:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         AcquireSessionMode mode = server.getMode(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(mode);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 7:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String newIndexId = server.getNewIndexId(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(newIndexId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 8:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String projectId = server.getProjectId(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(projectId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 9:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         String projectsCurrentIndexId = server.getProjectsCurrentIndexId(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(projectsCurrentIndexId);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 10:
         try {
            ObjectInput input = call.getInputStream();
            stringParam = (String)input.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         AcquireSessionStatus status = server.getStatus(stringParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(status);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 11:
         AcquireSessionStatus statusParam;
         String notifyParam;
         try {
            in = call.getInputStream();
            // The status comes first and then the String, matching the parameter order in the
            // notify signature.
            statusParam = (AcquireSessionStatus)in.readObject();
            notifyParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         server.notify(statusParam, notifyParam);

         try {
            call.getResultStream(true);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 12:
         Exception exception;
         boolean flag;
         String errorParam;
         String lastErrorParam;
         try {
            in = call.getInputStream();
            // The exception is deserialized as an object, so its concrete class must be loadable
            // on this side; if it is not, the ClassNotFoundException is wrapped in
            // UnmarshalException.
            exception = (Exception)in.readObject();
            // The boolean is read as a primitive with readBoolean, not readObject, so the sender
            // must write it as a primitive; any other encoding would misalign the two String reads
            // that follow.
            flag = in.readBoolean();
            errorParam = (String)in.readObject();
            lastErrorParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         server.notifyError(exception, flag, errorParam, lastErrorParam);

         try {
            call.getResultStream(true);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 13:
         LoaderCommand command;
         String commandParam;
         try {
            in = call.getInputStream();
            command = (LoaderCommand)in.readObject();
            commandParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // The response is sent back only after processCommand returns; an exception from
         // processCommand skips the result stream entirely and propagates out of dispatch.
         LoaderCommandResponse response = server.processCommand(command, commandParam);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeObject(response);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 14:
         try {
            in = call.getInputStream();
            stringParam = (String)in.readObject();
            // The middle argument is read without a cast, so any deserializable value, including
            // null, is passed to setAttribute as its Object parameter.
            objectParam = in.readObject();
            lastStringParam = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         server.setAttribute(stringParam, objectParam, lastStringParam);

         try {
            call.getResultStream(true);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Reached only by a non-negative opnum outside 0 to 14 whose interface hash matched, e.g.
      // opnum 15; numbers resolved from a method hash always fall within that range.
      default:
         throw new UnmarshalException("invalid method number");
      }
   }
}
