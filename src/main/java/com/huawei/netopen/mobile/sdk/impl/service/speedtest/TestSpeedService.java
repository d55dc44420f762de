/*
 * Starts an HTTP speed test on a gateway and reads its progress, with both steps sent as commands
 * posted to one REST path. httpSpeedTest chains the two: it sends the start command and, once that
 * succeeds, a Timer keeps sending the status query until a finished status comes back.
 * processResult handles each reply by the service number its request was built with, 9001 for
 * start and 9002 for query, and turns query replies into a SpeedTestResult. startSpeedTest and
 * getSpeedTestResult expose the two steps separately and leave polling to the caller.
 */
package com.huawei.netopen.mobile.sdk.impl.service.speedtest;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.service.speedtest.ITestSpeedService;
import com.huawei.netopen.mobile.sdk.service.speedtest.pojo.HttpSpeedTestParam;
import com.huawei.netopen.mobile.sdk.service.speedtest.pojo.SpeedTestResult;
import com.huawei.netopen.mobile.sdk.service.speedtest.pojo.SpeedTestStatus;
import com.huawei.netopen.mobile.sdk.wrapper.CmdWrapper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *         外网测速接口
 */
public class TestSpeedService extends BaseService implements ITestSpeedService
{
	/**
	 * Both the start and the query commands go to this path, and the command name inside the JSON
	 * body tells them apart.
	 */
	private static final String SERVICE_URL = "rest/maintainapp/1.0/smarthome/smartgateway/transmissionOnt";
	/**
	 * Holds the most recently started polling timer so the start-failure handler in httpSpeedTest
	 * can cancel it; each successful start through httpSpeedTest overwrites it.
	 */
	Timer timer;
	
	@Override
	public void processResult(Request request, JSONObject jsonObject, Callback callback) {
		int serviceNumber = request.getServiceNumber();
		switch (serviceNumber) {
		case 9001:
			// A start reply is reported as true without reading its body.
			callback.handle(true);
			return;
			
		case 9002:
			{
				SpeedTestResult result = new SpeedTestResult();
				// The status string is checked against each SpeedTestStatus value in turn; a
				// status that matches none leaves the result's status unset, and the result is
				// still delivered below.
				String status = JsonUtil.getParameter(jsonObject, "status");
				if (SpeedTestStatus.STAT_TEST_FINISHED.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_TEST_FINISHED);
					
					// Both the finished and the upload-result states carry the full set of
					// measurements, so both share fillSpeedTestResult.
					fillSpeedTestResult(jsonObject, result);
				} else if (SpeedTestStatus.STAT_PPPOE_DIALING.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_PPPOE_DIALING);
				} else if (SpeedTestStatus.STAT_SERVER_CONNECTING.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_SERVER_CONNECTING);
					
					// Later states add more fields: connecting gives only the PPPoE IP, connected
					// adds the name, and testing adds the current speed.
					String pppoeIp = JsonUtil.getParameter(jsonObject, "pppoeIP");
					
					result.setPppoeIp(pppoeIp);
				} else if (SpeedTestStatus.STAT_SERVER_CONNECTED.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_SERVER_CONNECTED);
					
					String pppoeIp = JsonUtil.getParameter(jsonObject, "pppoeIP");
					String pppoeName = JsonUtil.getParameter(jsonObject, "pppoeName");
					
