package com.raltafen.jlego.base;

/**
 * Stand-in for the JLego response envelope: a success flag, the data and an error message.
 */
public class BaseResponse<T> {

	private boolean state;

	private T data;

	private String errMsg;

	public static <T> BaseResponse<T> buildSuccessfulResponse() {
		return buildSuccessfulResponse(null);
	}

	public static <T> BaseResponse<T> buildSuccessfulResponse(T data) {
		BaseResponse<T> response = new BaseResponse<>();
		response.setState(true);
		response.setData(data);
		return response;
	}

	public static <T> BaseResponse<T> buildFailedResponse() {
		return buildFailedResponse(null);
	}

	public static <T> BaseResponse<T> buildFailedResponse(String errMsg) {
		BaseResponse<T> response = new BaseResponse<>();
		response.setState(false);
		response.setErrMsg(errMsg);
		return response;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
