/*
 * Serves as the server-side RMI skeleton for RemoteCustomizationInvokerService. The RMI runtime
 * hands it a call, and dispatch works out which of fourteen operations is wanted, reads that
 * operation's arguments from the call's input stream, invokes the matching method on the remote
 * object and writes the return value to the result stream. The static operations array and the
 * switch in dispatch share one numbering, so the position of a signature in the array is the
 * method number handled by the case of the same value. Each call follows a fixed order: read all
 * arguments, release the input stream, invoke the server, then marshal the result.
 */
package atg.search.adapter.customization;

import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Implements the java.rmi.server.Skeleton contract and keeps no instance fields; all per-call data
 * lives in dispatch's locals, the RemoteCall and the Remote target passed in.
 */
public final class RemoteCustomizationInvokerService_Skel implements Skeleton {

    /**
     * Signatures of the fourteen remote methods, indexed by method number: entry 0 is handled by
     * case 0 and entry 13 by case 13. Reordering, inserting or removing an entry without
     * renumbering the switch cases and the hash chain in dispatch would route calls to the wrong
     * method. The two getDisplayName overloads get separate entries, 6 and 7, told apart by their
     * parameter lists.
     */
    private static final Operation[] operations = new Operation[] {
            new Operation(
                    "atg.search.adapter.loader.AcquireSessionStatus acquireCustomizations(java.lang.String, java.lang.String, java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"),
            new Operation(
                    "atg.search.adapter.customization.CompareCustomCommandResult checkCommandChanged(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType, atg.search.adapter.loader.command.CustomizationItemCommand)"),
            new Operation(
                    "java.util.List enumerateAutoApplyCustomizationItemsByTypeAndProject(atg.search.adapter.customization.CustomizationType, java.lang.String, java.lang.String)"),
            new Operation("java.util.List enumerateCustomizationItems(java.lang.String)"),
            new Operation(
                    "java.util.List enumerateCustomizationItemsByType(atg.search.adapter.customization.CustomizationType, java.lang.String)"),
            new Operation(
                    "atg.search.adapter.customization.CustomizationType getCustomizationType(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"),
            new Operation("java.lang.String getDisplayName(java.lang.String)"),
            new Operation(
                    "java.lang.String getDisplayName(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"),
            new Operation(
                    "java.lang.String getId(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"),
            new Operation("java.lang.String getLocalizedDisplayName(java.util.Locale, java.lang.String)"),
            new Operation("java.util.Collection getSupportedCustomizationTypes(java.lang.String)"),
            new Operation("long getTimestamp(java.lang.String, java.lang.String, atg.search.adapter.customization.CustomizationType)"),
            new Operation("boolean hasCustomizationItem(atg.search.adapter.customization.CustomizationType, java.lang.String, java.lang.String)"),
            new Operation("boolean isAutoApplyAll(java.lang.String)") };

    /**
     * Compared against the incoming hash only when the caller names the method by a non-negative
     * number; any other value makes dispatch reject the call rather than rely on a numbering that
     * may not match.
     */
    private static final long interfaceHash = 3941666972646446138L;

