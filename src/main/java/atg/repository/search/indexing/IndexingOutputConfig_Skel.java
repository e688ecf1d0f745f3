/*
 * Receives remote calls for an IndexingOutputConfig object, picks one of five operations, reads
 * that operation's arguments from the call, invokes the matching server method and writes any
 * result back. dispatch gets the operation number in one of two ways: from a per-method hash when
 * ignore is negative, or directly from ignore after checking the interface hash. The operations
 * array lists the signatures in the same order as those numbers. The input stream is released
 * before the server method runs, and the result stream is opened only after it returns. Exceptions
 * thrown by the server method therefore leave dispatch unchanged.
 */
package atg.repository.search.indexing;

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
 * RMI skeleton for IndexingOutputConfig.
 */
public final class IndexingOutputConfig_Skel implements Skeleton
{
	/**
	 * Index order must match the case numbers in dispatch, from bulkLoad at 0 to
	 * processQueuedIncrementalUpdates at 4, because callers may pass a position directly as the
	 * operation number.
	 */
	private static final Operation[] operations =
	{
		new Operation("atg.repository.search.indexing.LoaderResults bulkLoad(java.lang.String, java.lang.String, java.lang.String, atg.search.index.IndexInfo)"),
		new Operation("boolean cancelBulkLoad()"),
		new Operation("boolean cancelIncrementalUpdate()"),
		new Operation("void postIndexingCleanup(boolean, atg.repository.search.indexing.LoaderResults)"),
		new Operation("atg.repository.search.indexing.LoaderResults processQueuedIncrementalUpdates(java.lang.String, java.lang.String, java.lang.String, atg.search.index.IndexInfo)")
	};

	/**
	 * Identifies the whole remote interface; dispatch compares the incoming hash against this same
	 * value when an operation number is given directly.
	 */
	private static final long interfaceHash = 434323078389293830L;

	public void dispatch(Remote remote, RemoteCall call, int ignore, long hash)
		throws Exception
	{
		int methodNumber;
		// A negative ignore means the method is named by its own hash. For example, hash
		// 5404201610800812859L selects 1, which is cancelBulkLoad.
		if (ignore < 0)
		{
			if (hash == -7997717478860742271L)
			{
				methodNumber = 0;
			}
			else if (hash == 5404201610800812859L)
			{
				methodNumber = 1;
			}
			else if (hash == -1232707233816494146L)
			{
				methodNumber = 2;
			}
			else if (hash == -9102489823226251066L)
			{
				methodNumber = 3;
			}
			else if (hash == -6747992064278202635L)
			{
				methodNumber = 4;
			}
			else
			{
				// An unrecognised method hash is refused before any argument is read.
				throw new UnmarshalException("invalid method hash");
			}
		}
		else
		{
			// When a number is passed directly, a differing interface hash means the caller and
			// this skeleton disagree on the interface, so the call is refused.
			if (hash != 434323078389293830L)
				throw new SkeletonMismatchException("interface hash mismatch");

			// The number is not range-checked here; any value outside 0 to 4 reaches the default
			// case and is rejected.
			methodNumber = ignore;
		}

		IndexingOutputConfig server = (IndexingOutputConfig)remote;
		switch (methodNumber)
		{
			case 0: // bulkLoad(String,String,String,IndexInfo)
			{
				//  read arguments
				String repositoryName;
				String itemDescriptorName;
				String collection;
				IndexInfo indexInfo;
				try
				{
					// Arguments are read in the order the caller wrote them: three strings, then
					// the IndexInfo.
					ObjectInput in = call.getInputStream();
					repositoryName = (String)in.readObject();
					itemDescriptorName = (String)in.readObject();
					collection = (String)in.readObject();
					indexInfo = (IndexInfo)in.readObject();
				}
				catch (IOException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				catch (ClassNotFoundException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				finally
				{
					// The input stream is released whether reading succeeded or failed, and always
					// before the server method is invoked.
					call.releaseInputStream();
				}
				LoaderResults result = server.bulkLoad(repositoryName, itemDescriptorName, collection, indexInfo);
				try
				{
					// Passing true marks this as a normal return rather than an exception.
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result);
				}
				catch (IOException _x)
				{
					throw new MarshalException("error marshalling return", _x);
				}
				break;
			}
			case 1: // cancelBulkLoad()
			{
				// There are no arguments to read, so the input stream is released at once.
				call.releaseInputStream();
				boolean result = server.cancelBulkLoad();
				try
				{
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result);
				}
				catch (IOException _x)
				{
					throw new MarshalException("error marshalling return", _x);
				}
				break;
			}
			case 2: // cancelIncrementalUpdate()
			{
				call.releaseInputStream();
				boolean result = server.cancelIncrementalUpdate();
				try
				{
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result);
				}
				catch (IOException _x)
				{
					throw new MarshalException("error marshalling return", _x);
				}
				break;
			}
			case 3: // postIndexingCleanup(boolean,LoaderResults)
			{
				//  read arguments
				boolean commit;
				LoaderResults loaderResults;
				try
				{
					ObjectInput in = call.getInputStream();
					// The flag is a primitive, so it is read with readBoolean rather than
					// readObject, matching how it was written.
					commit = in.readBoolean();
					loaderResults = (LoaderResults)in.readObject();
				}
				catch (IOException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				catch (ClassNotFoundException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				finally
				{
					call.releaseInputStream();
				}
				server.postIndexingCleanup(commit, loaderResults);
				try
				{
					// The method returns nothing, so the result stream is opened without writing a
					// value, which only signals completion.
					call.getResultStream(true);
				}
				catch (IOException _x)
				{
					throw new MarshalException("error marshalling return", _x);
				}
				break;
			}
			case 4: // processQueuedIncrementalUpdates(String,String,String,IndexInfo)
			{
				//  read arguments
				String rName;
				String itemDescName;
				String coordPath;
				IndexInfo indexInfo;
				try
				{
					ObjectInput in = call.getInputStream();
					rName = (String)in.readObject();
					itemDescName = (String)in.readObject();
					coordPath = (String)in.readObject();
					indexInfo = (IndexInfo)in.readObject();
				}
				catch (IOException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				catch (ClassNotFoundException _x)
				{
					throw new UnmarshalException("error unmarshalling arguments", _x);
				}
				finally
				{
					call.releaseInputStream();
				}
				LoaderResults result = server.processQueuedIncrementalUpdates(rName, itemDescName, coordPath, indexInfo);
				try
				{
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result);
				}
				catch (IOException _x)
				{
					throw new MarshalException("error marshalling return", _x);
				}
				break;
			}
			default:
				throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations()
	{
		// Returns a copy, so callers cannot reorder or replace entries in the shared static array.
		return operations.clone();
	}
}
