/*
 * Gets the current Unix time in seconds from public NTP servers for callers that poll it
 * repeatedly. The first call to getNetworkTime starts a background thread that probes servers in
 * list order with a 1000 ms timeout until one answers, then sorts the servers by response time.
 * Until that thread finishes every call returns 0, and the next call hands back the thread's
 * result. After that, each call goes to getNetworkTimeNTPRun, which sends at most one request per
 * five seconds to the fastest working server. Between requests, or when a request fails, it
 * returns the last answer plus the seconds elapsed since. All state is held in static fields
 * shared by these calls.
 */
package com.galsatix.sudoku;

import android.util.Log;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

public class NetworkTime {

	//
	// Network time 
	// 
	
	private static class NTP_SERVER_THREAD_STATUS {
		private int status = 0;
		private long result = 0;
		private ReentrantLock mutex = new ReentrantLock();
		
		public void Set(int newStatus, long result) {
			mutex.lock();
			try {
				status = newStatus;
				this.result = result;
			}
			finally {
				mutex.unlock();
			}
		}

		public int GetStatus() {
			mutex.lock();
			try {
				return status;
			}
			finally {
				mutex.unlock();
			}
		}

		public long GetResult() {
			mutex.lock();
			try {
				return result;
			}
			finally {
				mutex.unlock();
			}
		}
	}
	
	/**
	 * The ID stored in each NTP_INFO entry is an index into this array, in this original order.
	 */
	private static final String[] NTP_TIME_SERVER = {
		"time.google.com", "time.nist.gov", "0.pool.ntp.org",
		"0.uk.pool.ntp.org", "0.us.pool.ntp.org", "asia.pool.ntp.org", "europe.pool.ntp.org",
		"north-america.pool.ntp.org", "south-america.pool.ntp.org", "oceania.pool.ntp.org", "africa.pool.ntp.org",
		"ntp1.recro.ae", "ntp.amnic.net", "ts2.aco.net", "time.9r.com.au",
		"ntp1.unix-solutions.be", "ntp.bsdbg.net", "a.st1.ntp.br", "ntp1.torix.ca",
		"ntp1.as34288.net", "tock.ntp.infomaniak.ch", "ntp.shoa.cl", "ntp.gwadar.cn",
		"ntp.nic.cz","ntps1-0.eecsit.tu-berlin.de", "ntp01.algon.dk", "clock2.infonet.ee",
		"minuto.roa.es", "ntp-p1.obspm.fr", "ntp1.speedwelshpool.com", "chronos.asda.gr",
		"stdtime.gov.hk", "ntp.sinuslink.hu", "1.ntp.axarva.net", "ntp-galway.hea.net",
		"ntp2.inrim.it", "ntp.nict.jp", "ntp.nic.kz", "ntp1.laukas.lt",
		"time.as43289.net", "ntp1.dyn.vranetworks.mx", "sesku.planeacion.net", "ntp0.nl.uu.net",
		"ntp2.xs4all.nl", "ntp.uit.no", "time.osoal.org.nz", "ntp1.stratum1.ru", 
		"ntp3.vniiftri.ru", "ntp1.niiftri.irkutsk.ru", "ntp.sstf.nsk.ru", "vniiftri2.khv.ru",
		"time2.isu.net.sa", "sth1.ntp.se", "ntpmon.dcs1.biz", "time.ume.tubitak.gov.tr",
		"time.stdtime.gov.tw", "ntp5.leontp.com", "ntp2.wiktel.com" 
	};

	/** minimal interval between requests */
	private static final long NTP_REQUEST_DELAY_MS = 5 * 1000;

	private static final int NTP_TIMEOUT_MS_COMMON = 200;
	/**
	 * Per-request timeout for later requests; getNetworkTime raises it to 1000 for the first-run
	 * scan and puts it back when that result is collected.
	 */
	private static int NTP_TIMEOUT_MS = NTP_TIMEOUT_MS_COMMON;
	
	/**
	 * The first-run scan stops probing once this many servers have answered.
	 */
	private static final int NTP_MAX_WORKING_SERVERS = 1;
	
	/**
	 * Position in the sorted NTP_INFO array. It cycles through the first NTP_NEXT_SERVER_MAX
	 * entries, which are the servers that answered during the first run, or the whole list if none
	 * did.
	 */
	private static int NTP_NEXT_SERVER = 0;
	private static int NTP_NEXT_SERVER_MAX = 0;
	/**
	 * Request and calc times are milliseconds on the System.nanoTime clock; NTP_LAST_RESULT is in
	 * Unix seconds, with 0 meaning no data.
	 */
	private static long NTP_LAST_TIME_REQUEST = 0;
	private static long NTP_LAST_TIME_CALC = 0;
	private static long NTP_LAST_RESULT = 0;
	
