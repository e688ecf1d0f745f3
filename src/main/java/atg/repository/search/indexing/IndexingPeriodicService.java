package atg.repository.search.indexing;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class implements settings and behavior for running the incremental
 * update service itself.
 **/
public class IndexingPeriodicService extends SchedulableService implements PostStartupAction {
    //---------------------------------------
    /**
     * Class version string
     **/
    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingPeriodicService.java#3 $$Change: 1174377 $";
    // resources
    static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";
    /**
     * The bundle is loaded once at class initialization, in the licensed default locale.
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
            LangLicense.getLicensedDefault());
    // cache the enable/disable property of the schedulable service
    boolean mEnabled;
    //---------------------------------------
    /**
     * Whether the post-startup action has run.
     **/
    boolean mPostStartup;
    /**
     * ConfigStatePersister.
     **/
    ConfigStatePersister mConfigStatePersister;
    //---------------------------------------
    /**
     * The IncrementalLoader component
     **/
    IncrementalLoader mIncrementalLoader;
    //---------------------------------------
    /**
     * Time this last checked an expired claimed configuration
     **/
    Timestamp mLastExpiredConfigurationClaimsCheck;
    /**
     * Minimum number of milliseconds between checks for expired claims
     **/
    long mCheckExpiredConfigurationClaimsIntervalMSecs = 60000;
    /**
     * This is keyed by configuration path, and the value is TRUE once the missing-configuration
     * warning has been logged, so each path warns once. The synchronized wrapper matters because
     * the scan methods are not synchronized themselves.
     */
    Map mConfigurationsToWarnedMap = Collections.synchronizedMap(new HashMap());

    /**
     * List<IncrementalLoader>
     **/
    List mIncrementalLoaders = new LinkedList();

    /**
     * Set the ConfigStatePersisters
     *
     * @param pConfigStatePersister The ConfigStatePersister of the element to add.
     */
    public void setConfigStatePersister(ConfigStatePersister pConfigStatePersister) {
        mConfigStatePersister = pConfigStatePersister;
    }

    /**
     * Return the ConfigStatePersister
     *
     * @return The ConfigStatePersister of the element to retrieve
     */
    public ConfigStatePersister getConfigStatePersister() {
        return mConfigStatePersister;
    }

    public synchronized void setEnabled(boolean pEnabled) {
        // The job is started only on a false-to-true change after the service is running and
        // post-startup; before that, performAction starts it. The start happens before mEnabled is
        // updated.
        if (pEnabled && !mEnabled && isRunning() && isPostStartup()) {
            startScheduledJob();
        }
        mEnabled = pEnabled;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    //---------------------------------------
    public boolean isPostStartup() {
        return mPostStartup;
    }

    public void setPostStartup(boolean pPostStartup) {
        mPostStartup = pPostStartup;
    }

    //---------------------------------------
    public void setIncrementalLoader(IncrementalLoader pIncrementalLoader) {
        mIncrementalLoader = pIncrementalLoader;
    }

    public IncrementalLoader getIncrementalLoader() {
        return mIncrementalLoader;
    }

    //---------------------------------------
    /**
     * List<IncrementalLoader>
     **/
    public List getIncrementalLoaders() {
        return mIncrementalLoaders;
    }

    public void setIncrementalLoaders(List pLoaders) {
        mIncrementalLoaders = pLoaders;
    }

    //---------------------------------------
    public void setCheckExpiredConfigurationClaimsIntervalMSecs(long pCheckExpiredConfigurationClaimsIntervalMSecs) {
        mCheckExpiredConfigurationClaimsIntervalMSecs = pCheckExpiredConfigurationClaimsIntervalMSecs;
    }

    public long getCheckExpiredConfigurationClaimsIntervalMSecs() {
        return mCheckExpiredConfigurationClaimsIntervalMSecs;
    }

    //---------------------------------------
    public void doStartService() throws ServiceException {
        // Scheduling is deferred until Nucleus finishes starting, when performAction is called.
        Nucleus.getGlobalNucleus().addPostStartupAction(this);
    }

    //---------------------------------------
    public void performAction() {
        // This is marked first so that a later setEnabled(true) can start the job itself.
        setPostStartup(true);
        if (isEnabled()) {
            startScheduledJob();
        } else {
            if (isLoggingDebug()) {
                logDebug("Not starting up this service because it is not enabled.");
            }
        }
    }

    //---------------------------------------
    /**
     * This method implements the Schedulable interface.
     **/
    public synchronized void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
        // An IndexingException is logged rather than thrown, so one failed run does not reach the
        // scheduler.
        try {
            performScheduledTask();
        } catch (IndexingException e) {
            if (isLoggingError()) {
                logError(e);
            }
        }
    }//-- method: performScheduledTask() */

