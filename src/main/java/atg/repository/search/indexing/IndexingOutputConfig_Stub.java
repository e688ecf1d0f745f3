/*
 * Acts as the client-side Java RMI proxy for RemoteIndexingOutputConfig, turning each of its five
 * interface calls into a remote invocation through the inherited RemoteRef. The static initializer
 * checks once whether RemoteRef offers the reflective invoke(Remote, Method, Object[], long) form.
 * If it does, each call passes a cached Method and a per-method hash. Otherwise calls use the
 * newCall/invoke/done sequence, which writes arguments to the call stream by hand and names the
 * method by its index in the operations table plus the interface hash. Both paths translate
 * exceptions the same way: runtime, remote and declared indexing exceptions pass through, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

//-------------------------------------
// This class implements the following interfaces:
//   interface atg.repository.search.indexing.RemoteIndexingOutputConfig
//   interface java.rmi.Remote
//-------------------------------------

public final class IndexingOutputConfig_Stub
  extends RemoteStub
  implements RemoteIndexingOutputConfig, Remote {

  /**
   * Table for the stream-based path; the position of each entry is the operation number its method
   * passes to newCall, so bulkLoad sits at 0, cancelBulkLoad at 1, cancelIncrementalUpdate at 2,
   * postIndexingCleanup at 3 and processQueuedIncrementalUpdates at 4, and reordering the entries
   * would break that pairing.
   */
  private static final Operation[] operations = {
      new Operation("atg.repository.search.indexing.LoaderResults bulkLoad(java.lang.String, java.lang.String, java.lang.String, atg.search.index.IndexInfo)"),
    new Operation("boolean cancelBulkLoad()"),
    new Operation("boolean cancelIncrementalUpdate()"),
    new Operation("void postIndexingCleanup(boolean, atg.repository.search.indexing.LoaderResults)"),
    new Operation("atg.repository.search.indexing.LoaderResults processQueuedIncrementalUpdates(java.lang.String, java.lang.String, java.lang.String, atg.search.index.IndexInfo)")
  };

  /**
   * Interface hash for stream-based calls; the methods below pass the same value as a literal to
   * newCall instead of reading this field.
   */
  private static final long interfaceHash = 434323078389293830L;

  /**
   * Fixes the serialized form version of this stub class, which is written whenever the stub
   * itself is passed between virtual machines.
   */
  private static final long serialVersionUID = 2;

  /**
   * Set only in the static initializer: true when RemoteRef has the reflective invoke and every
   * Method below was found; each remote method checks it to pick its path.
   */
  private static boolean useNewInvoke;
  /**
   * Method handles used only on the reflective path, each looked up on the remote interface with
   * its exact parameter types.
   */
  private static java.lang.reflect.Method $method_bulkLoad_0;
  private static java.lang.reflect.Method $method_cancelBulkLoad_1;
  private static java.lang.reflect.Method $method_cancelIncrementalUpdate_2;
  private static java.lang.reflect.Method $method_postIndexingCleanup_3;
  private static java.lang.reflect.Method $method_processQueuedIncrementalUpdates_4;

  // lazily resolved class references
  static Class class$java$rmi$server$RemoteRef;
  /**
   * Class caches filled through class$ after a null check, so each name is loaded once; String,
   * which appears in six parameter slots, is looked up only the first time.
   */
  static Class class$java$rmi$Remote;
  static Class class$java$lang$reflect$Method;
  static Class array$Ljava$lang$Object;
  static Class class$atg$repository$search$indexing$RemoteIndexingOutputConfig;
  static Class class$java$lang$String;
  static Class class$atg$search$index$IndexInfo;
  static Class class$atg$repository$search$indexing$LoaderResults;
  
  static {
    try {
      Class remoteRefClass = (class$java$rmi$server$RemoteRef != null)
        ? class$java$rmi$server$RemoteRef
        : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"));
      // If RemoteRef lacks this invoke overload, getMethod throws NoSuchMethodException and the
      // catch below selects the stream-based path.
      remoteRefClass.getMethod("invoke", (class$java$rmi$Remote != null) ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote")), (class$java$lang$reflect$Method != null) ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), Long.TYPE);
      // Set before the Method lookups, so a NoSuchMethodException from any later lookup still
      // reaches the catch, which clears the flag again.
      useNewInvoke = true;
      Class configClass = (class$atg$repository$search$indexing$RemoteIndexingOutputConfig != null)
        ? class$atg$repository$search$indexing$RemoteIndexingOutputConfig
        : (class$atg$repository$search$indexing$RemoteIndexingOutputConfig = class$("atg.repository.search.indexing.RemoteIndexingOutputConfig"));
      // The parameter types must match the interface declaration exactly, three Strings then
      // IndexInfo, or getMethod fails and the whole stub falls back to streams.
      $method_bulkLoad_0 = configClass.getMethod("bulkLoad", (class$java$lang$String != null) ? class$java$lang$String : 
	  	(class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : 
		(class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : 
		(class$java$lang$String = class$("java.lang.String")),
		(class$atg$search$index$IndexInfo != null) ? class$atg$search$index$IndexInfo : 
		(class$atg$search$index$IndexInfo = class$("atg.search.index.IndexInfo")));
      $method_cancelBulkLoad_1 = 
      ((class$atg$repository$search$indexing$RemoteIndexingOutputConfig != null) ? class$atg$repository$search$indexing$RemoteIndexingOutputConfig : 
	  	(class$atg$repository$search$indexing$RemoteIndexingOutputConfig = class$("atg.repository.search.indexing.RemoteIndexingOutputConfig")))
        .getMethod("cancelBulkLoad", new Class[0]);
      $method_cancelIncrementalUpdate_2 = 
      ((class$atg$repository$search$indexing$RemoteIndexingOutputConfig != null) ? class$atg$repository$search$indexing$RemoteIndexingOutputConfig : 
	  	(class$atg$repository$search$indexing$RemoteIndexingOutputConfig =	class$("atg.repository.search.indexing.RemoteIndexingOutputConfig")))
        .getMethod("cancelIncrementalUpdate", new Class[0]);
      // The boolean parameter is looked up with Boolean.TYPE, the primitive type, not the Boolean
      // wrapper class.
      $method_postIndexingCleanup_3 = 
      ((class$atg$repository$search$indexing$RemoteIndexingOutputConfig != null) ? class$atg$repository$search$indexing$RemoteIndexingOutputConfig : 
	  	(class$atg$repository$search$indexing$RemoteIndexingOutputConfig = class$("atg.repository.search.indexing.RemoteIndexingOutputConfig")))
        .getMethod("postIndexingCleanup", Boolean.TYPE, (class$atg$repository$search$indexing$LoaderResults != null) ? class$atg$repository$search$indexing$LoaderResults : 
		(class$atg$repository$search$indexing$LoaderResults = class$("atg.repository.search.indexing.LoaderResults")));
      $method_processQueuedIncrementalUpdates_4 = 
      ((class$atg$repository$search$indexing$RemoteIndexingOutputConfig != null) ? class$atg$repository$search$indexing$RemoteIndexingOutputConfig : 
	  	(class$atg$repository$search$indexing$RemoteIndexingOutputConfig = class$("atg.repository.search.indexing.RemoteIndexingOutputConfig")))
	  	.getMethod("processQueuedIncrementalUpdates", (class$java$lang$String != null) ? class$java$lang$String : 
		(class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : 
		(class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : 
		(class$java$lang$String = class$("java.lang.String")), (class$atg$search$index$IndexInfo != null) ? class$atg$search$index$IndexInfo : (class$atg$search$index$IndexInfo = class$("atg.search.index.IndexInfo")));
     
    } catch (NoSuchMethodException e) {
      // Only NoSuchMethodException is caught; a class that cannot be loaded surfaces as
      // NoClassDefFoundError from class$ and fails class initialization.
      useNewInvoke = false;
    }
  }

  public IndexingOutputConfig_Stub()
  {
  }

  /**
   * Binds the stub to the given RemoteRef, which every remote method below uses for its calls.
   */
  public IndexingOutputConfig_Stub(RemoteRef pRef)
  {
    super(pRef);
  }

  public LoaderResults bulkLoad(String pArg1, String pArg2, String pArg3, IndexInfo pIndexInfo) throws IndexingException, RemoteException
  {
    try
    {
      // Reflective path: the arguments go as an Object array, and the reference does the
      // marshalling, the call and the cleanup itself.
      if (useNewInvoke)
      {
        return (LoaderResults)ref.invoke(this, $method_bulkLoad_0, new Object[] { pArg1, pArg2, pArg3, pIndexInfo }, -7997717478860742271L);
      }

      // Stream-based path; operation 0 selects bulkLoad in the operations table.
      RemoteCall call = ref.newCall(this, operations, 0, 434323078389293830L);

      try
      {
        // Arguments are written in declaration order, the same order as the reflective path's
        // Object array.
        ObjectOutput out = call.getOutputStream();
        out.writeObject(pArg1);
        out.writeObject(pArg2);
        out.writeObject(pArg3);
        out.writeObject(pIndexInfo);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }

      // Sends the marshalled call; the result stream is read only after this returns.
      ref.invoke(call);

      try
      {
        // An IOException or ClassNotFoundException while reading the reply becomes an
        // UnmarshalException, which is a RemoteException and so passes the outer catches
        // unchanged.
        Object result = call.getInputStream().readObject();
        return (LoaderResults)result;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        // Releases the call once the reply has been read or has failed to read.
        ref.done(call);
      }
    }
	catch (RuntimeException e)
    {
      // The catch order matters: runtime, remote and indexing exceptions are rethrown as they are,
      // so only other checked exceptions reach the UnexpectedException wrapper.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (IndexingException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean cancelBulkLoad() throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The reflective invoke returns the result boxed as a Boolean, unwrapped here; null stands
        // in for the argument array because the method takes no parameters.
        Object result = ref.invoke(this, $method_cancelBulkLoad_1, null, 5404201610800812859L);
        return ((Boolean)result).booleanValue();
      }

      // Operation 1 in the table; with no arguments to write, the call is invoked at once.
      Object call = ref.newCall(this, operations, 1, 434323078389293830L);

      ref.invoke((RemoteCall)call);

      try
      {
        // On the stream path the reply is a primitive boolean, read directly rather than as an
        // object.
        return ((RemoteCall)call).getInputStream().readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        ref.done((RemoteCall)call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // This method declares no IndexingException, so any checked exception other than
      // RemoteException is wrapped here.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean cancelIncrementalUpdate() throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Object result = ref.invoke(this, $method_cancelIncrementalUpdate_2, null, -1232707233816494146L);
        return ((Boolean)result).booleanValue();
      }

      // Operation 2 in the table; apart from its number and hash, this method follows
      // cancelBulkLoad step for step.
      Object call = ref.newCall(this, operations, 2, 434323078389293830L);

      ref.invoke((RemoteCall)call);

      try
      {
        return ((RemoteCall)call).getInputStream().readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        ref.done((RemoteCall)call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Loads a class by name for the static caches, turning ClassNotFoundException into
   * NoClassDefFoundError, an Error that a static initializer is allowed to throw.
   */
  static java.lang.Class class$(String pClassName)
  {
    try
    {
      return Class.forName(pClassName);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void postIndexingCleanup(boolean pFlag, LoaderResults pLoaderResults) throws IndexingException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The flag is boxed into the argument array, and the method returns void, so the result of
        // invoke is ignored.
        ref.invoke(this, $method_postIndexingCleanup_3, new Object[] { Boolean.valueOf(pFlag), pLoaderResults }, -9102489823226251066L);
        return;
      }

      RemoteCall call = ref.newCall(this, operations, 3, 434323078389293830L);

      try
      {
        ObjectOutput out = call.getOutputStream();
        // The flag goes out as a primitive, followed by the results object; no reply is read
        // because the method returns nothing.
        out.writeBoolean(pFlag);
        out.writeObject(pLoaderResults);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (IndexingException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public LoaderResults processQueuedIncrementalUpdates(String pArg1, String pArg2, String pArg3, IndexInfo pIndexInfo) throws IndexingException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // Same argument shape and handling as bulkLoad, but with this method's own Method handle
        // and hash.
        return (LoaderResults)ref.invoke(this, $method_processQueuedIncrementalUpdates_4, new Object[] { pArg1, pArg2, pArg3, pIndexInfo }, -6747992064278202635L);
      }

      // Operation 4 in the table; the rest of the stream path follows bulkLoad step for step.
      RemoteCall call = ref.newCall(this, operations, 4, 434323078389293830L);

      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(pArg1);
        out.writeObject(pArg2);
        out.writeObject(pArg3);
        out.writeObject(pIndexInfo);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      try
      {
        Object result = call.getInputStream().readObject();
        return (LoaderResults)result;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (IndexingException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
