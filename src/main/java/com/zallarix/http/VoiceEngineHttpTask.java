/*
 * Runs voice-engine HTTP uploads, downloads and feedback posts on background threads and holds
 * their outcomes for later polling. UploadFiles and DownloadAudio each start a one-task pool whose
 * worker calls VoiceEngineHttpClient, turns the reply into an HttpTaskResult and appends it to
 * m_httpTaskResults under this object's monitor; PollLoadTask then hands those results back oldest
 * first. PostFeedback follows the same pattern but keeps its results in mResults, guarded by
 * PostFeedbackLock, reports each one to an optional callback and lets callers fetch them by
 * request id through PollLoadTaskByRid. Both lists drop their oldest entry once they pass
 * MAX_TASK_NUM: mResults as each feedback result arrives, m_httpTaskResults only when polled.
 */
package com.zallarix.http;

import android.content.Context;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceEngineHttpTask {
	private String TAG = "ALLTAG";
	/**
	 * Volatile so that a thread passing the unlocked check in Instance() sees a fully constructed
	 * object.
	 */
	private static volatile VoiceEngineHttpTask instance;
	private VoiceEngineHttpClient m_httpClient = null;
	/**
	 * Finished upload and download results waiting to be polled. They are guarded by this object's
	 * monitor, which the synchronized methods and the workers' synchronized blocks share.
	 */
	private ArrayList<HttpTaskResult> m_httpTaskResults;
	/**
	 * Cap used when trimming both result lists.
	 */
	private final int MAX_TASK_NUM = 10;
	/**
	 * One finished request. type is 1 for a download, 2 for an upload and stays 0 for feedback
	 * results. perrCode holds a LOADTASK_ERROR_CODE value, and str holds the server reply or a
	 * trimmed part of it.
	 */
	public class HttpTaskResult{
		public boolean isFinishTask() {
			return isFinishTask;
		}
		public void setFinishTask(boolean isFinishTask) {
			this.isFinishTask = isFinishTask;
		}

		private int type;
		private int rid;
		private int perrCode;
		private String str;
		private boolean isFinishTask;
		public HttpTaskResult(){
			type = 0;
			rid = 0;
			perrCode = 0;
			str = "";
			// Defaults to true; PollLoadTask clears it when more results are still queued behind
			// this one.
			isFinishTask = true;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getRid() {
			return rid;
		}
		public void setRid(int rid) {
			this.rid = rid;
		}
		public int getPerrCode() {
			return perrCode;
		}
		public void setPerrCode(int perrCode) {
			this.perrCode = perrCode;
		}
		public String getStr() {
			return str;
		}
		public void setStr(String str) {
			this.str = str;
		}
		
	}
	
	
	/**
	 * Field initializers, including mResults = null, run before this body, so the null checks here
	 * always pass and every list starts empty.
	 */
	private VoiceEngineHttpTask()
	{
		if(m_httpClient == null)
		{
			m_httpClient = new VoiceEngineHttpClient();
		}
		if(m_httpTaskResults == null)
		{
			m_httpTaskResults = new ArrayList<HttpTaskResult>();

		}
		if(mResults == null)
		{
			mResults = new ArrayList<HttpTaskResult>();
		}
	}
	
	/**
	 * Creates the single instance on first call; the second null check inside the lock stops two
	 * racing threads from each building one.
	 */
	public static VoiceEngineHttpTask Instance()
	{
		if(instance == null)
		{
			synchronized (VoiceEngineHttpTask.class) {
				if(instance == null)
				{
					instance = new VoiceEngineHttpTask();
				}
			}
			
		}
		return instance;
	}
	
	public synchronized int UploadFiles(final int t_rid, final String t_purl, final Map<String, String> t_headerMap, final Map<String, String> t_paramMap, final Map<String, File> t_fileMap){
		int intRes = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		boolean isExist = false;
		// The duplicate check sees only results that have finished and not yet been polled. An
		// upload with the same rid that is still running, or whose result was already polled, does
		// not count.
		for(HttpTaskResult taskResult : m_httpTaskResults){
			if(taskResult.getRid() == t_rid)
			{
				isExist = true;
				break;
			}
		}
		if(isExist)
		{
			intRes = VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();
			return intRes;
		}
		
		int processorsCount = Runtime.getRuntime().availableProcessors();  
	    TimeUnit unit = TimeUnit.SECONDS;
	    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	    // A fresh pool is built for every call and runs just this task. shutdown() right after
	    // execute still lets the queued task run, then lets the pool's threads end.
	    ThreadPoolExecutor pool = new ThreadPoolExecutor(processorsCount, 2 * processorsCount, 1, unit, workQueue); 
	    
	    Runnable runnable = new Runnable(){
	        public void run() {
	        	if(m_httpClient != null){
	        		VoiceEngineHttpClient.VoiceEngineHttpResult httpResult = m_httpClient.UploadFiles(t_purl, t_headerMap, t_paramMap, t_fileMap);
	        		// A null reply records nothing, so PollLoadTask never reports this rid.
	        		if(httpResult!= null){
	        				HttpTaskResult taskResult = new HttpTaskResult();
	        				taskResult.setType(2);
	        				taskResult.setRid(t_rid);
	        				// Without a leading "0" the code comes from the false branch, so even
	        				// HTTP 200 maps to LOADTASK_OTHER and str stays empty.
	        				taskResult.setPerrCode(parseResponseCode(httpResult.responseCode, false));
	        				// A reply starting with "0" counts as success. For "0,abc" with code
	        				// 200, the stored text is "abc" and perrCode becomes LOADTASK_OK.
	        				// Math.min keeps a bare "0" from overrunning, giving an empty string.
	        				if(httpResult.responseContent != null && httpResult.responseContent.startsWith("0"))
	        				{
	        					taskResult.setStr(httpResult.responseContent.substring(Math.min(2, httpResult.responseContent.length())));
	        					taskResult.setPerrCode(parseResponseCode(httpResult.responseCode, true));
	        				}
	        				// Locks the same monitor as the synchronized methods, because this
	        				// runs on the pool thread after UploadFiles has already returned.
	        				synchronized (VoiceEngineHttpTask.this) {
	        					m_httpTaskResults.add(taskResult);
	        				}
	        				LogUtil.d(TAG, "Upload file resultCode:" + httpResult.responseCode + " content:" + httpResult.responseContent);
	        		}
	        	}else{
	        		LogUtil.e(TAG, "Upload file httpClient is null");
	        	}
	        }
	   };
	   pool.execute(runnable);
	   pool.shutdown();
       return intRes;
	}
	
	public synchronized int DownloadAudio(final int t_rid, int t_type, final String t_purl, final String t_downLoadDir, final String t_saveFileName){
		int intRes = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		
		boolean isExist = false;
		for(HttpTaskResult taskResult : m_httpTaskResults){
			if(taskResult.getRid() == t_rid)
			{
				isExist = true;
				break;
			}
		}
		if(isExist)
		{
			intRes = VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();
			return intRes;
		}
		
	    int processorsCount = Runtime.getRuntime().availableProcessors();  
	    TimeUnit unit = TimeUnit.SECONDS;
	    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	    ThreadPoolExecutor pool = new ThreadPoolExecutor(processorsCount, 2 * processorsCount, 1, unit, workQueue); 
	    
	    Runnable runnable = new Runnable(){
	        public void run() {
	        	if(m_httpClient != null){
	        		VoiceEngineHttpClient.VoiceEngineHttpResult httpResult = m_httpClient.DownloadFiles(t_purl, t_downLoadDir, t_saveFileName);
	        		if(httpResult!= null){
		        			HttpTaskResult taskResult = new HttpTaskResult();
	        				taskResult.setType(1);
	        				taskResult.setRid(t_rid);
	        				// Unlike uploads, downloads use the true branch, so a 200 reply alone
	        				// maps to LOADTASK_OK and the reply text is stored whole.
	        				taskResult.setPerrCode(parseResponseCode(httpResult.responseCode, true));
	        				taskResult.setStr(httpResult.responseContent);
	        				synchronized (VoiceEngineHttpTask.this) {
	        					m_httpTaskResults.add(taskResult);
	        				}
	        				LogUtil.d(TAG, "Download file resultCode:" + httpResult.responseCode + " content:" + httpResult.responseContent);
	        		}
	        	}else{
	        		LogUtil.e(TAG, "Download file httpClient is null");
	        	}
	        }
	    };
	    pool.execute(runnable);	
	    pool.shutdown();
		return intRes;
	}
	
	/**
	 * Removes and returns the oldest result, or returns null when none are waiting. Example: with
	 * 12 queued, the first is returned; 11 remain, so it is flagged unfinished. Because 11 exceeds
	 * 10, the next oldest is dropped without being returned, leaving 10.
	 */
	public synchronized HttpTaskResult PollLoadTask(){
		HttpTaskResult httpTaskResult = null;
		
		if(m_httpTaskResults != null && m_httpTaskResults.size() > 0){
			httpTaskResult = m_httpTaskResults.get(0);
			m_httpTaskResults.remove(0);
			if(m_httpTaskResults.size() > 0){
				httpTaskResult.setFinishTask(false);
			}
			if(m_httpTaskResults.size() > MAX_TASK_NUM){
				m_httpTaskResults.remove(0);
			}
		    return httpTaskResult;
		}
		return null;
	}

	/**
	 * 200 maps to LOADTASK_OK only when downUpOrPost is true and otherwise to LOADTASK_OTHER. 404
	 * maps to LOADTASK_HTTP_REPLYCODE, and any other code falls to LOADTASK_OTHER.
	 */
	private int parseResponseCode(int responseCode,boolean downUpOrPost){
		int httpCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
		switch (responseCode) {
		case 200:
			if(downUpOrPost)
			{
				httpCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue();
			}
			else
			{
				httpCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
			}
			break;
		case 404:
			httpCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_HTTP_REPLYCODE.getValue();
			break;
		default:
			break;
		}
		return httpCode;
	}
	/**
	 * Zero-length array used only as a lock for mResults, separate from this object's monitor, so
	 * feedback work does not contend with uploads or downloads.
	 */
	private final byte[] PostFeedbackLock = new byte[0];
	/**
	 * Feedback results, filled by PostFeedback workers and drained by rid through
	 * PollLoadTaskByRid.
	 */
	private ArrayList<HttpTaskResult> mResults = null;
	/**
	 * Not synchronized and checks no existing rid; returns API_RES_OK as soon as the request is
	 * handed to the pool.
	 */
	public int PostFeedback(final int rid, final String t_purl, final Map<String, String> t_headerMap, 
			final Map<String, String> t_paramMap,final Context context, final VoiceEngineImpl.HttpsResultCallback httpsResultCallback){
		int intRes = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		int processorsCount = Runtime.getRuntime().availableProcessors();  
		TimeUnit unit = TimeUnit.SECONDS;
		LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor pool = new ThreadPoolExecutor(processorsCount, 2 * processorsCount, 1, unit, workQueue); 

		Runnable runnable = new Runnable(){
			public void run() {
				if(m_httpClient != null){
					VoiceEngineHttpClient.VoiceEngineHttpResult httpResult = m_httpClient.PostFeedback(t_purl, t_headerMap, t_paramMap, context);
					if(httpResult!= null){
						synchronized (PostFeedbackLock) {
							// With a negative rid the reply is neither stored nor passed to the
							// callback, though the list is still trimmed below.
							if(rid >= 0)
							{
								HttpTaskResult taskResult = new HttpTaskResult();
								taskResult.setRid(rid);
								// perrCode is LOADTASK_OK whenever any reply object comes back,
								// whatever its HTTP code.
								taskResult.setPerrCode(VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue());
								taskResult.setStr(httpResult.responseContent);
								mResults.add(taskResult);
								LogUtil.d(TAG, "postFeedBack resultCode:" + httpResult.responseCode + " content:" + httpResult.responseContent);
								if(httpsResultCallback != null)
								{
									// Runs on the pool thread while PostFeedbackLock is held, so
									// PollLoadTaskByRid calls on other threads wait until it
									// returns.
									httpsResultCallback.OnResult(taskResult);
								}
							}
							// Keeps at most MAX_TASK_NUM entries by dropping the oldest; with 11
							// stored, the first is removed.
							if(mResults.size() > MAX_TASK_NUM){
								mResults.remove(0);
							}						
						}
					}
				}else{
					LogUtil.e(TAG, "postFeedBack file httpClient is null");
				}
			}
		};
		pool.execute(runnable);	
		pool.shutdown();
		return intRes;
	}
	
	/**
	 * Removes every entry with a matching rid and returns the last one found, or null if none
	 * match. With two results for rid 5, both are removed and the later one is returned.
	 */
	public HttpTaskResult PollLoadTaskByRid(int rid){
		HttpTaskResult httpTaskResult = null;
		if(mResults != null && mResults.size() > 0){
			synchronized (PostFeedbackLock) {
				Iterator<HttpTaskResult> curIt = mResults.iterator();
				while (curIt.hasNext()) {
					HttpTaskResult tmpResult = curIt.next();
					if(tmpResult.getRid() == rid){
						curIt.remove();
						httpTaskResult = tmpResult;
						LogUtil.d(TAG, "PollLoadTaskByRid remove one resule;");
					}
				}
			}
		}
		return httpTaskResult;
	}
}