	//---------------------------------------
	/*
	 * Does the work of checking for expired configuration claims and then
	 * scanning for configurations that need an incremental update.
	 */
	public synchronized void performScheduledTask() throws IndexingException {
		String componentName = getAbsoluteName();
		String PERF_PARAM = "index";
		try {

			// This must pair with endOperation in the finally block, which also runs on the early
			// return when disabled. A stack mismatch there is logged at debug level only.
			PerformanceMonitor.startOperation(componentName, PERF_PARAM);

			if (!isEnabled()) {
				if (isLoggingWarning()) {
					logWarning(ResourceUtils.getMsgResource(
							"warningSkippingScanBecauseDisabled",
							MY_RESOURCE_NAME, sResourceBundle));
				}
				return;
			}

			// release claims that have timed out
			checkForExpiredConfigurationClaims();

			scanForIncrementalUpdates();

		} finally {
			try {
				PerformanceMonitor.endOperation(componentName, PERF_PARAM);
			} catch (PerfStackMismatchException ex) {
				if (isLoggingDebug()) {
					logDebug(ex.toString());
				}
			}
		}
	}//-- method: performScheduledTask() */

	//---------------------------------------
	/*
	 * Releases timed-out configuration claims, at most once per check interval.
	 */
	public synchronized void checkForExpiredConfigurationClaims()
			throws IndexingException {

		// On the first call lastCheckMSecs is 0, so elapsed is huge and the release runs at once.
		// With a 60000 ms interval and the last check at 10:00:00.000, a call at 10:00:59.999 is
		// skipped and one at 10:01:00.000 runs.
		long lastCheckMSecs = 0;
		if (mLastExpiredConfigurationClaimsCheck != null) {
			lastCheckMSecs = mLastExpiredConfigurationClaimsCheck.getTime();
		}

		long now = Calendar.getInstance().getTimeInMillis();
		long elapsed = now - lastCheckMSecs;
		if (elapsed >= getCheckExpiredConfigurationClaimsIntervalMSecs()) {
			getConfigStatePersister().releaseTimedOutConfigurations();
			// The time is recorded only after the release succeeds, so if it throws, the next call
			// tries again.
			mLastExpiredConfigurationClaimsCheck = new Timestamp(now);
		}
	}

	//---------------------------------------
	/**
	 * Starts loading on each unclaimed configuration of the incremental
	 * loader that needs an incremental update.
	 **/
	public void scanForIncrementalUpdates() {

		// Enabled is checked again because this public method can be called outside
		// performScheduledTask.
		if (!isEnabled()) {
			if (isLoggingDebug()) {
				logDebug("Currently not enabled, so not scanning for incremental updates.");
			}
			return;
		}

		IncrementalLoader loader = getIncrementalLoader();

		loader.getMonitoredOutputConfigs();

		try {

			ConfigStatePersister.ConfigState configStates[] = getConfigStatePersister()
					.getUnclaimedConfigStates();
			if (isLoggingDebug()) {
				logDebug("Returned " + configStates.length
						+ " unclaimed configurations.");
				for (int ii = 0; ii < configStates.length; ++ii) {
					logDebug("  " + configStates[ii].toString());
				}
			}
			for (int i = 0; i < configStates.length; ++i) {
				ConfigStatePersister.ConfigState configState = configStates[i];
				// This requires the loader to be an IncrementalLoaderImpl, because of the cast
				// below.
				IndexingOutputConfig config = getIncrementalLoader()
						.getMonitoredOutputConfigByPath(
								configState.getConfigPath());
				if (config == null) {
					if (!Boolean.TRUE
							.equals(mConfigurationsToWarnedMap.get(configState
									.getConfigPath()))) {
						if (isLoggingWarning()) {
							logWarning(ResourceUtils.getMsgResource(
									"warningNoConfigurationRegisteredSkipping",
									MY_RESOURCE_NAME, sResourceBundle,
									new Object[] { configState.getConfigPath() }));
						}
						// warn only once per configuration path
						mConfigurationsToWarnedMap.put(configState
								.getConfigPath(), Boolean.TRUE);
					}
				} else {
					if (needsIncrementalUpdate(configState, config)) {
						((IncrementalLoaderImpl) getIncrementalLoader())
								.startLoading(config);
					}
				}
			} // end of loop

		} catch (IndexingException e) {
			if (isLoggingError()) {
				logError(e);
			}
		}
	}//-- method: scanForIncrementalUpdates() */

