/*
 * Declares a client that reads a job's XML by job id and waits until a job reaches a wanted
 * status, with host and port set beforehand; the nested StatusCallback receives non-final statuses
 * seen while waiting.
 */
package atg.search.client;

import java.rmi.RemoteException;

//--------------------------------------------------------------------------
// interface: RSDeployJobsSoapClientable (and related callback interface)
/**
 * Soap Client for RSDeployJobs.
 */
//--------------------------------------------------------------------------
public interface RSDeployJobsSoapClientable {
	/** Class version string */
	public static final String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/bpi/atg/search/client/RSDeployJobsSoapClientable.java#3 $$Change: 1174377 $";

	public void setHost(String pHost);
	public void setPort(int pPort);

	public String getRSJobXml(int pJobId) throws RemoteException;
	public String waitForStatus(int pJobId, String pDesiredStatus) throws Exception;
	/**
	 * Same wait with a StatusCallback for unexpected non-final states; both this method and the
	 * callback may throw any Exception.
	 */
	public String waitForStatus(int pJobId, String pDesiredStatus, RSDeployJobsSoapClientable.StatusCallback pCallback) throws Exception;

	public interface StatusCallback {
		public static final String CLASS_VERSION =
			"$Id: //product/DAF/version/11.2/Search/Index/src/bpi/atg/search/client/RSDeployJobsSoapClientable.java#3 $$Change: 1174377 $";

	    /**
	     * Callback method, called if waitForStatus encounters an unexpected, non-final state.
	     */
	    public void nonFinalStatusUpdate(int pJobId, String pStatus) throws Exception;
	}
}
