/*
 * Runs ping and traceroute diagnostics on a gateway by posting commands through the shared
 * RequestQueue to the ONT transmission URL. processResult decodes each reply by the service number
 * set on its request: 8001 starts a ping, 8002 reads the ping result, 8003 starts a traceroute and
 * 8004 reads its result. The deprecated ping and traceroute calls chain these steps. A start
 * callback, on success, schedules a poll task every 5 seconds that requests the result, and
 * processResult cancels the timer once the status is UNREACH or COMPLETE. Both diagnostics use the
 * single timer field, so starting one cancels any poll of the other.
 */
package com.huawei.netopen.mobile.sdk.impl.service.diagnosis;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.service.diagnosis.IDiagnosisService;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.DiagnosisParam;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.PingResult;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.PingStatus;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.TraceStatus;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.TracerouteResult;
import com.huawei.netopen.mobile.sdk.wrapper.CmdWrapper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DiagnosisService extends BaseService implements IDiagnosisService {
    private static final String TAG = DiagnosisService.class.getName();
    /**
     * Drives the current poll. It is replaced on each successful start after the old one is
     * cancelled, so one instance has at most one timer scheduling polls.
     */
    Timer timer;

    @Override
    @Deprecated
    public void ping(String deviceId, DiagnosisParam param, Callback<PingResult> callback) {
        // The caller's PingResult callback never sees the Boolean from the start step.
        // PingStartCallback holds it, and it receives every polled result, including in-progress
        // REQUEST ones.
        this.startPing(deviceId, param, new PingStartCallback(this, deviceId, param, callback));
    }

    @Override
    @Deprecated
    public void traceroute(String deviceId, DiagnosisParam param, Callback<TracerouteResult> callback) {
        this.startTraceroute(deviceId, param, new TracerouteStartCallback(this, deviceId, param, callback));
    }

    @Override
    public void startPing(String deviceId, DiagnosisParam param, Callback<Boolean> callback) {
        // A null or empty device id or a null param fails at once with error -5, and nothing is
        // sent.
        if (!StringUtils.isEmpty(deviceId) && param != null) {
            String dest = param.getDest();
            String wanName = param.getWanName();
            int length = param.getLength();
            int time = param.getTime();
            String userName = param.getUserName();
            String password = param.getPassword();
            Request request = new Request();
            request.setMethod(Request.Method.POST);
            request.setCallback(callback);
            request.setService(this);
            request.setServiceNumber(8001);
            // Length and time go into the command as decimal strings, between wanName and the
            // credentials.
            JSONObject command = CmdWrapper.getCommond("PING_DIAG_REQ", deviceId, dest, wanName, String.valueOf(length), String.valueOf(time), userName, password);
            request.setUrl(RestUtil.transmissionOntUrl());
            request.setBody(command.toString());
            RequestQueue queue = RequestQueue.getInstance();
            queue.add(request);
            queue.start();
            Logger.info(TAG, "[Request]::" + request.getUrl());
        } else {
            callback.exception(new ActionException("-5"));
        }

    }

    @Override
    public void getPingResult(String deviceId, String userName, String password, Callback<PingResult> callback) {
        // Unlike startPing, no argument check is made here. The poll task calls this with the
        // credentials from the original param.
        Request request = new Request();
        request.setMethod(Request.Method.POST);
        request.setCallback(callback);
        request.setService(this);
        request.setServiceNumber(8002);
        JSONObject command = CmdWrapper.getCommond("GET_PING_RESULT", deviceId, userName, password);
        request.setUrl(RestUtil.transmissionOntUrl());
        request.setBody(command.toString());
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(request);
        queue.start();
        Logger.info(TAG, "[Request]::" + request.getUrl());
    }

    @Override
    public void processResult(Request request, JSONObject response, Callback callback) {
        // A service number other than these four matches no case, so the callback is never
        // answered.
        switch(request.getServiceNumber()) {
            case 8001:
                callback.handle(Boolean.TRUE);
                break;
            case 8002:
                PingResult pingResult = new PingResult();
                String pingStatus = JsonUtil.getParameter(response, "PingStatus");
                // A status matching none of the three values leaves the PingResult status unset.
                // It is still passed to the callback, and polling goes on.
                if (PingStatus.REQUEST.getValue().equals(pingStatus)) {
                    pingResult.setPingStatus(PingStatus.REQUEST);
                } else if (PingStatus.UNREACH.getValue().equals(pingStatus)) {
                    this.stopTimer();
                    pingResult.setPingStatus(PingStatus.UNREACH);
                } else if (PingStatus.COMPLETE.getValue().equals(pingStatus)) {
                    this.stopTimer();
                    // The timer is already cancelled before this value is parsed as an int. For
                    // example, "12" sets the result to 12.
                    String pingValue = JsonUtil.getParameter(response, "PingResult");
                    pingResult.setPingStatus(PingStatus.COMPLETE);
                    pingResult.setResult(Integer.parseInt(pingValue));
                }

                // Each poll answers the same caller callback, so it is called once per poll until
                // a final status arrives.
                callback.handle(pingResult);
                break;
            case 8003:
                callback.handle(Boolean.TRUE);
                break;
            case 8004:
                TracerouteResult traceResult = new TracerouteResult();
                // Decoded like the ping result, but the timer is cancelled on the traceroute
                // UNREACH and COMPLETE values.
                String traceStatus = JsonUtil.getParameter(response, "TraceStatus");
                if (TraceStatus.REQUEST.getValue().equals(traceStatus)) {
                    traceResult.setTraceStatus(TraceStatus.REQUEST);
                } else if (TraceStatus.UNREACH.getValue().equals(traceStatus)) {
                    this.stopTimer();
                    traceResult.setTraceStatus(TraceStatus.UNREACH);
                } else if (TraceStatus.COMPLETE.getValue().equals(traceStatus)) {
                    this.stopTimer();
                    String traceValue = JsonUtil.getParameter(response, "TraceResult");
                    traceResult.setTraceStatus(TraceStatus.COMPLETE);
                    // Unlike ping, the traceroute result is kept as the raw string.
                    traceResult.setTraceResult(traceValue);
                }

                callback.handle(traceResult);
        }

    }

    /**
     * A cancelled Timer cannot schedule new tasks, and this field keeps the cancelled one. For
     * that reason the start callbacks always build a new Timer rather than reuse it.
     */
    final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }

    }

    @Override
    public void startTraceroute(String deviceId, DiagnosisParam param, Callback<Boolean> callback) {
        // Same checks as startPing, but traceroute sends no length or time.
        if (!StringUtils.isEmpty(deviceId) && param != null) {
            String dest = param.getDest();
            String wanName = param.getWanName();
            String userName = param.getUserName();
            String password = param.getPassword();
            Request request = new Request();
            request.setMethod(Request.Method.POST);
            request.setCallback(callback);
            request.setService(this);
            request.setServiceNumber(8003);
            JSONObject command = CmdWrapper.getCommond("TRACEROUTE_DIAG_REQ", deviceId, dest, wanName, userName, password);
            request.setUrl(RestUtil.transmissionOntUrl());
            request.setBody(command.toString());
            RequestQueue queue = RequestQueue.getInstance();
            queue.add(request);
            queue.start();
            Logger.info(TAG, "[Request]::" + request.getUrl());
        } else {
            callback.exception(new ActionException("-5"));
        }

    }

    @Override
    public void getTracerouteResult(String deviceId, String userName, String password, Callback<TracerouteResult> callback) {
        Request request = new Request();
        request.setMethod(Request.Method.POST);
        request.setCallback(callback);
        request.setService(this);
        request.setServiceNumber(8004);
        JSONObject command = CmdWrapper.getCommond("GET_TRACEROUTE_RESULT", deviceId, userName, password);
        request.setUrl(RestUtil.transmissionOntUrl());
        request.setBody(command.toString());
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(request);
        queue.start();
        Logger.info(TAG, "[Request]::" + request.getUrl());
    }

    /**
     * Links startPing to polling. It answers request 8001 and keeps the device id, param and
     * caller callback that the poll task needs.
     */
    static final class PingStartCallback implements Callback<Boolean> {
        final DiagnosisService diagnosisService;

        final DiagnosisParam param;

        final Callback callback;

        final String deviceId;

        PingStartCallback(DiagnosisService service, String deviceId, DiagnosisParam param, Callback callback) {
            this.diagnosisService = service;
            this.deviceId = deviceId;
            this.param = param;
            this.callback = callback;
        }

        @Override
        public final void handle(Boolean started) {
            if (started) {
                // Poll the ping result every 5 seconds
                if (this.diagnosisService.timer != null) {
                    this.diagnosisService.timer.cancel();
                }
                this.diagnosisService.timer = new Timer();
                // The first poll runs 5000 ms after the start reply, then every 5000 ms until
                // processResult or an error cancels the timer.
                this.diagnosisService.timer.schedule(new PingPollTask(this), 5000L, 5000L);
            } else {
                // On FALSE nothing is scheduled and the caller is not told.
                Logger.info("DiagnosisService", "startPing failed");
            }
        }

        @Override
        public final void exception(ActionException e) {
            // The caller's PingResult callback gets the start error. Cancelling the shared timer
            // also ends any traceroute poll.
            this.diagnosisService.stopTimer();
            this.callback.exception(e);
        }
    }

    /**
     * Each run sends one result query with the original param's credentials. It passes the
     * caller's callback so the reply reaches it through processResult.
     */
    static final class PingPollTask extends TimerTask {
        final PingStartCallback parent;

        PingPollTask(PingStartCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            // The timer thread does not handle the reply here; processResult does.
            this.parent.diagnosisService.getPingResult(this.parent.deviceId, this.parent.param.getUserName(), this.parent.param.getPassword(), this.parent.callback);
        }
    }

    /**
     * Works like PingStartCallback for traceroute, with TraceroutePollTask as the poll task.
     */
    static final class TracerouteStartCallback implements Callback<Boolean> {
        final DiagnosisService diagnosisService;

        final DiagnosisParam param;

        final Callback callback;

        final String deviceId;

        TracerouteStartCallback(DiagnosisService service, String deviceId, DiagnosisParam param, Callback callback) {
            this.diagnosisService = service;
            this.deviceId = deviceId;
            this.param = param;
            this.callback = callback;
        }

        @Override
        public final void handle(Boolean started) {
            if (started) {
                // Poll the traceroute result every 5 seconds
                this.diagnosisService.stopTimer();
                this.diagnosisService.timer = new Timer();
                this.diagnosisService.timer.schedule(new TraceroutePollTask(this), 5000L, 5000L);
            } else {
                // On FALSE nothing is scheduled and the caller gets no answer.
                Logger.info("DiagnosisService", "startPing failed");
            }
        }

        @Override
        public final void exception(ActionException e) {
            // The traceroute caller gets the start error after the shared timer stops.
            this.diagnosisService.stopTimer();
            this.callback.exception(e);
        }
    }

    /**
     * Each run sends one GET_TRACEROUTE_RESULT query, handled as service 8004.
     */
    static final class TraceroutePollTask extends TimerTask {
        final TracerouteStartCallback parent;

        TraceroutePollTask(TracerouteStartCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            this.parent.diagnosisService.getTracerouteResult(this.parent.deviceId, this.parent.param.getUserName(), this.parent.param.getPassword(), this.parent.callback);
        }
    }
}
