/*
 * Static helpers that send GET, POST, PUT and DELETE requests through the shared client from
 * HttpClientHolder and return the body as a string, a JSON object or a stream. Each public method
 * builds its request, adding a query from buildQuery or a form entity, then passes it to one of
 * three execute methods. Those set the Content-Type header, run the request and accept only status
 * 200. Any other status aborts the request and throws CodedException with the status code; a 200
 * body that isn't valid JSON throws a CodedException with a different code.
 */
package com.fenvetix.cashier.alarm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenvetix.cashier.net.CodedException;

@SuppressWarnings("deprecation")
public class HttpUtils {

	public static String getString(String url) throws IOException,
			CodedException {
		HttpGet get = new HttpGet(url);

		return executeString(get);
	}

	public static JSONObject getJson(String url) throws ParseException,
			IOException, CodedException {
		HttpGet get = new HttpGet(url);

		return executeJson(get);
	}

	public static JSONObject getJsonWithParams(String url,
			List<NameValuePair> qparams, String encoding)
			throws ParseException, IOException, CodedException {
		final String query = buildQuery(qparams, encoding);
		// qparams must not be null here: buildQuery returns null for a null list, and
		// String.concat throws NullPointerException on a null argument, so pass an empty list for
		// no query.
		HttpGet get = new HttpGet(url.concat(query));
		return executeJson(get);
	}

	public static InputStream getStreamWithParams(String url,
			List<NameValuePair> qparams, String encoding)
			throws CodedException, ClientProtocolException, IOException {
		final String query = buildQuery(qparams, encoding);
		HttpGet get = new HttpGet(url.concat(query));
		return executeStream(get);
	}

	public static JSONObject postJson(String url, HttpEntity entity)
			throws ParseException, IOException, CodedException {
		HttpPost post = new HttpPost(url);
		// A null entity sends the POST with no body, and setContentTypeHeader then sets
		// Content-Type to the bare ";charset=UTF-8".
		if (entity != null) {
			post.setEntity(entity);
		}
		return executeJson(post);
	}

	public static JSONObject postForm(String url,
			List<NameValuePair> formParams, String encoding)
			throws ParseException, IOException, CodedException {
		HttpPost post = new HttpPost(url);
		// UrlEncodedFormEntity throws UnsupportedEncodingException, an IOException, when the
		// encoding name is unknown.
		post.setEntity(new UrlEncodedFormEntity(formParams, encoding));
		return executeJson(post);
	}

	public static JSONObject putJson(String url, HttpEntity entity)
			throws ParseException, IOException, CodedException {
		HttpPut put = new HttpPut(url);
		if (entity != null) {
			put.setEntity(entity);
		}
		// setContentTypeHeader in executeJson later replaces this header, so what is sent is the
		// entity's own content type followed by ";charset=UTF-8", or only ";charset=UTF-8" when
		// the entity is null.
		put.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
		return executeJson(put);
	}

	public static JSONObject putForm(String url,
			List<NameValuePair> formParams, String encoding)
			throws ParseException, IOException, CodedException {
		HttpPut put = new HttpPut(url);
		put.setEntity(new UrlEncodedFormEntity(formParams, encoding));
		put.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");

		return executeJson(put);
	}

	public static JSONObject deleteJson(String url,
			List<NameValuePair> qparams, String encoding)
			throws ParseException, IOException, CodedException {
		final String query = buildQuery(qparams, encoding);
		HttpDelete delete = new HttpDelete(url.concat(query));
		return executeJson(delete);
	}

	/**
	 * Builds "?name=value&..." with names appended as given and values URL-encoded in the given
	 * encoding, e.g. a="x y" and b=null with UTF-8 give "?a=x+y&b="; a null list returns null and
	 * an empty list returns "".
	 */
	public static String buildQuery(List<NameValuePair> qparams, String encoding) {
		if (qparams == null) {
			return null;
		}
		StringBuffer url = new StringBuffer();
		int size = qparams.size();

		for (int i = 0; i < size; i++) {
			NameValuePair param = qparams.get(i);
			if (i == 0) {
				url.append('?');
			} else {
				url.append('&');
			}
			url.append(param.getName());
			url.append('=');
			try {
				url.append(URLEncoder.encode(
						param.getValue() == null ? "" : param.getValue(),
						encoding));
			} catch (UnsupportedEncodingException e) {
				// An unsupported encoding name falls back to the raw, unencoded value for that
				// parameter.
				url.append(param.getValue());
			}
		}
		return url.toString();
	}

	private static JSONObject executeJson(HttpUriRequest request)
			throws ParseException, IOException, CodedException {

		setContentTypeHeader(request);

		// All helpers share the one client from HttpClientHolder, so its settings apply to every
		// request made here.
		HttpResponse resp = HttpClientHolder.getInstance().execute(request);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String str = EntityUtils.toString(resp.getEntity());
			try {
				return new JSONObject(str);
			} catch (JSONException e) {
				throw new CodedException("", 0x01000, 0);
			}

		} else {
			try {
				// Aborting drops the unread response; a request that can't be aborted throws
				// UnsupportedOperationException, which is ignored so the CodedException below is
				// still thrown.
				request.abort();
			} catch (UnsupportedOperationException e) {
			}
			// The message is the status code followed directly by the reason phrase, e.g. 404 with
			// "Not Found" gives "404Not Found"; the last argument carries the status code alone.
			throw new CodedException(resp.getStatusLine().getStatusCode()
					+ resp.getStatusLine().getReasonPhrase(), 0x01001, resp
					.getStatusLine().getStatusCode());
		}
	}

	private static String executeString(HttpUriRequest request)
			throws IOException, CodedException {
		setContentTypeHeader(request);

		HttpResponse resp = HttpClientHolder.getInstance().execute(request);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(resp.getEntity());
		} else {
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
			}
			throw new CodedException(resp.getStatusLine().getReasonPhrase(),
					0x01001, resp.getStatusLine().getStatusCode());
		}
	}

	private static InputStream executeStream(HttpUriRequest request)
			throws CodedException, ClientProtocolException, IOException {
		setContentTypeHeader(request);
		HttpResponse resp = HttpClientHolder.getInstance().execute(request);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// Only a streaming entity is returned, left open for the caller to read and close; a
			// 200 response with a non-streaming entity yields null.
			if (resp.getEntity().isStreaming()) {
				return resp.getEntity().getContent();
			}
			return null;
		} else {
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
			}
			throw new CodedException(resp.getStatusLine().getReasonPhrase(),
					0x01001, resp.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Sets Content-Type on every request and replaces any earlier value: for POST or PUT with an
	 * entity that has a content type it is that type plus ";charset=UTF-8", and in every other
	 * case it is the bare ";charset=UTF-8".
	 */
	private static void setContentTypeHeader(HttpUriRequest request) {
		Header contentTypeHeader = null;
		if (request instanceof HttpPost || request instanceof HttpPut) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request)
					.getEntity();
			if (entity != null) {
				contentTypeHeader = entity.getContentType();
			}
		}
		final String s = contentTypeHeader != null ? contentTypeHeader
				.getValue() : "";
		request.setHeader(HTTP.CONTENT_TYPE, s + ";charset=UTF-8");
	}

}
