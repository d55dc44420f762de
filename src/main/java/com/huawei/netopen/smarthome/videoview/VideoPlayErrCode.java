package com.huawei.netopen.smarthome.videoview;

/**
 * The error code during play.
 */
public class VideoPlayErrCode {
	// No error
	public static final int ERR_OK = 0;
	// Network is not available
	public static final int ERR_NET_CLOSED = 1;
	// The camera is already in use
	public static final int ERR_CAM_IN_USE = -1;
	// Camera error
	public static final int ERR_CAM_ERROR = -2;
	// Failed to get the connection port.
	public static final int ERR_GET_PORT_FAILED = -100;
	// Failed to connect to the server.
	public static final int ERR_CONNECT_SERVER_FAILED = -101;
	// The camera is offline
	public static final int ERR_CAM_OFFLINE = -102;
	// Request failed
	public static final int ERR_REQUEST_FAILED = -103;
	// The URL is invalid
	public static final int ERR_ILLEGAL_URL = -104;
	// Failed to get URL
	public static final int ERR_GET_URL_FAILED = -105;
	// Failed to connect with the TURN server
	public static final int ERR_ROUTER_CONNECT_TUNR_SERVER_FAILED = -106;
	// Failed to authenticate the user
	public static final int ERR_USER_AUTHEN_FAILED = -108;
	// Failed to connect to the camera.
	public static final int ERR_CONNECT_CAM_FAILED = -200;
	// No permission to connect camera.
	public static final int ERR_NO_RIGHT_TO_CONNECT_CAM = -201;
	// The camera parameter is incorrect.
	public static final int ERR_CAM_DISPLAY_PARAMS_ERR = -202;
	// Video stream cannot be displayed.
	public static final int ERR_CAM_DISPLAY_FAILED = -203;
	// Failed to connect to the gateway
	public static final int ERR_CONNECT_GATEWAY_FAILED = -301;
}
