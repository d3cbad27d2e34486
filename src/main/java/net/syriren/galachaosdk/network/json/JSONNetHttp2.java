/*
 * Runs the same GET/POST flow as JSONNetHttp, but parse always reads the whole body as a
 * JSONArray, whatever responseType is requested. The synchronized getPostRes/getGetRes overloads
 * call getHttpRes. getHttpRes checks connectivity, connects, writes the body for POST, records the
 * response code, reads through parse and closes. disconnect exposes the inherited close so a
 * caller can end the connection directly.
 */
package net.syriren.galachaosdk.network.json;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.network.NetHttp;
import net.syriren.galachaosdk.network.NetworkStatus;
import net.syriren.galachaosdk.util.Util;

import org.json.JSONArray;

public class JSONNetHttp2 extends NetHttp
{
	/**
	 * Values above zero are passed to connect; otherwise the forms without a timeout are used
	 * (connect(-1, ...) when headers are given).
	 */
	private int timeout;

	/**
	 * Delegates to NetHttp.close, the same call getHttpRes makes after each request.
	 */
	public void disconnect() {
		close();
	}
	
	/**
	 * @return the timeout
	 */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public JSONNetHttp2()
	{
		timeout = -1;
	}

	public JSONNetHttp2(int timeout)
	{
		this();
		this.timeout = timeout;
	}

	public JSONNetHttp2(String targetUrl, int timeout)
	{
		super(targetUrl);
		this.timeout = timeout;
	}

	public JSONNetHttp2(String targetUrl, int timeout, String errorCodeIdentifier, String errorMessageIdetifier)
    {
        super(targetUrl, errorCodeIdentifier,errorMessageIdetifier);
        this.timeout = timeout;
    }

	protected synchronized CHAOAPIResponse getPostRes(Context context, Map<String, String> headerMap, final int responseType)
	{
		return getHttpRes(context, true, headerMap, responseType);
	}

	protected synchronized CHAOAPIResponse getPostRes(Context context, final int responseType)
	{
		return getHttpRes(context, true, null, responseType);
	}

	protected synchronized CHAOAPIResponse getGetRes(Context context, Map<String, String> headerMap, final int responseType)
	{
		return getHttpRes(context, false, headerMap, responseType);
	}

	protected synchronized CHAOAPIResponse getGetRes(Context context, final int responseType)
	{
		return getHttpRes(context, false, null, responseType);
	}

	private CHAOAPIResponse getHttpRes(Context context,boolean isPost, Map<String, String> headerMap, final int responseType)
	{
		// responseType is only recorded on the result here; parse below does not look at it.
		CHAOAPIResponse result = new CHAOAPIResponse(responseType);
		boolean flag = false;

		int netStatus = NetworkStatus.checkNetState(context);
		String method = null;
		if (isPost)
		{
			method = "POST";
		}
		else
		{
			method = "GET";
		}
		// With no network no connection is opened, and the result carries only its type.
		if (netStatus != NetworkStatus.NET_NOT_CONN)
		{
			if (timeout > 0)
			{
				if (headerMap != null)
				{
					flag = connect(timeout, method, headerMap);
				}
				else
				{
					flag = connect(timeout, method);
				}
			}
			else
			{
				if (headerMap != null)
				{
					flag = connect(-1, method, headerMap);
				}
				else
				{
					flag = connect(method);
				}
			}

			// A failed write clears flag, so the body is not read, but responseCode is still
			// taken.
			if (flag && isPost)
			{
				if (flag && write())
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
			}
			result.responseCode = super.getResponseCode();
			Util.logD("___result.responseCode:" + result.responseCode);
			if (flag && read())
			{
				parse(result, getReader());
			}
			close();
		}
		return result;
	}

	protected void parse(CHAOAPIResponse response, BufferedReader reader)
	{
		String resultString = null;
		if (reader != null)
		{
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			try
			{
				// Lines are joined without separators, since readLine strips line endings.
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line);
				}
				if (stringBuilder.length() > 0)
				{
					resultString = stringBuilder.toString();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// An empty body or a read failure leaves jsonArray unset.
			if (resultString != null && resultString.length() > 0)
			{
				try
				{
				    if (super.getHandler() != null)
					{
						resultString = super.getHandler().resultHandle(resultString);
					}
					// Any body that is not a JSON array, including a JSON object, throws here and
					// is only logged, so jsonArray stays unset.
					response.jsonArray = new JSONArray(resultString);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
