/*
 * Client-side RMI stub for RemoteCustomizationInvoker: each interface method sends its arguments
 * to the remote object behind the inherited RemoteRef and returns the remote result, cast to the
 * declared type. The static initializer decides once per class load which of two call paths every
 * method takes. One path is RemoteRef.invoke with a reflected Method and a per-method hash. The
 * other opens a RemoteCall by operation index, writes the arguments, reads the result and releases
 * the call. Failures in the remote layer surface as RemoteException subclasses, while declared
 * application exceptions pass through unchanged.
 */
package atg.search.adapter.customization;

import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Final, so no subclass can alter how calls are forwarded; every method reaches the server only
 * through this.ref, the RemoteRef kept by RemoteObject.
 */
public final class RemoteCustomizationInvokerService_Stub
  extends RemoteStub
  implements RemoteCustomizationInvoker, Remote
{
  /**
   * Descriptors for the stream path, indexed by the opnum each method passes to newCall: index 0
   * is acquireCustomizations and index 13 is isAutoApplyAll, fourteen entries in all. The order
   * must stay in step with those indices, because inserting an entry shifts every later method
   * onto the wrong signature. The two getDisplayName overloads are told apart on this path only by
   * their positions 6 and 7.
   */
  private static final Operation[] operations = {
    new Operation("atg.search.adapter.loader.AcquireSessionStatus acquireCustomizations(java.lang.String, java.lang.String, java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"), 
    new Operation("atg.search.adapter.customization.CompareCustomCommandResult checkCommandChanged(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType, atg.search.adapter.loader.command.CustomizationItemCommand)"), 
    new Operation("java.util.List enumerateAutoApplyCustomizationItemsByTypeAndProject(atg.search.adapter.customization.CustomizationType, java.lang.String, java.lang.String)"), 
    new Operation("java.util.List enumerateCustomizationItems(java.lang.String)"), 
    new Operation("java.util.List enumerateCustomizationItemsByType(atg.search.adapter.customization.CustomizationType, java.lang.String)"), 
    new Operation("atg.search.adapter.customization.CustomizationType getCustomizationType(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"), 
    new Operation("java.lang.String getDisplayName(java.lang.String)"), 
    new Operation("java.lang.String getDisplayName(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"), 
    new Operation("java.lang.String getId(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"), 
    new Operation("java.lang.String getLocalizedDisplayName(java.util.Locale, java.lang.String)"), 
    new Operation("java.util.Collection getSupportedCustomizationTypes(java.lang.String)"), 
    new Operation("long getTimestamp(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"), 
    new Operation("boolean hasCustomizationItem(atg.search.adapter.customization.CustomizationType, java.lang.String, java.lang.String)"), 
    new Operation("boolean isAutoApplyAll(java.lang.String)") };
  
  /**
   * Interface hash for stream-path calls, checked against the remote side's interface. Each
   * newCall below passes this same value as a literal, so the field and all fourteen literals must
   * be kept equal.
   */
  private static final long interfaceHash = 3941666972646446138L;
  /**
   * Stubs are serialized when passed between JVMs, so the receiving side needs a class with this
   * same value or deserialization fails with InvalidClassException.
   */
  private static final long serialVersionUID = 2L;
  /**
   * Set only in the static initializer and read by every method: true routes calls through
   * RemoteRef.invoke(Remote, Method, Object[], long), false through newCall, invoke and done.
   * Class initialization finishes before any instance method runs, so every call sees the final
   * value.
   */
  private static boolean useNewInvoke;
  /**
   * Reflected interface methods for the reflective invoke, numbered like the operations table.
   * They stay null if the probe finds no reflective invoke; after a failed later lookup, the ones
   * already assigned are kept but unused because useNewInvoke is then false.
   */
  private static Method $method_acquireCustomizations_0;
  private static Method $method_checkCommandChanged_1;
  private static Method $method_enumerateAutoApplyCustomizationItemsByTypeAndProject_2;
  private static Method $method_enumerateCustomizationItems_3;
  private static Method $method_enumerateCustomizationItemsByType_4;
  private static Method $method_getCustomizationType_5;
  /**
   * First of the two getDisplayName overloads, the one taking a single String; the next field
   * holds the (String, String, CustomizationType) form. Separate fields are what let the
   * reflective path send the right overload.
   */
  private static Method $method_getDisplayName_6;
  private static Method $method_getDisplayName_7;
  private static Method $method_getId_8;
  private static Method $method_getLocalizedDisplayName_9;
  private static Method $method_getSupportedCustomizationTypes_10;
  private static Method $method_getTimestamp_11;
  private static Method $method_hasCustomizationItem_12;
  private static Method $method_isAutoApplyAll_13;
  /**
   * Class objects cached by the conditional expressions in the static initializer: each reference
   * loads the class through classForName while the field is still null and reuses it afterwards,
   * so String is loaded once though it is named many times.
   */
  static Class $class$java$rmi$server$RemoteRef;
  static Class $class$java$rmi$Remote;
  static Class $class$java$lang$reflect$Method;
  /**
   * Holds the class of Object[], loaded by its JVM binary name "[Ljava.lang.Object;", which is the
   * form Class.forName accepts for array types.
   */
  static Class $class$$$Ljava$lang$Object;
  static Class $class$atg$search$adapter$customization$RemoteCustomizationInvoker;
  static Class $class$java$lang$String;
  static Class $class$atg$search$adapter$customization$CustomizationType;
  static Class $class$atg$search$adapter$loader$command$CustomizationItemCommand;
  static Class $class$java$util$Locale;
  
  static
  {
    // Probe: getMethod finds invoke(Remote, Method, Object[], long) only if the runtime's
    // RemoteRef declares it; Long.TYPE is the primitive long. If the method is absent,
    // NoSuchMethodException jumps straight to the catch and every Method field stays null.
    try
    {
      ($class$java$rmi$server$RemoteRef != null ? $class$java$rmi$server$RemoteRef : ($class$java$rmi$server$RemoteRef = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { $class$java$rmi$Remote != null ? $class$java$rmi$Remote : ($class$java$rmi$Remote = classForName("java.rmi.Remote")), $class$java$lang$reflect$Method != null ? $class$java$lang$reflect$Method : ($class$java$lang$reflect$Method = classForName("java.lang.reflect.Method")), $class$$$Ljava$lang$Object != null ? $class$$$Ljava$lang$Object : ($class$$$Ljava$lang$Object = classForName("[Ljava.lang.Object;")), Long.TYPE });
      
      // Set before the interface lookups, so a NoSuchMethodException from any of them still
      // reaches the catch and turns the flag off for all methods, not only for the one whose
      // lookup failed.
      useNewInvoke = true;
      // Each lookup names the interface method with its parameter types in declared order.
      // getMethod matches exactly, so changing a parameter type or order in
      // RemoteCustomizationInvoker without changing the matching lookup here makes it throw.
      $method_acquireCustomizations_0 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("acquireCustomizations", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")) });
      
      $method_checkCommandChanged_1 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("checkCommandChanged", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")), $class$atg$search$adapter$loader$command$CustomizationItemCommand != null ? $class$atg$search$adapter$loader$command$CustomizationItemCommand : ($class$atg$search$adapter$loader$command$CustomizationItemCommand = classForName("atg.search.adapter.loader.command.CustomizationItemCommand")) });
      
      $method_enumerateAutoApplyCustomizationItemsByTypeAndProject_2 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("enumerateAutoApplyCustomizationItemsByTypeAndProject", new Class[] { $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_enumerateCustomizationItems_3 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("enumerateCustomizationItems", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_enumerateCustomizationItemsByType_4 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("enumerateCustomizationItemsByType", new Class[] { $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_getCustomizationType_5 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getCustomizationType", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")) });
      
      $method_getDisplayName_6 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getDisplayName", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_getDisplayName_7 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getDisplayName", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")) });
      
      $method_getId_8 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getId", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")) });
      
      $method_getLocalizedDisplayName_9 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getLocalizedDisplayName", new Class[] { $class$java$util$Locale != null ? $class$java$util$Locale : ($class$java$util$Locale = classForName("java.util.Locale")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_getSupportedCustomizationTypes_10 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getSupportedCustomizationTypes", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_getTimestamp_11 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("getTimestamp", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")) });
      
      $method_hasCustomizationItem_12 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("hasCustomizationItem", new Class[] { $class$atg$search$adapter$customization$CustomizationType != null ? $class$atg$search$adapter$customization$CustomizationType : ($class$atg$search$adapter$customization$CustomizationType = classForName("atg.search.adapter.customization.CustomizationType")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")), $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
      
      $method_isAutoApplyAll_13 = ($class$atg$search$adapter$customization$RemoteCustomizationInvoker != null ? $class$atg$search$adapter$customization$RemoteCustomizationInvoker : ($class$atg$search$adapter$customization$RemoteCustomizationInvoker = classForName("atg.search.adapter.customization.RemoteCustomizationInvoker"))).getMethod("isAutoApplyAll", new Class[] { $class$java$lang$String != null ? $class$java$lang$String : ($class$java$lang$String = classForName("java.lang.String")) });
    }
    catch (NoSuchMethodException e)
    {
      // From here on every method uses the operations table, the interface hash and explicit
      // argument streams instead of the reflected Methods.
      useNewInvoke = false;
    }
  }
  
  /**
   * A stub built this way has no ref to call through until one is set, as RemoteObject's
   * serialization does when a stub is read from a stream.
   */
  public RemoteCustomizationInvokerService_Stub() {}
  
  public RemoteCustomizationInvokerService_Stub(RemoteRef paramRemoteRef)
  {
    // Keeps the reference that locates the remote object; every remote method in this class calls
    // through it.
    super(paramRemoteRef);
  }
  
  /**
   * Sends four Strings and a CustomizationType and returns the server's AcquireSessionStatus. It
   * is the only method here that passes AdapterException through unchanged, alongside
   * CustomizationItemNotFoundException.
   */
  public AcquireSessionStatus acquireCustomizations(String paramString1, String paramString2, String paramString3, String paramString4, CustomizationType paramCustomizationType)
    throws AdapterException, CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      // The branch is fixed for the life of the class, so one JVM never mixes the two paths
      // between calls.
      if (useNewInvoke) {
        // The arguments go as an Object[] in parameter order and RemoteRef marshals them. The long
        // is this method's hash, which the remote side uses to pick the method, so it must change
        // whenever the signature does. A result of some other type fails the cast with
        // ClassCastException, which the RuntimeException catch rethrows as is.
        return (AcquireSessionStatus)this.ref.invoke(this, $method_acquireCustomizations_0, new Object[] { paramString1, paramString2, paramString3, paramString4, paramCustomizationType }, 8794058689614465679L);
      }
      // Stream path: opnum 0 selects operations[0], the acquireCustomizations descriptor, and the
      // long equals interfaceHash.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 0, 3941666972646446138L);
      try
      {
        // Arguments are written with writeObject strictly in parameter order, because the
        // receiving side reads them back by position. Swapping two of the String writes would
        // quietly swap their meanings instead of failing.
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramString3);
        localObjectOutput.writeObject(paramString4);
        localObjectOutput.writeObject(paramCustomizationType);
      }
      catch (IOException localIOException1)
      {
        // Any IOException while writing, such as NotSerializableException for an argument, becomes
        // MarshalException; that is a RemoteException, so the outer catches rethrow it unchanged.
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      // Sends the call and waits for the reply; an exception thrown by the server is rethrown here
      // by the RemoteRef, which is how the declared application exceptions reach the catches
      // below.
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // Reads the single returned object and casts it; a null result passes the cast and is
        // returned as null.
        return (AcquireSessionStatus)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        // A stream failure while reading the reply becomes UnmarshalException, again a
        // RemoteException.
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        // Raised when the reply names a class this JVM cannot load, for example a result subclass
        // missing from the client classpath; it is reported the same way as a stream failure.
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        // Releases the call whether reading succeeded or threw, so the connection is freed on both
        // outcomes; this point is reached only after ref.invoke returned normally.
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      // Catch order matters: RuntimeException and RemoteException come first, so they escape
      // unwrapped, then each declared application exception, and only an undeclared checked
      // exception is left to wrap. MarshalException, UnmarshalException and the rest of the
      // RemoteException family therefore pass through here as themselves.
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (AdapterException localAdapterException)
    {
      throw localAdapterException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      // Any remaining checked exception is wrapped in UnexpectedException, itself a
      // RemoteException, so the method throws only the checked types it declares.
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends two Strings, a CustomizationType and a CustomizationItemCommand and returns the server's
   * CompareCustomCommandResult; CustomizationItemNotFoundException is the only application
   * exception passed through.
   */
  public CompareCustomCommandResult checkCommandChanged(String paramString1, String paramString2, CustomizationType paramCustomizationType, CustomizationItemCommand paramCustomizationItemCommand)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Reflective path with this method's own hash; the hash, not the opnum, is what identifies
        // checkCommandChanged on this path.
        return (CompareCustomCommandResult)this.ref.invoke(this, $method_checkCommandChanged_1, new Object[] { paramString1, paramString2, paramCustomizationType, paramCustomizationItemCommand }, -8248324039086418208L);
      }
      // Opnum 1 selects the checkCommandChanged descriptor, whose four parameters match the four
      // writes below.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 1, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramCustomizationType);
        // The command is written last. If it cannot be serialized, writeObject throws
        // NotSerializableException, an IOException, and the call ends as MarshalException.
        localObjectOutput.writeObject(paramCustomizationItemCommand);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (CompareCustomCommandResult)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Loads a class by name for the Class cache, using the loader that defined this stub. A missing
   * class is rethrown as NoClassDefFoundError; because that is an Error, the catch for
   * NoSuchMethodException does not stop it, class initialization fails, and the stub class cannot
   * be used at all.
   */
  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
  
  /**
   * Sends a CustomizationType and then two Strings, so here the type comes first, unlike
   * getCustomizationType, and returns the server's raw List.
   */
  public List enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType paramCustomizationType, String paramString1, String paramString2)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Only the Method object and the hash matter on this path; the operations table and opnum
        // play no part.
        return (List)this.ref.invoke(this, $method_enumerateAutoApplyCustomizationItemsByTypeAndProject_2, new Object[] { paramCustomizationType, paramString1, paramString2 }, 1042324081770334827L);
      }
      // Opnum 2 must stay equal to this method's position in operations, or the remote side is
      // told a different signature.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 2, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramCustomizationType);
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // The cast checks only that the result is a List; its elements are unchecked, so a wrong
        // element type surfaces only when the caller casts an element.
        return (List)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends one String and returns a List. Only RemoteException is declared, so a checked
   * application exception from the server is not rethrown as itself but reaches the final catch.
   */
  public List enumerateCustomizationItems(String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (List)this.ref.invoke(this, $method_enumerateCustomizationItems_3, new Object[] { paramString }, 1371968354930923067L);
      }
      // Opnum 3 selects the one-argument enumerateCustomizationItems descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 3, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // Returns the deserialized List; a null reply is returned as null.
        return (List)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      // With no application exception declared, this wrapper is where any checked server exception
      // ends up.
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends a CustomizationType and a String and returns a List; like enumerateCustomizationItems it
   * declares only RemoteException.
   */
  public List enumerateCustomizationItemsByType(CustomizationType paramCustomizationType, String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (List)this.ref.invoke(this, $method_enumerateCustomizationItemsByType_4, new Object[] { paramCustomizationType, paramString }, 1790525161489737454L);
      }
      // Opnum 4; the type is written before the String below to follow the descriptor's parameter
      // order.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 4, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramCustomizationType);
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (List)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends two Strings and a CustomizationType and returns the CustomizationType the server
   * reports, passing CustomizationItemNotFoundException through.
   */
  public CustomizationType getCustomizationType(String paramString1, String paramString2, CustomizationType paramCustomizationType)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (CustomizationType)this.ref.invoke(this, $method_getCustomizationType_5, new Object[] { paramString1, paramString2, paramCustomizationType }, -2705339228320804777L);
      }
      // Opnum 5 selects the getCustomizationType descriptor, which takes three parameters in this
      // order.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 5, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramCustomizationType);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // The reply is read as an object and cast to CustomizationType, so it is the server's
        // value rather than the argument that was sent.
        return (CustomizationType)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Single-String overload: on the stream path getDisplayName("x") goes out with opnum 6, the
   * descriptor "java.lang.String getDisplayName(java.lang.String)", and on the reflective path as
   * $method_getDisplayName_6.
   */
  public String getDisplayName(String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getDisplayName_6, new Object[] { paramString }, -6497189592444643330L);
      }
      // Opnum 6 pairs with exactly one write below.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 6, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (String)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Three-argument overload; opnum 7 and $method_getDisplayName_7 keep it apart from the
   * one-String form, and unlike that form it passes CustomizationItemNotFoundException through.
   */
  public String getDisplayName(String paramString1, String paramString2, CustomizationType paramCustomizationType)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getDisplayName_7, new Object[] { paramString1, paramString2, paramCustomizationType }, 6266613753742561685L);
      }
      // Opnum 7 must pair with the three writes below; the descriptor at index 6 lists a single
      // parameter.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 7, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramCustomizationType);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (String)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Takes the same three arguments as the three-argument getDisplayName and getTimestamp; on the
   * reflective path only the Method and hash tell these calls apart.
   */
  public String getId(String paramString1, String paramString2, CustomizationType paramCustomizationType)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getId_8, new Object[] { paramString1, paramString2, paramCustomizationType }, -6876101443587235864L);
      }
      // Opnum 8 selects the getId descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 8, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramCustomizationType);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (String)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends a Locale and then a String and returns the server's display name for that Locale.
   */
  public String getLocalizedDisplayName(Locale paramLocale, String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getLocalizedDisplayName_9, new Object[] { paramLocale, paramString }, 2067745775493239519L);
      }
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 9, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        // Locale is Serializable, so it is written like any other argument, ahead of the String.
        localObjectOutput.writeObject(paramLocale);
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (String)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Returns a raw Collection; as with the List methods, only the container type is checked by the
   * cast.
   */
  public Collection getSupportedCustomizationTypes(String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (Collection)this.ref.invoke(this, $method_getSupportedCustomizationTypes_10, new Object[] { paramString }, 7291927813066362037L);
      }
      // Opnum 10 selects the getSupportedCustomizationTypes descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 10, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (Collection)localObjectInput.readObject();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling return", localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Returns a primitive long, so the two paths read the result differently: an unboxed Long on the
   * reflective path and a raw long from the stream on the other.
   */
  public long getTimestamp(String paramString1, String paramString2, CustomizationType paramCustomizationType)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // The reflective invoke returns an Object, so the long arrives boxed and is cast to Long
        // and unboxed.
        return ((Long)this.ref.invoke(this, $method_getTimestamp_11, new Object[] { paramString1, paramString2, paramCustomizationType }, 4774719291318566751L)).longValue();
      }
      // Opnum 11 selects the getTimestamp descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 11, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
        localObjectOutput.writeObject(paramCustomizationType);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // On the stream path the result is a primitive read with readLong; no object is read, so
        // there is no ClassNotFoundException to catch and only IOException maps to
        // UnmarshalException.
        return localObjectInput.readLong();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Returns a primitive boolean; the CustomizationType is sent before the two Strings.
   */
  public boolean hasCustomizationItem(CustomizationType paramCustomizationType, String paramString1, String paramString2)
    throws CustomizationItemNotFoundException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // As with getTimestamp, the boxed Boolean from invoke is cast and unboxed.
        return ((Boolean)this.ref.invoke(this, $method_hasCustomizationItem_12, new Object[] { paramCustomizationType, paramString1, paramString2 }, 3799996545266659174L)).booleanValue();
      }
      // Opnum 12 selects the hasCustomizationItem descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 12, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramCustomizationType);
        localObjectOutput.writeObject(paramString1);
        localObjectOutput.writeObject(paramString2);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // Read with readBoolean, so the reply is a primitive and not an object.
        return localObjectInput.readBoolean();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (CustomizationItemNotFoundException localCustomizationItemNotFoundException)
    {
      throw localCustomizationItemNotFoundException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
  
  /**
   * Sends one String and returns a primitive boolean; only RemoteException is declared.
   */
  public boolean isAutoApplyAll(String paramString)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Boxed Boolean result, unboxed as in hasCustomizationItem.
        return ((Boolean)this.ref.invoke(this, $method_isAutoApplyAll_13, new Object[] { paramString }, -952101592385123675L)).booleanValue();
      }
      // Opnum 13 is the last entry of operations; a method added after it would need index 14 and
      // a matching new descriptor.
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 13, 3941666972646446138L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException1)
      {
        throw new MarshalException("error marshalling arguments", localIOException1);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // Primitive read, so only IOException can turn into UnmarshalException here.
        return localObjectInput.readBoolean();
      }
      catch (IOException localIOException2)
      {
        throw new UnmarshalException("error unmarshalling return", localIOException2);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      // Any checked exception other than RemoteException ends up wrapped in UnexpectedException,
      // since nothing else is declared.
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
}