	private static boolean NTP_FIRST_RUN = true;
	private static NTP_SERVER_THREAD_STATUS NTP_FIRST_RUN_STATUS = new NTP_SERVER_THREAD_STATUS();
	private static Thread NTP_FIRST_RUN_THREAD;
	
	private static class NTP_SERVER_DELAY_INFO {
		public NTP_SERVER_DELAY_INFO(int id, long ms) { ID =  id; MS = ms; }
		public int ID;
		public long MS;
	}
	
	/**
	 * Server IDs with their first-run delay in ms, sorted fastest first by
	 * getNetworkTimeNTPFirstRun.
	 */
	private static NTP_SERVER_DELAY_INFO[] NTP_INFO;
	
	private static String TAG = "main_time";
	private static boolean TRACE = false;

	public static long getNetworkTime() {
		if (NTP_FIRST_RUN) {
			NTP_FIRST_RUN = false;
	
			// Servers probed in sequence can each take up to a full second, so the scan runs on
			// its own thread.
			NTP_TIMEOUT_MS = 1000;
			NTP_FIRST_RUN_STATUS.Set(1, 0); /** running */
			final Runnable firstRunTask = new Runnable() {
				@Override
				public void run() 
				{
					try {
						long result = getNetworkTimeNTPFirstRun();
						NTP_FIRST_RUN_STATUS.Set(2, result); // get result, exit
					}
					catch (Exception e) { 
						Log.e(TAG, "getNetworkTime: NTPFirstRunShell exception " + e);
						NTP_FIRST_RUN_STATUS.Set(2, 0); // failure, exit
					}
				}
			};
			/** run as thread */
			NTP_FIRST_RUN_THREAD = new Thread(firstRunTask);
			NTP_FIRST_RUN_THREAD.start();
		}
		
		// Status 0 or 1 means the scan has not finished, and the caller gets 0.
		int firstRunStatus = NTP_FIRST_RUN_STATUS.GetStatus();
				
		if (TRACE) Log.i(TAG, "getNetworkTime() : firstRunStatus = " + firstRunStatus );
		
		/** waiting first run, no network time yet */
		if (firstRunStatus < 2) return 0; // 0 = no data

		// Moving the status to 3 makes this branch run once, so the next call goes through the
		// rate-limited request path.
		if (firstRunStatus == 2) {
			NTP_TIMEOUT_MS = NTP_TIMEOUT_MS_COMMON; // restore timeout
			long result = NTP_FIRST_RUN_STATUS.GetResult();
			// get first run result, next call will be run
			NTP_FIRST_RUN_STATUS.Set(3, result);
			
			if (TRACE) Log.i(TAG, "getNetworkTime() : firstRunStatus = 3 : result = " + result );
			
			return result;
		}
		
		/** run as singular request */
		return getNetworkTimeNTPRun();
	}

	
	private static String getSortedNTPServerName(int nextIndex) {
		return NTP_TIME_SERVER[NTP_INFO[nextIndex].ID];
	}

	
	
	private static long getNetworkTimeNTP () {
		// When the request fails, the index moves on by one and wraps. With NTP_NEXT_SERVER_MAX at
		// 1 it stays at 0, so the fastest server is retried.
		long result = getNetworkTimeProcNTP(getSortedNTPServerName(NTP_NEXT_SERVER), NTP_TIMEOUT_MS);

		/** on failure switch to the next server */
		if (result == 0) if (++NTP_NEXT_SERVER >= NTP_NEXT_SERVER_MAX) NTP_NEXT_SERVER = 0;
		
		return result;
	}

	/**
	 * sequence scan servers
	 */
	private static long getNetworkTimeNTPRun() {
		if (TRACE) Log.i(TAG, "getNetworkTimeNTPRun()");

		long result = 0; // 0 = no data
		String save = "(WAITING)";

		/** 5 sec */
		long current = System.nanoTime() / (1000 * 1000);
		// Milliseconds since the last successful request, or since the first-run scan ended.
		long diffMS = (current - NTP_LAST_TIME_REQUEST);		
		
		/** check system time changed */
		if (diffMS < 0) {
			
			/** if data exist */
			if (NTP_LAST_RESULT != 0) {
				// Before both times are reset, the stored result is moved forward to the last
				// extrapolated point, so later extrapolation starts from the right value.
				NTP_LAST_RESULT = NTP_LAST_RESULT + (NTP_LAST_TIME_CALC - NTP_LAST_TIME_REQUEST) / 1000;
			}
			
			/** save current time */
			NTP_LAST_TIME_REQUEST = current;
			NTP_LAST_TIME_CALC = current;
			diffMS = 0;
		}
		
		/** next request */
		if (diffMS > NTP_REQUEST_DELAY_MS) {
			// A failure leaves NTP_LAST_TIME_REQUEST unchanged, so each later call tries again
			// until a request succeeds.
			result = getNetworkTimeNTP();
			if (result != 0) {
				save = "(SUCCESS)";
				/** save last time */
				NTP_LAST_TIME_REQUEST = System.nanoTime() / (1000 * 1000);
				NTP_LAST_RESULT = result;
				NTP_LAST_TIME_CALC = NTP_LAST_TIME_REQUEST;
			}
			else {
				save = "(FAILURE)";
			}
		}
		
		/** errors, if data temporary not recevied */
		if (result == 0) {
			/** if data exist */
			if (NTP_LAST_RESULT != 0) {
				// Example: the last answer is T and 7300 ms have passed, so this returns T + 7.
				result = NTP_LAST_RESULT + diffMS / 1000;
				
				/** save last time */
				NTP_LAST_TIME_CALC = current;
			}
		}
		
		if (TRACE) Log.i(TAG, "getNetworkTime: " + save +
				" result=" + result +
				", delta=" + diffMS + 
				", next=" + getSortedNTPServerName(NTP_NEXT_SERVER) +
				", D=" + NTP_LAST_TIME_REQUEST);

		return result;
	}