    /**
     * Called for each incoming invocation; methodNum and hashValue together identify the
     * operation. Anything the server method throws leaves dispatch unchanged, and no result is
     * written here in that case. The same holds for a ClassCastException raised when an argument
     * arrives with an unexpected type, because only IOException and ClassNotFoundException are
     * wrapped.
     */
    public void dispatch(Remote remote, RemoteCall remoteCall, int methodNum, long hashValue) throws Exception {
        // A negative method number means the caller named the operation by a per-method hash
        // instead. The chain below maps each known hash to its index in operations. For example,
        // methodNum -1 with hash 1371968354930923067L becomes method 3, which reads one String and
        // calls enumerateCustomizationItems.
        if (methodNum < 0) {
            if (hashValue == 8794058689614465679L) {
                methodNum = 0;
            } else if (hashValue == -8248324039086418208L) {
                methodNum = 1;
            } else if (hashValue == 1042324081770334827L) {
                methodNum = 2;
            } else if (hashValue == 1371968354930923067L) {
                methodNum = 3;
            } else if (hashValue == 1790525161489737454L) {
                methodNum = 4;
            } else if (hashValue == -2705339228320804777L) {
                methodNum = 5;
            } else if (hashValue == -6497189592444643330L) {
                methodNum = 6;
            } else if (hashValue == 6266613753742561685L) {
                methodNum = 7;
            } else if (hashValue == -6876101443587235864L) {
                methodNum = 8;
            } else if (hashValue == 2067745775493239519L) {
                methodNum = 9;
            } else if (hashValue == 7291927813066362037L) {
                methodNum = 10;
            } else if (hashValue == 4774719291318566751L) {
                methodNum = 11;
            } else if (hashValue == 3799996545266659174L) {
                methodNum = 12;
            } else if (hashValue == -952101592385123675L) {
                methodNum = 13;
            } else {
                // A hash matching none of the fourteen entries cannot be mapped to an operation,
                // so the call fails before any argument is read.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // A non-negative methodNum is used as an index only after the interface hash check
            // passes; a number outside 0 to 13 then falls through to the default case of the
            // switch.
            if (hashValue != interfaceHash) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }

        // The cast fails with ClassCastException if the target does not implement
        // RemoteCustomizationInvokerService; it runs after method resolution, so an unknown hash
        // or interface mismatch is reported first.
        RemoteCustomizationInvokerService server = (RemoteCustomizationInvokerService) remote;
        // Every case reads its arguments in the exact order of the parameter list in the matching
        // operations entry. The stream carries values by position with no names, so reading them
        // in another order would cast values to the wrong types.
        switch (methodNum) {
            case 0:
                String apiVersion;
                String clientType;
                String clientVersion;
                String projectId;
                CustomizationType type;
                try {
                    // Arguments may arrive as null; the skeleton forwards whatever readObject
                    // returns and leaves null handling to the server method.
                    ObjectInput is = remoteCall.getInputStream();
                    apiVersion = (String) is.readObject();
                    clientType = (String) is.readObject();
                    clientVersion = (String) is.readObject();
                    projectId = (String) is.readObject();
                    type = (CustomizationType) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                AcquireSessionStatus acquireCustomizationsResult = server.acquireCustomizations(apiVersion, clientType, clientVersion, projectId, type);
                try {
                    // Passing true to getResultStream marks the reply as a normal return. The
                    // result is written only after the server method has returned, so when that
                    // method throws, nothing is written here.
                    remoteCall.getResultStream(true).writeObject(acquireCustomizationsResult);
                } catch (IOException e) {
                    // Write failures are reported as MarshalException rather than the
                    // UnmarshalException used for argument failures, which shows that the server
                    // method had already run when the failure happened.
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 1:
                // The locals declared in case 0 stay in scope under later case labels, so this
                // case and those after it reuse clientType, projectId and type by assignment
                // instead of redeclaring them.
                clientType = null;
                projectId = null;
                CustomizationType customizationType = null;
                CustomizationItemCommand command = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    clientType = (String) is.readObject();
                    projectId = (String) is.readObject();
                    customizationType = (CustomizationType) is.readObject();
                    command = (CustomizationItemCommand) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // The CustomizationItemCommand is passed through as deserialized; the skeleton
                // does not inspect it.
                CompareCustomCommandResult checkCommandChangedResult = server.checkCommandChanged(clientType, projectId, customizationType, command);
                try {
                    remoteCall.getResultStream(true).writeObject(checkCommandChangedResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 2:
                // caType is introduced here and reused by cases 4 and 12, which also read a
                // CustomizationType as their first argument.
                CustomizationType caType = null;
                projectId = null;
                String level = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    caType = (CustomizationType) is.readObject();
                    projectId = (String) is.readObject();
                    level = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // The List result is sent as a single serialized object, so a null result reaches
                // the caller as null.
                List enumAutoApplyCIResult = server.enumerateAutoApplyCustomizationItemsByTypeAndProject(caType, projectId, level);
                try {
                    remoteCall.getResultStream(true).writeObject(enumAutoApplyCIResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 3:
                // caTypeFQId is declared here and reused by cases 4, 6 and 9, each of which reads
                // it as a String argument.
                String caTypeFQId;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    caTypeFQId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                List enumerateCustomizationItemsResult = server.enumerateCustomizationItems(caTypeFQId);
                try {
                    remoteCall.getResultStream(true).writeObject(enumerateCustomizationItemsResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 4:
                // Here the CustomizationType comes first and the String second, unlike cases 5, 7,
                // 8 and 11, which start with two Strings; each case follows its own signature.
                caType = null;
                caTypeFQId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    caType = (CustomizationType) is.readObject();
                    caTypeFQId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                List enumCustomizationItemsByTypeResult = server.enumerateCustomizationItemsByType(caType, caTypeFQId);
                try {
                    remoteCall.getResultStream(true).writeObject(enumCustomizationItemsByTypeResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 5:
                clientType = null;
                projectId = null;
                type = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    clientType = (String) is.readObject();
                    projectId = (String) is.readObject();
                    type = (CustomizationType) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // CustomizationType appears here both as an argument and as the result, and both
                // travel through ordinary object serialization.
                CustomizationType getCustomizationTypeResult = server.getCustomizationType(clientType, projectId, type);
                try {
                    remoteCall.getResultStream(true).writeObject(getCustomizationTypeResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 6:
                caTypeFQId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    caTypeFQId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // Cases 6 and 7 both call getDisplayName; Java overload resolution picks the
                // one-String or the three-argument form by argument list, matching entries 6 and 7
                // of operations.
                String getDisplayNameResult = server.getDisplayName(caTypeFQId);
                try {
                    remoteCall.getResultStream(true).writeObject(getDisplayNameResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 7:
                clientType = null;
                projectId = null;
                type = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    clientType = (String) is.readObject();
                    projectId = (String) is.readObject();
                    type = (CustomizationType) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                String getDisplayNameResult2 = server.getDisplayName(clientType, projectId, type);
                try {
                    remoteCall.getResultStream(true).writeObject(getDisplayNameResult2);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 8:
                clientType = null;
                projectId = null;
                type = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    clientType = (String) is.readObject();
                    projectId = (String) is.readObject();
                    type = (CustomizationType) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                String getIdResult = server.getId(clientType, projectId, type);
                try {
                    remoteCall.getResultStream(true).writeObject(getIdResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 9:
                Locale locale = null;
                caTypeFQId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    // Locale is read as a serialized object like the other arguments, and it comes
                    // before the String because getLocalizedDisplayName declares it first.
                    locale = (Locale) is.readObject();
                    caTypeFQId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                String getLocalizedDisplayNameResult = server.getLocalizedDisplayName(locale, caTypeFQId);
                try {
                    remoteCall.getResultStream(true).writeObject(getLocalizedDisplayNameResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 10:
                projectId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    projectId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // The Collection is written with writeObject, so its elements must themselves be
                // serializable. Otherwise the write throws an IOException, which surfaces as
                // MarshalException.
                Collection getSupportedCustomizationTypesResult = server.getSupportedCustomizationTypes(projectId);
                try {
                    remoteCall.getResultStream(true).writeObject(getSupportedCustomizationTypesResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 11:
                clientType = null;
                projectId = null;
                type = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    clientType = (String) is.readObject();
                    projectId = (String) is.readObject();
                    type = (CustomizationType) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                long getTimestampResult = server.getTimestamp(clientType, projectId, type);
                try {
                    // getTimestamp returns a primitive long, so it is written with writeLong
                    // instead of being boxed through writeObject; the reader must read a long at
                    // this position.
                    remoteCall.getResultStream(true).writeLong(getTimestampResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 12:
                caType = null;
                projectId = null;
                String itemId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    caType = (CustomizationType) is.readObject();
                    projectId = (String) is.readObject();
                    itemId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                boolean hasCustomizationItemResult = server.hasCustomizationItem(caType, projectId, itemId);
                try {
                    // The primitive boolean results of cases 12 and 13 are likewise written with
                    // writeBoolean rather than as objects.
                    remoteCall.getResultStream(true).writeBoolean(hasCustomizationItemResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 13:
                projectId = null;
                try {
                    ObjectInput is = remoteCall.getInputStream();
                    projectId = (String) is.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    remoteCall.releaseInputStream();
                }
                // Only a projectId is read for this call, the same single String argument as case
                // 10.
                boolean isAutoApplyAllResult = server.isAutoApplyAll(projectId);
                try {
                    remoteCall.getResultStream(true).writeBoolean(isAutoApplyAllResult);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            default:
                // Reached when a non-negative methodNum passed the interface hash check but lies
                // outside 0 to 13. Negative numbers never get here, because the hash chain has
                // already set 0 to 13 or thrown.
                throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a copy of the operations array, so callers cannot reorder or replace the shared
     * entries that the method numbers depend on. The Operation objects inside are still shared
     * with the static array.
     */
    public Operation[] getOperations() {
        return operations.clone();
    }
}
