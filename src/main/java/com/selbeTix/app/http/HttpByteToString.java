/*
 * Turns an SDK ApiResponse into a log entry and a usable string: a 200 response has its body
 * decoded with the SDK's CLOUDAPI_ENCODING, logged and returned, while any other code logs the
 * X-Ca-Error-Message header and returns an empty string. The two-argument overload first logs the
 * request's method, query map, form parameters and URL, then does the same.
 */
package com.selbeTix.app.http;

import com.alibaba.cloudapi.sdk.constant.SdkConstant;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.selbeTix.app.utils.LogUtil;

public class HttpByteToString {
	private static final String NEW_LINE_SIGN = "\n";

	/**
	 * 服务器返回response转string方法：只返回服务器的信息+错误情况
	 */
	public static String getResultString(ApiResponse result) {
		StringBuilder sb = new StringBuilder();
		sb.append("【服务器返回结果为】").append(NEW_LINE_SIGN);
		sb.append(NEW_LINE_SIGN);
		sb.append("ResultCode:").append(NEW_LINE_SIGN).append(result.getCode()).append(NEW_LINE_SIGN);
		sb.append(NEW_LINE_SIGN);
		// Only exactly 200 counts as success; a 201 or 204 also takes this branch and yields "",
		// the same value that a 200 with an empty body returns.
		if (result.getCode() != 200) { 
			sb.append("错误原因：") 
					.append(result.getHeaders().get("X-Ca-Error-Message")) 
					.append(NEW_LINE_SIGN) 
					.append(NEW_LINE_SIGN); 
		}else{
			String resultBody = new String(result.getBody(), SdkConstant.CLOUDAPI_ENCODING);
			sb.append("ResultBody:").append(NEW_LINE_SIGN).append(resultBody);
			LogUtil.e("http", sb.toString());
			return resultBody;
	    }
		LogUtil.e("http", sb.toString());
		return "";
	}
	
	
	/**
	 * 请求信息+服务器返回response转string方法：返回请求的信息+服务器信息+错误情况
	 */
	public static String getResultString(ApiRequest request,ApiResponse response){
		//请求信息的输出文字
		StringBuilder requestString = new StringBuilder().append("【请求服务器得Request】").append(NEW_LINE_SIGN)
				.append(NEW_LINE_SIGN).append("方法名：").append(request.getMethod()).append(NEW_LINE_SIGN)
				.append("Query").append(request.getQuerys()!=null?request.getQuerys().toString():"")
				.append(NEW_LINE_SIGN).append("formParams：").append(request.getFormParams())
				.append(NEW_LINE_SIGN).append("url：").append(request.getUrl());
		// The request text is logged before the response is examined, so it appears even when the
		// error branch runs.
		LogUtil.e("http", requestString.toString());
		
		//服务器返回response转string的输出文字
		StringBuilder sb = new StringBuilder();
		sb.append("【服务器返回结果为】").append(NEW_LINE_SIGN);
		sb.append(NEW_LINE_SIGN);
		sb.append("ResultCode:").append(NEW_LINE_SIGN).append(response.getCode()).append(NEW_LINE_SIGN);
		sb.append(NEW_LINE_SIGN);
		if (response.getCode() != 200) { 
			sb.append("错误原因：") 
			.append(response.getHeaders().get("X-Ca-Error-Message")) 
			.append(NEW_LINE_SIGN) 
			.append(NEW_LINE_SIGN);
		}else{
			String result = new String(response.getBody(), SdkConstant.CLOUDAPI_ENCODING);
			sb.append("ResultBody:").append(NEW_LINE_SIGN).append(result);
			LogUtil.e("http", sb.toString());
			return result;
		}
		LogUtil.e("http", sb.toString());
		return "";
	}
}