					result.setPppoeIp(pppoeIp);
					result.setPppoeName(pppoeName);
				} else if (SpeedTestStatus.STAT_SPEED_TESTING.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_SPEED_TESTING);
					
					String pppoeIp = JsonUtil.getParameter(jsonObject, "pppoeIP");
					String pppoeName = JsonUtil.getParameter(jsonObject, "pppoeName");
					String cspeed = JsonUtil.getParameter(jsonObject, "cspeed");
					
					result.setPppoeIp(pppoeIp);
					result.setPppoeName(pppoeName);
					result.setCurrentSpeed(cspeed);
				} else if (SpeedTestStatus.STAT_UPLOAD_TEST_RESULT.getValue().equals(status)) {
					result.setStatus(SpeedTestStatus.STAT_UPLOAD_TEST_RESULT);
					
					fillSpeedTestResult(jsonObject, result);
				}

				callback.handle(result);
				return;
			}
		// Other service numbers are ignored, and the callback is not called.
		default:
			return;
		}
	}

	/**
	 * 
	 * 处理异步测速结果，设置给SpeedTestResult对象
	 */
	private static void fillSpeedTestResult(JSONObject jsonObject, SpeedTestResult result) {
		// Reads eleven reply keys and passes each to its setter; the short keys map aspeed to
		// average, bspeed to bargain and cspeed to current speed.
		String failcode = JsonUtil.getParameter(jsonObject, "failcode");
		String pppoeIp = JsonUtil.getParameter(jsonObject, "pppoeIP");
		String pppoeName = JsonUtil.getParameter(jsonObject, "pppoeName");
		String cspeed = JsonUtil.getParameter(jsonObject, "cspeed");
		String aspeed = JsonUtil.getParameter(jsonObject, "aspeed");
		String bspeed = JsonUtil.getParameter(jsonObject, "bspeed");
		String maxspeed = JsonUtil.getParameter(jsonObject, "maxspeed");
		String starttime = JsonUtil.getParameter(jsonObject, "starttime");
		String endtime = JsonUtil.getParameter(jsonObject, "endtime");
		String totalsize = JsonUtil.getParameter(jsonObject, "totalsize");
		String backgroundSize = JsonUtil.getParameter(jsonObject, "backgroundsize");
		
		result.setFailCode(failcode);
		result.setPppoeIp(pppoeIp);
		result.setPppoeName(pppoeName);
		result.setCurrentSpeed(cspeed);
		result.setAverageSpeed(aspeed);
		result.setBargainSpeed(bspeed);
		result.setMaxSpeed(maxspeed);
		result.setStartTime(starttime);
		result.setEndTime(endtime);
		result.setTotalSize(totalsize);
		result.setBackgroundSize(backgroundSize);
	}

	/**
	 * 
	 * 异步的测速方法，通过轮询获取测速的进度。
	 */
	@Deprecated
	@Override
	public void httpSpeedTest(final String deviceId, final HttpSpeedTestParam param,final Callback<SpeedTestResult> callback) {
		// An empty device id or a null param is rejected with code -5 before anything is sent;
		// sendStartSpeedTest repeats the same checks.
		if (StringUtils.isEmpty(deviceId)) {
			callback.exception( new ActionException("-5"));
			return;
		}
		
		if (param == null) {
			callback.exception( new ActionException("-5"));
			return;
		}
		
		sendStartSpeedTest(deviceId,param,new Callback() {
			@Override
			public void handle(Object result) {
				if((Boolean)result){
					// Polling starts only after the start command succeeds. The first query goes
					// out after 5000 ms, then one every 5000 ms until the finished status arrives,
					// each reply going to the caller's callback.
					final Timer pollTimer = new Timer();
					// The field lets the exception handler below reach the timer, while the task
					// itself uses the local pollTimer, so a later call that replaces the field
					// cannot make this task cancel a different timer.
					timer = pollTimer;
					// 每5秒轮询一次测速结果
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendSpeedTestQuery(deviceId, new Callback<SpeedTestResult>() {
								@Override
								public void handle(SpeedTestResult speedResult) {
									// Cancelling stops only future runs, and the finished result
									// itself is still passed on below.
									if (speedResult != null && SpeedTestStatus.STAT_TEST_FINISHED == speedResult.getStatus()) {
										pollTimer.cancel();
									}
									callback.handle(speedResult);
								}

								@Override
								public void exception(ActionException e) {
									// A failed query is forwarded but does not cancel the timer,
									// so polling goes on.
									callback.exception(e);
								}
							});
						}
					}, 5000, 5000);
				}else{
					Logger.info("TestSpeedService", "startSpeedTest failed");
				}
			}
			
			@Override
			public void exception(ActionException e) {
				// Null when no polling timer has been started on this service yet.
				if(timer!=null){
					timer.cancel();
				}
				callback.exception(e);
			}
		});
	}

	/**
	 * 
	 * 开始异步的测速操作
	 */
	@Deprecated
	@Override
	public void startSpeedTest(final String deviceId, HttpSpeedTestParam httpSpeedTestParam,final Callback<Boolean> callback) {
		sendStartSpeedTest(deviceId,httpSpeedTestParam,callback);
	}
	
	private void sendStartSpeedTest(final String deviceId, HttpSpeedTestParam httpSpeedTestParam,final Callback<Boolean> callback) {
		if (StringUtils.isEmpty(deviceId)) {
			callback.exception( new ActionException("-5"));
			return;
		}
		if (httpSpeedTestParam == null) {
			callback.exception( new ActionException("-5"));
			return;
		}
		// The command carries the device id, the test, report and download URLs, and the mode
		// value, in that order.
		JSONObject paramJson = CmdWrapper.getCommond("HTTP_SPEED_TEST_OVER_TESTSERVER", deviceId, httpSpeedTestParam.getTestURL(),
				httpSpeedTestParam.getReportURL(), httpSpeedTestParam.getDownloadURL(), httpSpeedTestParam.getMode().getValue());
		// Service number 9001 makes processResult treat the reply as a start acknowledgement.
		Request<Boolean> request = new Request<Boolean>(this, 9001, Request.Method.POST, SERVICE_URL,paramJson, callback);
		sendRequest(request);
	}

	/**
	 * 
	 * 获取异步的测速结果，这个方法一般是在{@link #startSpeedTest(String, HttpSpeedTestParam, Callback)}结束之后调用，通过轮询的方式调用。
	 */
	@Deprecated
	@Override
	public void getSpeedTestResult( final String deviceId,final Callback<SpeedTestResult> callback) {
		// Sends one query with no input checks and no polling, so repeating it is up to the
		// caller.
		sendSpeedTestQuery(deviceId,callback);
	}
	
	private void sendSpeedTestQuery( String deviceId,final Callback<SpeedTestResult> callback){
		// Only the device id is sent, and service number 9002 routes the reply to the status
		// parsing in processResult.
		JSONObject paramJson = CmdWrapper.getCommond("QUERY_SPEEDTEST_STAT_OVER_TESTSERVER", deviceId);
		Request<SpeedTestResult> request = new Request<SpeedTestResult>(this, 9002, Request.Method.POST, SERVICE_URL,paramJson, callback);
		sendRequest(request);
	}
}