	//---------------------------------------
	/**
	 * Starts loading on each unclaimed configuration of the given loader
	 * that needs an incremental update.
	 **/
	protected void scanForIncrementalUpdates(IncrementalLoader pLoader) {
		// Unlike the no-argument version, this one does not check isEnabled and calls startLoading
		// on the given loader without a cast.
		pLoader.getMonitoredOutputConfigs();
		try {

			ConfigStatePersister.ConfigState[] configStates = getConfigStatePersister()
					.getUnclaimedConfigStates();
			if (isLoggingDebug()) {
				logDebug("Returned " + configStates.length
						+ " unclaimed configurations.");
			}
			for (int i = 0; i < configStates.length; ++i) {
				ConfigStatePersister.ConfigState configState = configStates[i];
				IndexingOutputConfig config = pLoader
						.getMonitoredOutputConfigByPath(configState
								.getConfigPath());
				if (config == null) {
					if (!Boolean.TRUE
							.equals(mConfigurationsToWarnedMap.get(configState
									.getConfigPath()))) {
						if (isLoggingWarning()) {
							logWarning(ResourceUtils.getMsgResource(
									"warningNoConfigurationRegisteredSkipping",
									MY_RESOURCE_NAME, sResourceBundle,
									new Object[] { configState.getConfigPath() }));
						}
						mConfigurationsToWarnedMap.put(configState
								.getConfigPath(), Boolean.TRUE);

					}
				} else {
					if (needsIncrementalUpdate(configState, config)) {
						pLoader.startLoading(config);
					}
				}
			} // end of loop

		} catch (IndexingException e) {
			if (isLoggingError()) {
				logError(e);
			}
		}
	}//-- method: scanForIncrementalUpdates() */

	//---------------------------------------
	/**
	 * This method verifies that we need to run an incremental update on this
	 * configuration.
	 **/
	protected boolean needsIncrementalUpdate(
			ConfigStatePersister.ConfigState pConfigState,
			IndexingOutputConfig pConfig) {
		/*
		 * If it does not allow incremental indexing, then skip it
		 */
		if (!pConfig.isEnableIncrementalLoading()) {
			if (isLoggingDebug()) {
				logDebug("Configuration " + pConfig.getAbsoluteName()
						+ " does not have incremental loading enabled,"
						+ " so not updating.");
			}
			return false;
		}
		/*
		 * Skip configurations that do not allow periodic indexing.
		 */
		if (!pConfig.allowPeriodicIndexing()) {
			if (isLoggingDebug()) {
				logDebug("Configuration " + pConfig.getAbsoluteName()
						+ " does not allow periodic indexing,"
						+ " so not updating.");
			}
			return false;
		}
		/*
		 * A non-positive update interval disables periodic updates
		 */
		if (pConfig.getIncrementalUpdateSeconds() <= 0) {
			if (isLoggingDebug()) {
				logDebug("Configuration " + pConfig.getAbsoluteName()
						+ " has a non-positive incrementalUpdateSeconds value,"
						+ " so not updating.");
			}
			return false;
		}
		/*
		 * If claimed, then assume another server is processing it, so
		 * return false.
		 */
		if (null != pConfigState.getUniqueServerId()
				&& !"__NULL__".equals(pConfigState
						.getUniqueServerId())) {
			if (isLoggingDebug()) {
				logDebug("Configuration " + pConfig.getAbsoluteName()
						+ " already claimed, so not updating.");
			}
			return false;
		}

		// The later of the full and incremental times is used; either may be null, and when both
		// are equal the incremental one is taken.
		Timestamp tstampLastFull = pConfigState.getLastFullIndex();
		Timestamp tstampLastIncremental = pConfigState.getLastIncrementalIndex();
		Timestamp tstampLast;
		if (tstampLastIncremental == null) {
			tstampLast = tstampLastFull;
		} else if (tstampLastFull == null) {
			tstampLast = tstampLastIncremental;
		} else {
			if (tstampLastFull.compareTo(tstampLastIncremental) > 0) {
				tstampLast = tstampLastFull;
			} else {
				tstampLast = tstampLastIncremental;
			}
		}
		/*
		 * If it's never been indexed, then index it now
		 */
		if (tstampLast == null) {
			if (isLoggingDebug()) {
				logDebug("No previous index time, returning should index.");
			}
			return true;
		}

		/*
		 * If it's been more than the incremental update interval since the
		 * last index, then index it again.
		 */
		long msecsLast = tstampLast.getTime();
		long msecsCurrent = System.currentTimeMillis();
		long msecsDiff = msecsCurrent - msecsLast;
		// The test is strictly greater than. With incrementalUpdateSeconds 300, msecsMax is
		// 300000; a last index at 10:00:00.000 checked at 10:05:00.000 is not due, but at
		// 10:05:00.001 it is.
		long msecsMax = pConfig.getIncrementalUpdateSeconds() * 1000;
		if (msecsDiff > msecsMax) {
			if (isLoggingDebug()) {
				logDebug("Returning should index config path "
						+ pConfig.getAbsoluteName()
						+ " because "
						+ msecsDiff
						/ 1000
						+ " seconds have passed (> "
						+ msecsMax
						/ 1000 + " seconds)");
			}
			return true;
		} else if (isLoggingDebug()) {
			logDebug("Not enough time has passed for config "
					+ pConfig.getAbsoluteName()
					+ ", so should not incrementally index ("
					+ msecsDiff
					/ 1000
					+ " < "
					+ msecsMax
					/ 1000 + " seconds).");
		}
		return false;
	}//-- method: needsIncrementalUpdate() */
}