	/**
	 * first run scan every server, sorting
	 */
	private static long getNetworkTimeNTPFirstRun() {
		if (TRACE) Log.i(TAG, "getNetworkTimeNTPFirstRun()");
			
		long result = 0; // 0 = no data

		/** sorted */
		NTP_INFO = new NTP_SERVER_DELAY_INFO[NTP_TIME_SERVER.length];

		/** find good group for run */
		for (int i = 0; i < NTP_TIME_SERVER.length; i++) {
			
			/** enough working servers found, the rest are placed after them */
			if (NTP_NEXT_SERVER_MAX == NTP_MAX_WORKING_SERVERS) {
				// The servers left unprobed get delay 1999999. They sort after every server that
				// answered and before every server that failed.
				for (; i < NTP_TIME_SERVER.length; i++) {
					NTP_INFO[i] = new NTP_SERVER_DELAY_INFO(i, (1000 * 1000 * 2 - 1));
				}
				break;
			}

			/** get ntp time */
			long now = System.nanoTime() / (1000 * 1000);
			// diffPing times the whole request, including DNS lookup, so it measures what a later
			// request will cost.
			long diff = getNetworkTimeProcNTP(NTP_TIME_SERVER[i], NTP_TIMEOUT_MS);
			long diffPing = System.nanoTime() / (1000 * 1000) - now;
			
			// Example: if servers 0 and 1 fail and server 2 answers in 80 ms, the sorted order is
			// 2, then the unprobed servers 3 onward, then 0 and 1.
			if (diff == 0) diffPing = 1000 * 1000 * 3 - 1; // ping error placed to bottom of list
			
			NTP_INFO[i] = new NTP_SERVER_DELAY_INFO(i, diffPing);
			
			if (diff != 0) {
				NTP_NEXT_SERVER_MAX++;
				result = diff; // get result
			}
		}
		
		// Starts the five-second wait for getNetworkTimeNTPRun from the end of the scan.
		NTP_LAST_TIME_REQUEST = System.nanoTime() / (1000 * 1000);
		NTP_LAST_RESULT = result;

		// If no server answered, every server in sorted order can be tried on later calls.
		if (NTP_NEXT_SERVER_MAX == 0) NTP_NEXT_SERVER_MAX = NTP_TIME_SERVER.length; 

		/** sort servers through ping speed */		
		Arrays.sort(NTP_INFO, new Comparator<NTP_SERVER_DELAY_INFO>() {
			@Override
			public int compare(NTP_SERVER_DELAY_INFO object1, NTP_SERVER_DELAY_INFO object2) {
				// All delays are below 3000000, so the difference fits in an int.
				return (int)(object1.MS - object2.MS);
			}
		});

		if (TRACE) Log.i(TAG, "getNetworkTimeNTPFirstRun: " +
				"delta[0]=" + NTP_INFO[0].MS +
				", server[0]=" + getSortedNTPServerName(0));

		return result;
	}
	
	/**
	 * One SNTP request to the server.
	 * @param timeServer
	 * @param timeoutMS
	 * @return the server's time in whole Unix seconds, 0 on any failure
	 */
	private static long getNetworkTimeProcNTP(String timeServer, int timeoutMS) {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(Duration.ofMillis(timeoutMS));
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(timeServer));
			// The transmit timestamp is converted from NTP to Java milliseconds, then divided to
			// whole seconds.
			TimeStamp transmit = info.getMessage().getTransmitTimeStamp();
			/** an unset transmit time (NTP value 0) is a bad answer */
			return transmit.ntpValue() == 0 ? 0 : transmit.getTime() / 1000;
		}
		catch (Exception e) {
			if (TRACE) Log.i(TAG, "getNetworkTimeProcNTP: " + timeServer + " " + e);
			return 0;
		}
		finally {
			client.close();
		}
	}
}
